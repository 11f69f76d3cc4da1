#!/usr/bin/env bash
# STAND-IN start script: runs Debian's prosody with stubs/prosody.cfg.lua (loopback XMPP server for the push
# service) and registers the XMPP account (jid, password = suid) of each seed user in stubs/seed.json.
set -euo pipefail
cd "$(dirname "$0")"
export PROSODY_DATA="${PROSODY_DATA:-/tmp/shouxiner-prosody}"
mkdir -p "$PROSODY_DATA"
ctl() { prosodyctl --config "$PWD/prosody.cfg.lua" "$@"; }
ctl status >/dev/null 2>&1 || ctl start
grep -o '"jid":"[^"]*","suid":"[^"]*"' seed.json | sed 's/"jid":"\([^"]*\)","suid":"\([^"]*\)"/\1 \2/' |
while read -r jid suid; do ctl register "$jid" localhost "$suid"; done
