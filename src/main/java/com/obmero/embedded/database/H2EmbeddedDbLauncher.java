/*
 * Starts an H2 TCP server and an H2 web console on configurable ports, and stops whichever server
 * objects exist. The setters must be called before startup, because the ports are read only when
 * the servers are created.
 */
package com.obmero.embedded.database;

import Siteview.Database.IEmbeddedDbLauncher;

import org.h2.tools.Server;

public class H2EmbeddedDbLauncher implements IEmbeddedDbLauncher {

	private String port = "9092",web_port="8082";
	private Server tcpserver,webserver;
	
	public void setPort(String port) {
		// Blank or non-numeric values are ignored, so the previous port stays in effect.
		if(port!=null && port.trim().length()>0 && port.matches("\\d+"))
			this.port = port;
	}

	public void setWebPort(String web_port) {
		if(web_port!=null && web_port.trim().length()>0 && web_port.matches("\\d+"))
			this.web_port = web_port;
	}


	@Override
	public void startup() throws Exception {
		tcpserver=Server.createTcpServer("-tcpPort",port);         
		tcpserver.start();
		webserver=Server.createWebServer("-webPort",web_port);         
		webserver.start();
	}


	@Override
	public void shutdown() throws Exception {
		if(tcpserver!=null){
			tcpserver.stop();
		}
		if(webserver!=null){
			webserver.stop();
		}
	}

}
