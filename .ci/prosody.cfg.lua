-- The push server for a run (see .ci/run and tsou.notification.PushTest): prosody on 127.0.0.1,
-- plain legacy auth (jabber:iq:auth) and in-band registration, as XmppConnManager's Smack 3 uses them.
local dir, port = os.getenv("PROSODY_DIR"), tonumber(os.getenv("PROSODY_PORT"))
run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir
certificates = dir
log = { { levels = { min = "info" }, to = "file", filename = dir .. "/prosody.log" } }
interfaces = { "127.0.0.1" }
c2s_ports = { port }
modules_enabled = { "roster", "legacyauth", "register", "disco", "ping" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_plain"
VirtualHost "127.0.0.1"
