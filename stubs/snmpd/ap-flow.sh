#!/bin/sh
# Stand-in for the AP table of an AUTELAN wireless controller, which the AP flow monitor reads,
# served through snmpd's "pass_persist" (see snmpd.conf beside it):
#   .1.3.6.1.4.1.31656.6.1.1.3.1.1.13.<MAC as 6 decimal numbers>.1   upside flow of the AP (counter64)
#   .1.3.6.1.4.1.31656.6.1.1.3.1.1.14.<MAC as 6 decimal numbers>.1   downside flow of the AP (counter64)
# Each network interface of this host is an AP: its MAC from /sys/class/net/<if>/address, its
# upside flow the bytes it sent, its downside flow the bytes it received (/proc/net/dev).
BASE=.1.3.6.1.4.1.31656.6.1.1.3.1.1
# snmpd gives the script no usable standard error
exec 2>/dev/null

# the table, one "OID value" a line, in OID order
table() {
	for col in 13 14; do
		for dev in /sys/class/net/*; do
			name=${dev##*/}
			mac=$(cat "$dev/address" 2>/dev/null) || continue
			case "$mac" in
			??:??:??:??:??:??) ;;
			*) continue ;;
			esac
			idx=$(echo "$mac" | { IFS=: read -r a b c d e f; printf '%d.%d.%d.%d.%d.%d.' 0x$a 0x$b 0x$c 0x$d 0x$e 0x$f; })
			awk -v n="$name" -v col=$col -v oid="$BASE.$col.${idx}1" -F'[: ]+' \
				'$2 == n { print oid, (col == 13 ? $11 : $3) }' /proc/net/dev
		done | sort -t. -k16,16n -k17,17n -k18,18n -k19,19n -k20,20n -k21,21n
	done
}

# the line of the table whose OID is $2 (get) or the first one after $2 (getnext)
pick() {
	table | awk -v mode="$1" -v want="$2" '
		function cmp(a, b,   x, y, n, m, i) {
			n = split(substr(a, 2), x, "."); m = split(substr(b, 2), y, ".")
			for (i = 1; i <= n && i <= m; i++) {
				if (x[i] + 0 < y[i] + 0) return -1
				if (x[i] + 0 > y[i] + 0) return 1
			}
			return n < m ? -1 : (n > m ? 1 : 0)
		}
		!done && mode == "get" && $1 == want { print; done = 1 }
		!done && mode == "getnext" && cmp($1, want) > 0 { print; done = 1 }'
}

while read -r cmd; do
	case "$cmd" in
	PING) echo PONG ;;
	get|getnext)
		read -r oid
		line=$(pick "$cmd" "$oid")
		if [ -n "$line" ]; then
			echo "${line% *}"; echo counter64; echo "${line##* }"
		else
			echo NONE
		fi ;;
	set)
		read -r oid; read -r value; echo not-writable ;;
	"") exit 0 ;;
	esac
done
