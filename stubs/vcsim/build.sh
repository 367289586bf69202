#!/bin/sh
# Builds the vCenter stand-in (main.go here: govmomi's vSphere API simulator) offline from Debian's
# golang-go and golang-github-vmware-govmomi-dev (sources in /usr/share/gocode), in GOPATH mode.
# Usage: stubs/vcsim/build.sh [output]   (default: target/vcsim/vcsim of the project)
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/vcsim/vcsim}
mkdir -p "$(dirname "$out")"
work=$(cd "$(dirname "$out")" && pwd)
out="$work/$(basename "$out")"
mkdir -p "$work/gopath/src/vcsim"
cp "$here/main.go" "$work/gopath/src/vcsim/main.go"
cd "$work/gopath/src/vcsim"
GO111MODULE=off GOPATH="$work/gopath:/usr/share/gocode" GOPROXY=off GOFLAGS= \
  GOCACHE="${GOCACHE:-$work/gocache}" go build -o "$out" .
