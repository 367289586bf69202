#!/bin/sh
# Stand-in for the device OIDs that a Linux host's snmpd lacks, served through snmpd's "pass"
# (see snmpd.conf beside it; "-g OID" answers a GET, "-n OID" a GET-NEXT):
#   .1.3.6.1.4.1.789.1.2.1.5.0       NetApp cpuIdlePerCent: this host's CPU idle percent since boot
#   .1.3.6.1.4.1.9.9.13.1.5.1.3.1    Cisco ciscoEnvMonSupplyState of supply 1: 1 (normal), or the
#                                    number in $POWER_STATE_FILE (default /tmp/ecc-power-state)
CPU_IDLE=.1.3.6.1.4.1.789.1.2.1.5.0
SUPPLY_STATE=.1.3.6.1.4.1.9.9.13.1.5.1.3.1

value() {
	case "$1" in
	$CPU_IDLE)
		echo "$CPU_IDLE"; echo integer
		awk '/^cpu /{ t = 0; for (i = 2; i <= NF; i++) t += $i; printf "%d\n", ($5 + $6) * 100 / t }' /proc/stat ;;
	$SUPPLY_STATE)
		echo "$SUPPLY_STATE"; echo integer
		f=${POWER_STATE_FILE:-/tmp/ecc-power-state}
		if [ -r "$f" ]; then cat "$f"; else echo 1; fi ;;
	esac
}

case "$1" in
-g)
	value "$2" ;;
-n)
	# the next served OID after $2: the leaf below it when $2 is one of its parents
	for oid in $CPU_IDLE $SUPPLY_STATE; do
		case "$oid" in
		"$2".*) value "$oid"; exit 0 ;;
		esac
	done ;;
esac
