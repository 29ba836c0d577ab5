#!/bin/bash
# Starts/stops the simulated BMC (ipmi_sim) standing in for a real server's BMC: sim.sh start|stop
cd "$(dirname "$0")" || exit 1
PIDF=/tmp/enms-ipmi-sim.pid
running() { [ -f $PIDF ] && kill -0 "$(head -1 $PIDF)" 2>/dev/null; }
stop() { running && kill "$(head -1 $PIDF)"; [ -f $PIDF ] && rm -rf "$(sed -n 2p $PIDF)" $PIDF; return 0; }
case "$1" in
start)
	running && { echo "already running"; exit 0; }
	d=$(mktemp -d)
	ipmi_sim -c lan.conf -f bmc.emu -n -s "$d" </dev/null >"$d/log" 2>&1 &
	printf '%s\n%s\n' $! "$d" >$PIDF
	for i in $(seq 20); do
		kill -0 $! 2>/dev/null || break
		ss -Huln 'sport = 623' | grep -q 127.0.0.1 && exit 0
		sleep 0.5
	done
	cat "$d/log" >&2; echo "BMC did not answer" >&2; stop; exit 1;;
stop) stop;;
*) echo "usage: $0 start|stop" >&2; exit 2;;
esac
