package com.obmero.ecc.kernel.equipmentconnect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.telnet.TelnetClient;

import Siteview.SiteviewException;

import com.obmero.ecc.kernel.util.DataMap;

/**
 * Telnet login (commons-net): answers the "login:" and "Password:" prompts with the record's user
 * name and password, then sends commands and reads up to the next shell prompt.
 */
public class TelnetConnection extends EquipmentConnection {

	private TelnetClient client;
	private InputStream in;
	private OutputStream out;

	public TelnetConnection(DataMap configMap) {
		super(configMap);
	}

	public boolean connect() {
		// Closing first drops any earlier session, so a reconnect never leaves two sockets open.
		close();
		TelnetClient telnet = new TelnetClient();
		// without commons-net's reader thread: that thread keeps the timeout of an idle read and
		// throws it at the next command on the kept connection ("Read timed out")
		telnet.setReaderThread(false);
		try {
			telnet.setConnectTimeout((int) getTimeout());
			telnet.connect(getServerAddress(), getPort(23));
			// After this, each read waits at most Timeout ms and then throws an IOException, which
			// ends the login or the command.
			telnet.setSoTimeout((int) getTimeout());
			// Set before the prompts so that close() in the catch also disconnects a client whose
			// login failed.
			client = telnet;
			in = telnet.getInputStream();
			out = telnet.getOutputStream();
			// "ogin:" and "assword:" match both capitalised and lower-case prompts.
			readUntil("ogin:");
			write(configMap.getString("username"));
			readUntil("assword:");
			write(configMap.getString("passwd"));
			String answer = readPrompt();
			// A wrong password shows "Login incorrect" or a fresh login prompt instead of a shell
			// prompt.
			if (answer.contains("ogin incorrect") || answer.trim().endsWith("ogin:")) {
				close();
				return false;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			close();
			return false;
		}
	}

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	/** Runs the command and returns what it printed, lines ending in CRLF, with the prompt last. */
	public String sendCommand(String cmd) throws SiteviewException {
		try {
			write(cmd);
			String answer = readPrompt();
			// the terminal echoes the command first
			int echo = answer.indexOf(cmd);
			if (echo >= 0) {
				int lineEnd = answer.indexOf('\n', echo);
				answer = lineEnd < 0 ? "" : answer.substring(lineEnd + 1);
			}
			return answer;
		} catch (IOException e) {
			// the rest of the answer would be read as the next command's: connect anew next time
			close();
			throw new SiteviewException(e.getMessage());
		}
	}

	private void write(String line) throws IOException {
		// Encoded with the platform's default charset.
		out.write((line + "\r\n").getBytes());
		out.flush();
	}

	private String readUntil(String end) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			sb.append((char) c);
			if (sb.toString().endsWith(end))
				return sb.toString();
		}
		throw new IOException("connection closed before \"" + end + "\"");
	}

	/** Reads up to a shell prompt: "$ ", "# ", "> " or "% " at the end of the output. */
	private String readPrompt() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			sb.append((char) c);
			int n = sb.length();
			// For example, "user@host:~$ " ends in "$ ". The prompt counts only when the host then
			// falls quiet.
			if (n >= 2 && sb.charAt(n - 1) == ' ' && "$#>%".indexOf(sb.charAt(n - 2)) >= 0
					&& quiet())
				return sb.toString();
			// A login prompt also ends the read, so a refused login returns here instead of
			// waiting for a shell prompt.
			if (n >= 6 && sb.toString().endsWith("ogin: ") && quiet())
				return sb.toString();
		}
		// At end of stream, what was read is returned, possibly without a prompt.
		return sb.toString();
	}

	/**
	 * Whether the host sends nothing more for a moment, as after a prompt ("Use% " in df's
	 * output or "Last login: " only look like one).
	 */
	private boolean quiet() throws IOException {
		// Waits up to 6 × 50 ms = 300 ms, then checks once more.
		for (int i = 0; i < 6; i++) {
			if (in.available() > 0)
				return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the wait counts as quiet so that the read
				// ends.
				Thread.currentThread().interrupt();
				return true;
			}
		}
		return in.available() == 0;
	}

	public void close() {
		if (client != null) {
			try {
				client.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client = null;
		}
	}
}
