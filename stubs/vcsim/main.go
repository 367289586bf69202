// Stand-in for VMware vCenter (the vSphere web service at https://<host>/sdk) that the
// VMware host CPU monitor reads: govmomi's vSphere API simulator (Debian package
// golang-github-vmware-govmomi-dev) with its vCenter model (1 datacenter, 4 hosts), started here
// because the package ships no vcsim command. Built by build.sh next to this file.
//
// Two changes to the model, for the monitor's client yavijava 6.0.05:
//   - the service content names no manager newer than vSphere 6.0 (yavijava fails on fields it
//     does not know, e.g. "NoSuchFieldException: vStorageObjectManager");
//   - a host's performance samples are steady: each counter of a HostSystem keeps the first value
//     of its recording, and every request sees the same random draws, so that the same query
//     always gets the same numbers (the simulator adds noise to each sample).
//
// Usage: vcsim [-l 127.0.0.1:8989] [-username u -password p]
// It prints "VCSIM <url>" (e.g. "VCSIM https://127.0.0.1:8989/sdk") when it serves, and stops on
// SIGINT, SIGTERM or when its standard input closes.
package main

import (
	"crypto/tls"
	"flag"
	"fmt"
	"io"
	"math/rand"
	"net/http"
	"net/url"
	"os"
	"os/signal"
	"sync"
	"syscall"

	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/simulator/vpx"
	"github.com/vmware/govmomi/vim25"
)

func main() {
	listen := flag.String("l", "127.0.0.1:8989", "address to listen on (port 0: any free port)")
	username := flag.String("username", "", "the only user that may log in (empty: any user)")
	password := flag.String("password", "", "that user's password")
	flag.Parse()

	model := simulator.VPX()
	if err := model.Create(); err != nil {
		fmt.Fprintln(os.Stderr, err)
		os.Exit(1)
	}
	defer model.Remove()

	content := &simulator.Map.Get(vim25.ServiceInstance).(*simulator.ServiceInstance).Content
	content.VStorageObjectManager = nil
	content.HostSpecManager = nil
	content.CryptoManager = nil
	content.HealthUpdateManager = nil
	content.FailoverClusterConfigurator = nil
	content.FailoverClusterManager = nil

	for id, samples := range vpx.MetricData["HostSystem"] {
		if len(samples) > 1 {
			vpx.MetricData["HostSystem"][id] = samples[:1]
		}
	}

	model.Service.TLS = new(tls.Config)
	model.Service.Listen = &url.URL{Host: *listen}
	if *username != "" {
		model.Service.Listen.User = url.UserPassword(*username, *password)
	}
	server := model.Service.NewServer()
	defer server.Close()

	var lock sync.Mutex
	handler := server.Config.Handler
	server.Config.Handler = http.HandlerFunc(func(w http.ResponseWriter, r *http.Request) {
		lock.Lock()
		defer lock.Unlock()
		rand.Seed(1)
		handler.ServeHTTP(w, r)
	})

	u := *server.URL
	u.User = nil
	fmt.Printf("VCSIM %s\n", u.String())

	done := make(chan os.Signal, 1)
	signal.Notify(done, syscall.SIGINT, syscall.SIGTERM)
	go func() {
		io.Copy(io.Discard, os.Stdin)
		done <- syscall.SIGTERM
	}()
	<-done
}
