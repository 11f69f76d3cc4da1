-- STAND-IN: plain prosody config for the app's XMPP push server on this machine (stubs/prosody.sh starts it).
-- Loopback only, c2s on 5222, domain localhost, plain auth without TLS (Smack 4.0.7 has no SCRAM),
-- runs as the current user, data, log and pidfile in $PROSODY_DATA (default /tmp/shouxiner-prosody).
local dir = ENV_PROSODY_DATA or "/tmp/shouxiner-prosody"
data_path = dir
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix", "admin_shell" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"
