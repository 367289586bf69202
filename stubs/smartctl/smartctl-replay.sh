#!/bin/sh
# Stands in for smartctl on a host with a SMART disk (the disk error monitor reads
# "smartctl -l error <disk>" over SSH; the machines here have only virtual disks without SMART).
# sshd runs it as the ForceCommand of the test account ecctest-smart only: a smartctl command
# prints what the test put in /tmp/ecctest-smartctl.out, any other command runs as given.
case "$SSH_ORIGINAL_COMMAND" in
	smartctl*|*/smartctl*) cat /tmp/ecctest-smartctl.out ;;
	*) exec /bin/sh -c "$SSH_ORIGINAL_COMMAND" ;;
esac
