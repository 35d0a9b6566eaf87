-- The transport agent's tables: the users AUTH and SEND check, the queue tables,
-- and the transport log.
create table fnd_user (
  user_name     varchar2(100),
  user_password varchar2(100)
);
-- the guest user whose password unlocks the APPS password at the start
insert into fnd_user values ('GUEST', 'ORACLE');
grant select on fnd_user to applsyspub;

-- A queue table; ENQ_TIME is when a message was put on it, DEQ_TIME when its delay ends.
create table ecx_outqueue (
  msgid               raw(16),
  org_msgid           varchar2(200),
  enq_time            timestamp,
  deq_time            timestamp,
  message_type        varchar2(100),
  message_standard    varchar2(100),
  transaction_type    varchar2(100),
  transaction_subtype varchar2(100),
  document_number     varchar2(256),
  partyid             varchar2(256),
  party_site_id       varchar2(256),
  party_type          varchar2(30),
  protocol_type       varchar2(30),
  protocol_address    varchar2(2000),
  username            varchar2(256),
  password            varchar2(256),
  attribute1          varchar2(256),
  attribute2          varchar2(256),
  attribute3          varchar2(256),
  attribute4          varchar2(256),
  attribute5          varchar2(256),
  payload             clob
);
create table ecx_inqueue as select * from ecx_outqueue with no data;
create table ecx_errorqueue as select * from ecx_outqueue with no data;
create table ect_outqueue as select * from ecx_outqueue with no data;
create table ect_inqueue as select * from ecx_outqueue with no data;
create table ect_errorqueue as select * from ecx_outqueue with no data;

insert into user_queues values ('ECX_OUTBOUND', 'ECX_OUTQUEUE');
insert into user_queues values ('ECX_INBOUND', 'ECX_INQUEUE');
insert into user_queues values ('ECX_ERRORMSG', 'ECX_ERRORQUEUE');
insert into user_queues values ('ECT_OUTBOUND', 'ECT_OUTQUEUE');
insert into user_queues values ('ECT_INBOUND', 'ECT_INQUEUE');
insert into user_queues values ('ECT_ERRORMSG', 'ECT_ERRORQUEUE');

-- One row a transport attempt.
create table ecx_oxta_logmsg (
  sender_message_id varchar2(200),
  begin_date        date,
  completed_date    date,
  direction         number,
  request_type      number,
  status            number,
  result_code       number,
  result_text       varchar2(200),
  protocol_type     varchar2(30),
  protocol_address  varchar2(2000),
  transaction_type  varchar2(100),
  username          varchar2(256)
);
