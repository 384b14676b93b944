#!/usr/bin/env bash
# Starts WalkMe in MicroEmulator together with the stand-ins of stubs/:
#  - BlueCove's emulated Bluetooth radio (its server runs here), with the Bluetooth GPS receiver stand-in
#    streaming $WALKME_NMEA (default stubs/walk.nmea),
#  - the phone's internal GPS (Location API stand-in) replaying $WALKME_TRACK (default stubs/walk.track;
#    WALKME_TRACK= leaves it without a track, so that no location provider is in service),
#  - JSR-75 files and record stores kept in files under $WALKME_HOME/.microemulator (default: your home).
set -e
cd "$(dirname "$0")"
[ -f target/walkme-1.0.0.jar ] && [ -f target/dependency/microemulator.jar ] || mvn -q package -DskipTests
lib=target/dependency
stubs=target/walkme-1.0.0-stubs.jar
bt="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost"
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp $lib/bluecove.jar:$lib/bluecove-emu.jar com.intel.bluetooth.emu.EmuServer &
sleep 2
java $bt -cp $lib/bluecove.jar:$lib/bluecove-emu.jar:$stubs receiver.GpsReceiver "${WALKME_NMEA:-stubs/walk.nmea}" &
sleep 2
java $bt -Duser.home="${WALKME_HOME:-$HOME}" -Dlocation.track="${WALKME_TRACK-stubs/walk.track}" \
	-cp $lib/microemulator.jar:$lib/microemu-jsr-75.jar:$lib/bluecove.jar:$lib/bluecove-emu.jar:$stubs \
	org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --rms file target/walkme-1.0.0.jar
