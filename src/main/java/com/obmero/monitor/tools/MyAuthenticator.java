package com.obmero.monitor.tools;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/** Answers a proxy's or server's request for credentials with a fixed user name and password. */
public class MyAuthenticator extends Authenticator {

	private final String user;
	private final String password;

	public MyAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Gives the same answer for every host and prompt.
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		// A null password is sent as empty, since PasswordAuthentication cannot take a null array.
		return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
	}
}
