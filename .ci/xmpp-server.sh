#!/usr/bin/env bash
# Local XMPP server for the tests: prosody (Debian) on 127.0.0.1:5222 only.
#   .ci/xmpp-server.sh          install (if needed), configure, start, create the test users
#   .ci/xmpp-server.sh stop     stop it
# Domain "localhost": STARTTLS required with a self-signed certificate for localhost (+ conference., search.),
# MUC at conference.localhost, user search (XEP-0055) at search.localhost, carbons, stream management (mod_smacks),
# PEP, private storage, blocking, vCards, SOCKS5 proxy at proxy.localhost. The user search is .ci/xmpp-search.lua
# (a small prosody module: the form with "search"/"Username" fields and the "Username" result column that the app's
# UserSearcher uses, over the registered users); Debian's mod_vjud answers another form.
# Test users, password "secret1": alice, bob, carol, dave, erin, frank, gina, hank, ivan, judy, kate, liam, mike, nina, olga, paul, quinn, rosa, sven, tara @localhost, and the same as the app names them: the app
# escapes the login a user types (a UPN such as alice@localhost) into the XMPP localpart (XEP-0106), so the UPN
# alice@localhost logs in as alice\40localhost@localhost (the others likewise).
# The tests must trust the certificate: the script writes a Java trust store holding it,
#   $XMPP_DIR/truststore.jks (password "changeit"); pass -Djavax.net.ssl.trustStore=<that file>
#   -Djavax.net.ssl.trustStorePassword=changeit to the test JVM (surefire argLine / systemPropertyVariables).
# Everything lives in $XMPP_DIR (default /tmp/ci-xmpp): config, certificate, data, log, pid.
set -euo pipefail
XMPP_DIR="${XMPP_DIR:-/tmp/ci-xmpp}"
CFG="$XMPP_DIR/prosody.cfg.lua"
PID="$XMPP_DIR/prosody.pid"
USERS='alice bob carol dave erin frank gina hank ivan judy kate liam mike nina olga paul quinn rosa sven tara'
USERS="$USERS $(for u in $USERS; do printf '%s\\40localhost ' "$u"; done)"
PASSWORD="secret1"

stop() {
    local pid
    pid="$(cat "$PID" 2>/dev/null || true)"
    if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
        kill "$pid"
        for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    fi
    rm -f "$PID"
}

if [ "${1:-start}" = "stop" ]; then
    stop
    exit 0
fi

if ! command -v prosody >/dev/null || [ ! -f /usr/lib/prosody/modules/mod_smacks.lua ]; then
    export DEBIAN_FRONTEND=noninteractive
    SUDO=""; [ "$(id -u)" = 0 ] || SUDO="sudo"
    $SUDO apt-get update
    $SUDO apt-get install -y --no-install-recommends prosody openssl
fi
# Debian's package may have started its own instance on 5222; this one replaces it.
if command -v service >/dev/null && [ "$(id -u)" = 0 ]; then service prosody stop >/dev/null 2>&1 || true; fi

stop
rm -rf "$XMPP_DIR/data"  # each start begins with only the test users
mkdir -p "$XMPP_DIR/data" "$XMPP_DIR/certs" "$XMPP_DIR/modules"
cp "$(dirname "$0")/xmpp-search.lua" "$XMPP_DIR/modules/mod_ci_search.lua"
if [ ! -f "$XMPP_DIR/certs/localhost.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
        -addext "subjectAltName=DNS:localhost,DNS:conference.localhost,DNS:search.localhost,DNS:proxy.localhost,IP:127.0.0.1" \
        -keyout "$XMPP_DIR/certs/localhost.key" -out "$XMPP_DIR/certs/localhost.crt" 2>/dev/null
    rm -f "$XMPP_DIR/truststore.jks"
fi
if [ ! -f "$XMPP_DIR/truststore.jks" ] && command -v keytool >/dev/null; then
    keytool -importcert -noprompt -alias ci-xmpp-localhost -file "$XMPP_DIR/certs/localhost.crt" \
        -keystore "$XMPP_DIR/truststore.jks" -storepass changeit -storetype JKS >/dev/null
fi

cat > "$CFG" <<EOF
-- written by .ci/xmpp-server.sh
pidfile = "$PID"
plugin_paths = { "$XMPP_DIR/modules" }
data_path = "$XMPP_DIR/data"
log = { info = "$XMPP_DIR/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
legacy_ssl_ports = { }
http_ports = { }
https_ports = { }
component_ports = { }
proxy65_ports = { 5000 }
c2s_require_encryption = true
allow_registration = false
authentication = "internal_hashed"
storage = "internal"
run_as_root = true
modules_enabled = {
    "roster"; "saslauth"; "tls"; "dialback"; "disco"; "carbons"; "pep"; "private"; "blocklist";
    "vcard_legacy"; "vcard4"; "version"; "uptime"; "time"; "ping"; "register"; "smacks"; "csi_simple";
    "offline"; "posix";
}
modules_disabled = { "s2s" }
ssl = { certificate = "$XMPP_DIR/certs/localhost.crt"; key = "$XMPP_DIR/certs/localhost.key"; }
smacks_hibernation_time = 120

VirtualHost "localhost"

Component "conference.localhost" "muc"
    modules_enabled = { "muc_mam" }
    restrict_room_creation = false

Component "search.localhost" "ci_search"
    ci_search_host = "localhost"

Component "proxy.localhost" "proxy65"
    proxy65_address = "127.0.0.1"
EOF
if [ "$(id -u)" = 0 ] && id prosody >/dev/null 2>&1; then chown -R prosody:prosody "$XMPP_DIR"; fi

for u in $USERS; do  # no glob or backslash processing on the names
    prosodyctl --config "$CFG" register "$u" localhost "$PASSWORD" >/dev/null 2>&1
done

prosody --config "$CFG" -D 2>/dev/null
for _ in $(seq 1 100); do
    if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
        echo "prosody listening on 127.0.0.1:5222 (dir $XMPP_DIR, trust store $XMPP_DIR/truststore.jks)"
        exit 0
    fi
    sleep 0.1
done
echo "prosody did not start; see $XMPP_DIR/prosody.log" >&2
exit 1
