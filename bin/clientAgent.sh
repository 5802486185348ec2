#!/bin/sh
# Starts an agent JVM for the router (router.inProcess=false): JVMFactory runs
# bin/clientAgent.sh <appName> <registryPort> <id>. Its output goes to logs/clientAgent.log.
cd "$(dirname "$0")/.." || exit 1
mkdir -p logs
exec java @conf/jvm.options -cp "lib/*" com.syveza.ajaxswing.core.JVMProcess "$@" >>logs/clientAgent.log 2>&1
