package com.obmero.monitor;

/** The same authenticator under the name SSLTest uses. */
public class MyAuthenticator extends com.obmero.monitor.tools.MyAuthenticator {

	/**
	 * User and password are passed unchanged to the tools class.
	 */
	public MyAuthenticator(String user, String password) {
		super(user, password);
	}
}
