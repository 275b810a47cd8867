#!/bin/sh
# Stand-in for the hosted Parse backend of the app: installs what it needs on a fresh
# Debian machine (PostgreSQL 15 + PostGIS, and the pinned npm packages). Run as root.
set -e
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster >/dev/null || [ ! -d /usr/share/postgresql/15/extension ] \
   || ! ls /usr/share/postgresql/15/extension/postgis.control >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql postgis postgresql-15-postgis-3
fi
npm ci --no-audit --no-fund
