-- The database stand-in's own objects (see README, stubs/): the users that
-- 001_loader and 002_oxta log in as, and the table where ECX_DTD_UTILS keeps DTDs.
create user if not exists APPLSYSPUB password 'PUB';

create table ecx_dtds (
  root_element varchar2(200),
  filename     varchar2(200),
  location     varchar2(200),
  payload      clob
);
