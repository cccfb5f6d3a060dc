#!/usr/bin/env bash
# Starts what the program and its tests need on this machine, runs the given command, then stops them:
# the object store stand-in (stubs/ObjectStore.java, 127.0.0.1:9100), the FastDFS stand-in
# (stubs/FastDfs.java, tracker 127.0.0.1:22122, storage 127.0.0.1:23000) and LibreOffice headless
# (the real office server, 127.0.0.1:8100).
# Use: bash stubs/run.sh mvn -B test   |   bash stubs/run.sh mvn spring-boot:run
set -u
cd "$(dirname "$0")/.."
java stubs/ObjectStore.java 9100 &
store=$!
java stubs/FastDfs.java 22122 23000 &
fastdfs=$!
setsid soffice --headless --invisible --nologo --norestore -env:UserInstallation=file://$PWD/target/office-profile \
    "--accept=socket,host=127.0.0.1,port=8100;urp;" &
office=$!
trap 'kill $store $fastdfs 2>/dev/null; kill -- -$office 2>/dev/null' EXIT
for port in 9100 22122 8100; do
    for i in $(seq 90); do (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 1; done
done
"$@"
