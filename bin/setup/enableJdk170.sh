#!/bin/bash
# Setup step for JDK 17, run by com.syveza.core.Bootstrapper when the JDK changes.
# On 17 nothing is grafted into the JDK's classes: the engine's classes in JDK packages load whole
# through the patch modules (lib/boot/java.desktop.jar, lib/boot/java.base.jar) that
# conf/jvm.options names. This step only checks that the jars are in place and that this JDK
# starts with those options.

HOME_DIR="${AJAXSWING_HOME:-$(cd "$(dirname "$0")/../.." && pwd)}"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"

cd "$HOME_DIR" || { echo "enableJdk170: cannot enter AjaxSwing home $HOME_DIR" >&2; exit 1; }

for jar in lib/boot/asboot.jar lib/boot/java.desktop.jar lib/boot/java.base.jar; do
    if [ ! -f "$jar" ]; then
        echo "enableJdk170: $HOME_DIR/$jar is missing; build it with 'mvn -B verify'" >&2
        exit 1
    fi
done

if ! out=$("$JAVA" @conf/jvm.options -version 2>&1); then
    echo "$out" >&2
    echo "enableJdk170: $JAVA does not start with $HOME_DIR/conf/jvm.options" >&2
    exit 1
fi
echo "enableJdk170: JDK ready for AjaxSwing"
