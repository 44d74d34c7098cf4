#!/usr/bin/env bash
# MariaDB for QANav: installs mariadb-server if missing, starts it if not running (no systemd),
# and (re)loads the schema db/QNdata.sql (database QNdata, user QANuser, tables, first administrator).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mysqld_safe >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q && apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe --user=mysql >/dev/null 2>&1 &)
  for i in $(seq 1 60); do
    mariadb-admin ping --silent >/dev/null 2>&1 && break
    sleep 1
  done
fi
mariadb < QNdata.sql
echo "MariaDB is running; database QNdata loaded."
