-- The database stand-in's own objects (see README, stubs/): the users that
-- 001_loader and 002_oxta log in as, and the table where ECX_DTD_UTILS keeps DTDs.
create user if not exists APPLSYSPUB password 'PUB';

create table ecx_dtds (
  root_element varchar2(200),
  filename     varchar2(200),
  location     varchar2(200),
  payload      clob
);

-- The APPS password that fnd_security_pkg.fnd_encrypted_password hands out encrypted.
create table fnd_oracle_userid (
  oracle_username varchar2(30),
  oracle_password varchar2(100)
);
insert into fnd_oracle_userid values ('APPS', 'APPS');
grant select on fnd_oracle_userid to applsyspub;

-- Trading partners, as ect_tp_utils_pkg.get_tp_details gives them.
create table ect_tp_details (
  transaction_type varchar2(100),
  party_site_id    varchar2(100),
  user_name        varchar2(100),
  user_password    varchar2(100),
  protocol_method  varchar2(30),
  protocol_address varchar2(500)
);

-- Each queue and its queue table (a schema registers its queues here).
create table user_queues (
  name        varchar2(30),
  queue_table varchar2(30)
);

-- What ECX_ERRORLOG.external_system records.
create table ecx_external_log (
  out_msgid     raw(16),
  status        number,
  error_message varchar2(2000),
  time_stamp    date
);
