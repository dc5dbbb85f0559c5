#!/bin/sh
# Creates the server's database and the tests' database on the local PostgreSQL server when they are missing.
set -e
for name in transactionsserver transactionsserver_test "$@"; do
    if ! psql -h 127.0.0.1 -U postgres -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname = '$name'" | grep -q 1; then
        createdb -h 127.0.0.1 -U postgres "$name"
    fi
done
