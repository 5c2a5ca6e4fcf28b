#!/bin/bash
# Starts the stand-in for the operator's web sites (stubs/sitios/SitiosMovilnet.java) on ports 80
# and 443 of this machine. With no arguments it runs in the foreground; with a command, it runs that
# command while the sites are up and stops them after, e.g. `bash stubs/sitios.sh mvn -B test`.
# Its log, with the captcha codes and the messages delivered, is target/sitios.log.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target
[ -f target/sitios.p12 ] || keytool -genkeypair -alias sitios -keyalg RSA -keysize 2048 -validity 3650 \
	-dname CN=www.movilnet.com.ve -ext SAN=dns:www.movilnet.com.ve,dns:smsinternet.movilnet.com.ve \
	-storetype PKCS12 -keystore target/sitios.p12 -storepass movilnet -keypass movilnet >/dev/null 2>&1
[ $# -eq 0 ] && exec java stubs/sitios/SitiosMovilnet.java target/sitios.p12 movilnet 2>&1 | tee target/sitios.log
java stubs/sitios/SitiosMovilnet.java target/sitios.p12 movilnet > target/sitios.log 2>&1 &
pid=$!
for i in $(seq 60); do grep -q listo target/sitios.log && break; kill -0 $pid 2>/dev/null || break; sleep 0.5; done
grep -q listo target/sitios.log || { cat target/sitios.log; kill $pid 2>/dev/null; exit 1; }
"$@"
rc=$?
kill $pid
exit $rc
