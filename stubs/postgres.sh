#!/usr/bin/env bash
# Stand-in for Jira's database server: starts Debian's PostgreSQL on localhost (installing it where it is missing)
# and creates the database, user and password that the tests and the host use (jira.db.* defaults).
set -eu
if ! command -v pg_ctlcluster >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main >/dev/null
pg_ctlcluster "$version" main start 2>/dev/null || pg_lsclusters -h | grep -q "^$version main.*online"
for _ in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
psql_() { su postgres -c "psql -qtA -c \"$1\""; }
[ "$(psql_ "SELECT 1 FROM pg_roles WHERE rolname = 'jira'")" = 1 ] || psql_ "CREATE ROLE jira LOGIN PASSWORD 'jira'"
[ "$(psql_ "SELECT 1 FROM pg_database WHERE datname = 'jiradb'")" = 1 ] || psql_ "CREATE DATABASE jiradb OWNER jira"
