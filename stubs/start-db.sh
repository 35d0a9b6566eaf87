#!/bin/bash
# Starts the database stand-in (see README): H2's TCP server on localhost:PORT (default 1521),
# database ecx, user APPS/APPS, with the stand-in's objects and the schemas of the modules.
# Needs the build (mvn package) first. Stop it with Ctrl-C.
cd "$(dirname "$0")/.."
exec java -cp "stubs/target/stubs.jar:stubs/target/lib/*" standin.DatabaseServer "${1:-1521}" \
  stubs/src/main/sql/standin.sql 001_loader/src/main/sql/schema.sql 002_oxta/src/main/sql/schema.sql
