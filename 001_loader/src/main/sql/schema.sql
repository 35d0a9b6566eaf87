-- The tables LoadMap and DeleteMap work on: one per level of ECX_MAP_DEF.xml, each
-- with the MAP_ID of its map; the cross-reference categories; the map id sequence.
create sequence ecx_mappings_s;

create table ecx_mappings (
  map_id      number,
  map_code    varchar2(30),
  description varchar2(240)
);

create table ecx_object_attributes (
  map_id           number,
  attribute_name   varchar2(80),
  data_type        number,
  xref_category_id number
);

create table ecx_tran_stage_data (
  map_id         number,
  variable_name  varchar2(80),
  variable_value varchar2(240),
  data_type      number
);

create table ecx_proc_mappings (
  map_id         number,
  procedure_name varchar2(80),
  parameter_name varchar2(80),
  data_type      number
);

create table ecx_xref_hdr (
  xref_category_id   number,
  xref_category_code varchar2(30)
);
