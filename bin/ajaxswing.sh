#!/bin/sh
# Starts the router: every application configured in conf/ at http://localhost:<port>/<application>.
# The port is the first argument, else router.port in conf/default.properties (8080).
cd "$(dirname "$0")/.." || exit 1
exec java @conf/jvm.options -cp "lib/ajaxswing.jar:lib/*" com.syveza.ajaxswing.router.Router "$@"
