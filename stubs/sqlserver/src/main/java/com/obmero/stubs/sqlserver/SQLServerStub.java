// Stands in for a Microsoft SQL Server (the equipment that the SQL Server lock, counters and transactions monitors watch): a small
// TDS 7.4 server on 127.0.0.1 that mssql-jdbc logs in to like a real one, running each received SQL
// batch on an in-memory H2 database that holds sys.dm_os_performance_counters.
package com.obmero.stubs.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A SQL Server for mssql-jdbc with {@code encrypt=false}: PRELOGIN (encryption not supported),
 * LOGIN7 (checked against the user, password and database it was started with; a wrong one is
 * refused with error 18456 or 4060 like a real server), SQL_BATCH (run on H2, answered with
 * COLMETADATA, ROW and DONE tokens, or ERROR and DONE) and ATTENTION. The rows of
 * {@code sys.dm_os_performance_counters} (object_name, counter_name, instance_name as NCHAR(128),
 * which comes back space-padded, cntr_value BIGINT, cntr_type INT) are whatever
 * {@link #execute(String)} or {@link #addCounter} put in.
 * <p>
 * Standalone: {@code main port user password [database] [rows.sql]}; the SQL file is run once at
 * the start (e.g. stubs/sqlserver/counters.sql).
 */
public class SQLServerStub {

	private static final int PRELOGIN = 0x12, LOGIN7 = 0x10, SQL_BATCH = 0x01, ATTENTION = 0x06, REPLY = 0x04;
	private static final int TOKEN_COLMETADATA = 0x81, TOKEN_ROW = 0xD1, TOKEN_DONE = 0xFD, TOKEN_ERROR = 0xAA,
			TOKEN_LOGINACK = 0xAD, TOKEN_ENVCHANGE = 0xE3;
	private static final int DONE_ERROR = 0x02, DONE_COUNT = 0x10, DONE_ATTN = 0x20;
	private static final int NVARCHAR = 0xE7, NCHAR = 0xEF, INTN = 0x26, FLTN = 0x6D, BITN = 0x68;
	/** SQL_Latin1_General_CP1_CI_AS. */
	private static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };
	private static final int PACKET_SIZE = 4096;
	private static final String SERVER_NAME = "SQLSTUB";
	private static final AtomicInteger DATABASES = new AtomicInteger();

	private final String user;
	private final String password;
	private final String database;
	private final String h2Url;
	private final Connection keeper;
	private final ServerSocket serverSocket;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

	/**
	 * Listens on 127.0.0.1:port (0: a free port, see getPort()).
	 *
	 * @param database the database a login may name besides master; null accepts any name
	 */
	public SQLServerStub(int port, String user, String password, String database) throws IOException, SQLException {
		this.user = user;
		this.password = password;
		this.database = database;
		h2Url = "jdbc:h2:mem:sqlserverstub" + DATABASES.incrementAndGet()
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
		keeper = DriverManager.getConnection(h2Url);
		execute("CREATE SCHEMA sys");
		execute("CREATE TABLE sys.dm_os_performance_counters (object_name NCHAR(128) NOT NULL, "
				+ "counter_name NCHAR(128) NOT NULL, instance_name NCHAR(128), cntr_value BIGINT NOT NULL, "
				+ "cntr_type INT NOT NULL)");
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::accept, "sqlserver-stub-" + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Runs SQL on the stand-in's H2 database (rows for the tables, RUNSCRIPT FROM '<file>', ...). */
	public void execute(String sql) throws SQLException {
		try (Statement st = keeper.createStatement()) {
			st.execute(sql);
		}
	}

	/** Adds one row to sys.dm_os_performance_counters. */
	public void addCounter(String objectName, String counterName, String instanceName, long value, int type)
			throws SQLException {
		try (java.sql.PreparedStatement ps = keeper
				.prepareStatement("INSERT INTO sys.dm_os_performance_counters VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, objectName);
			ps.setString(2, counterName);
			ps.setString(3, instanceName);
			ps.setLong(4, value);
			ps.setInt(5, type);
			ps.executeUpdate();
		}
	}

	/** Stops listening, drops the open sessions and the H2 database. */
	public void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			execute("SHUTDOWN");
			keeper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				clients.add(socket);
				Thread session = new Thread(() -> serve(socket), "sqlserver-stub-session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** One client connection: PRELOGIN, LOGIN7, then requests until the client goes away. */
	private void serve(Socket socket) {
		Connection h2 = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			int[] type = new int[1];
			byte[] message;
			while ((message = readMessage(in, type)) != null) {
				if (type[0] == PRELOGIN) {
					send(out, preloginReply());
				} else if (type[0] == LOGIN7) {
					Tokens reply = new Tokens();
					if (login(message, reply)) {
						h2 = DriverManager.getConnection(h2Url);
						send(out, reply.bytes());
					} else {
						send(out, reply.bytes());
						break;
					}
				} else if (h2 == null) {
					break;
				} else if (type[0] == SQL_BATCH) {
					int headers = (message[0] & 0xFF) | (message[1] & 0xFF) << 8 | (message[2] & 0xFF) << 16
							| (message[3] & 0xFF) << 24;
					String sql = new String(message, headers, message.length - headers, StandardCharsets.UTF_16LE);
					send(out, batch(h2, sql));
				} else if (type[0] == ATTENTION) {
					Tokens reply = new Tokens();
					reply.done(DONE_ATTN, 0, 0);
					send(out, reply.bytes());
				} else {
					Tokens reply = new Tokens();
					// Other request types, RPC among them, get error 50000 here. mssql-jdbc sends
					// prepared statements as RPC, which a real server runs.
					reply.error(50000, 16, "TDS request type " + type[0] + " is not served by the SQL Server stand-in.");
					reply.done(DONE_ERROR, 0, 0);
					send(out, reply.bytes());
				}
			}
		} catch (IOException | SQLException e) {
			if (!socket.isClosed())
				e.printStackTrace();
		} finally {
			clients.remove(socket);
			try {
				socket.close();
				if (h2 != null)
					h2.close();
			} catch (IOException | SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/** The payload of one TDS message (its packets joined); null at the end of the stream. */
	private static byte[] readMessage(DataInputStream in, int[] type) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		byte[] header = new byte[8];
		while (true) {
			try {
				in.readFully(header);
			} catch (EOFException e) {
				return null;
			}
			type[0] = header[0] & 0xFF;
			int length = (header[2] & 0xFF) << 8 | header[3] & 0xFF;
			byte[] data = new byte[length - 8];
			in.readFully(data);
			message.write(data);
			if ((header[1] & 0x01) != 0)
				return message.toByteArray();
		}
	}

	/** Sends a reply as tabular-result packets of at most PACKET_SIZE bytes. */
	private static void send(OutputStream out, byte[] payload) throws IOException {
		int offset = 0;
		int packetId = 1;
		do {
			int n = Math.min(PACKET_SIZE - 8, payload.length - offset);
			boolean last = offset + n == payload.length;
			byte[] packet = new byte[n + 8];
			packet[0] = REPLY;
			packet[1] = (byte) (last ? 0x01 : 0x00);
			packet[2] = (byte) ((n + 8) >> 8);
			packet[3] = (byte) (n + 8);
			// Bytes 4 and 5 (the SPID) stay 0, where a real server puts the session's id.
			packet[6] = (byte) packetId++;
			System.arraycopy(payload, offset, packet, 8, n);
			out.write(packet);
			offset += n;
		} while (offset < payload.length);
		out.flush();
	}

	/** VERSION 16.0.1000, ENCRYPTION = ENCRYPT_NOT_SUP, INSTOPT, THREADID, MARS off. */
	private static byte[] preloginReply() {
		byte[][] options = { { 0x10, 0x00, 0x03, (byte) 0xE8, 0x00, 0x00 }, { 0x02 }, { 0x00 }, {}, { 0x00 } };
		int[] tokens = { 0x00, 0x01, 0x02, 0x03, 0x04 };
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int offset = options.length * 5 + 1;
		for (int i = 0; i < options.length; i++) {
			table.write(tokens[i]);
			table.write((offset + data.size()) >> 8);
			table.write(offset + data.size());
			table.write(options[i].length >> 8);
			table.write(options[i].length);
			data.write(options[i], 0, options[i].length);
		}
		table.write(0xFF);
		table.write(data.toByteArray(), 0, data.size());
		return table.toByteArray();
	}

	/** Checks a LOGIN7 message and writes the answer (LOGINACK or the refusal) into reply. */
	private boolean login(byte[] m, Tokens reply) {
		String loginUser = loginString(m, 40, false);
		String loginPassword = loginString(m, 44, true);
		String loginDatabase = loginString(m, 68, false);
		int packetSize = (m[8] & 0xFF) | (m[9] & 0xFF) << 8 | (m[10] & 0xFF) << 16 | (m[11] & 0xFF) << 24;
		if (!loginUser.equalsIgnoreCase(user) || !loginPassword.equals(password)) {
			reply.error(18456, 14, "Login failed for user '" + loginUser + "'.");
			reply.done(DONE_ERROR, 0, 0);
			return false;
		}
		String db = loginDatabase.isEmpty() ? "master" : loginDatabase;
		if (database != null && !db.equalsIgnoreCase("master") && !db.equalsIgnoreCase(database)) {
			reply.error(4060, 11, "Cannot open database \"" + db + "\" requested by the login. The login failed.");
			reply.error(18456, 14, "Login failed for user '" + loginUser + "'.");
			reply.done(DONE_ERROR, 0, 0);
			return false;
		}
		// Every database name reaches the same H2 database; only the name reported in the
		// ENVCHANGE differs.
		reply.envChange(1, db, "master");
		Tokens collation = new Tokens();
		collation.out.write(7);
		collation.out.write(COLLATION.length);
		collation.out.write(COLLATION, 0, COLLATION.length);
		collation.out.write(0);
		reply.token(TOKEN_ENVCHANGE, collation);
		Tokens ack = new Tokens();
		ack.out.write(1);
		ack.out.write(new byte[] { 0x74, 0x00, 0x00, 0x04 }, 0, 4);
		ack.bVarchar("Microsoft SQL Server");
		ack.out.write(new byte[] { 0x10, 0x00, 0x03, (byte) 0xE8 }, 0, 4);
		reply.token(TOKEN_LOGINACK, ack);
		// The client's packet size is echoed as agreed, yet send() always cuts replies at
		// PACKET_SIZE, unlike a real server.
		reply.envChange(4, String.valueOf(packetSize == 0 ? PACKET_SIZE : packetSize), String.valueOf(PACKET_SIZE));
		reply.done(0, 0, 0);
		return true;
	}

	/** A string of the LOGIN7 message from its offset/length pair at pos (offsets from the message start). */
	private static String loginString(byte[] m, int pos, boolean password) {
		int offset = (m[pos] & 0xFF) | (m[pos + 1] & 0xFF) << 8;
		int chars = (m[pos + 2] & 0xFF) | (m[pos + 3] & 0xFF) << 8;
		byte[] b = new byte[chars * 2];
		System.arraycopy(m, offset, b, 0, b.length);
		if (password) {
			// each byte was nibble-swapped, then XORed with 0xA5
			for (int i = 0; i < b.length; i++) {
				int x = (b[i] & 0xFF) ^ 0xA5;
				b[i] = (byte) ((x << 4 | x >> 4) & 0xFF);
			}
		}
		return new String(b, StandardCharsets.UTF_16LE);
	}

	/** Runs one batch on H2: its result set or update count, or the error. */
	private static byte[] batch(Connection h2, String sql) {
		Tokens reply = new Tokens();
		try (Statement st = h2.createStatement()) {
			if (st.execute(sql)) {
				try (ResultSet rs = st.getResultSet()) {
					long rows = resultSet(rs, reply);
					reply.done(DONE_COUNT, 0xC1, rows);
				}
			} else {
				reply.done(DONE_COUNT, command(sql), Math.max(st.getUpdateCount(), 0));
			}
		} catch (SQLException e) {
			// H2 appends the statement to its message; SQL Server's messages do not carry it
			String message = e.getMessage();
			int statement = message.indexOf("; SQL statement:");
			reply = new Tokens();
			// Every H2 failure becomes error 50000, severity 16, whatever its cause, where a real
			// server gives the error's own number.
			reply.error(50000, 16, statement > 0 ? message.substring(0, statement) : message);
			reply.done(DONE_ERROR, 0, 0);
		}
		return reply.bytes();
	}

	/** The DONE token's command for a statement that gives no rows (mssql-jdbc reports counts of these only). */
	private static int command(String sql) {
		String verb = sql.trim().split("\\s+", 2)[0].toUpperCase();
		return verb.equals("INSERT") ? 0xC3 : verb.equals("DELETE") ? 0xC4 : verb.equals("UPDATE") ? 0xC5
				: verb.equals("MERGE") ? 0x117 : 0;
	}

	/** COLMETADATA and one ROW per row; returns the row count. */
	private static long resultSet(ResultSet rs, Tokens reply) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		int[] kind = new int[n + 1];
		int[] size = new int[n + 1];
		Tokens meta = new Tokens();
		meta.shortLE(n);
		for (int c = 1; c <= n; c++) {
			int type = md.getColumnType(c);
			meta.intLE(0);
			meta.shortLE(md.isNullable(c) == ResultSetMetaData.columnNoNulls ? 0x0000 : 0x0001);
			if (type == Types.BIGINT || type == Types.INTEGER || type == Types.SMALLINT || type == Types.TINYINT) {
				kind[c] = INTN;
				// TINYINT goes out as a 2-byte INTN, where a real server sends 1 byte.
				size[c] = type == Types.BIGINT ? 8 : type == Types.INTEGER ? 4 : 2;
				meta.out.write(INTN);
				meta.out.write(size[c]);
			} else if (type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL) {
				kind[c] = FLTN;
				meta.out.write(FLTN);
				// REAL goes out as an 8-byte float, where a real server sends 4 bytes.
				meta.out.write(8);
			} else if (type == Types.BOOLEAN || type == Types.BIT) {
				kind[c] = BITN;
				meta.out.write(BITN);
				meta.out.write(1);
			} else {
				// text, and the text form of any other type; NCHAR keeps its fixed width
				kind[c] = type == Types.CHAR || type == Types.NCHAR ? NCHAR : NVARCHAR;
				boolean text = kind[c] == NCHAR || type == Types.VARCHAR || type == Types.NVARCHAR;
				int precision = md.getPrecision(c);
				// At most 4000 characters a column: longer text is cut in the row, where a real
				// server sends nvarchar(max) whole.
				size[c] = text && precision > 0 && precision <= 4000 ? precision : 4000;
				meta.out.write(kind[c]);
				meta.shortLE(size[c] * 2);
				meta.out.write(COLLATION, 0, COLLATION.length);
			}
			meta.bVarchar(md.getColumnLabel(c));
		}
		reply.token(TOKEN_COLMETADATA, meta, false);
		long rows = 0;
		while (rs.next()) {
			reply.out.write(TOKEN_ROW);
			for (int c = 1; c <= n; c++) {
				if (kind[c] == INTN) {
					long v = rs.getLong(c);
					if (rs.wasNull()) {
						reply.out.write(0);
					} else {
						reply.out.write(size[c]);
						for (int i = 0; i < size[c]; i++)
							reply.out.write((int) (v >> (8 * i)));
					}
				} else if (kind[c] == FLTN) {
					double v = rs.getDouble(c);
					if (rs.wasNull()) {
						reply.out.write(0);
					} else {
						reply.out.write(8);
						long bits = Double.doubleToLongBits(v);
						for (int i = 0; i < 8; i++)
							reply.out.write((int) (bits >> (8 * i)));
					}
				} else if (kind[c] == BITN) {
					boolean v = rs.getBoolean(c);
					if (rs.wasNull()) {
						reply.out.write(0);
					} else {
						reply.out.write(1);
						reply.out.write(v ? 1 : 0);
					}
				} else {
					String v = rs.getString(c);
					if (v == null) {
						reply.shortLE(0xFFFF);
					} else {
						StringBuilder s = new StringBuilder(v.length() > size[c] ? v.substring(0, size[c]) : v);
						while (kind[c] == NCHAR && s.length() < size[c])
							s.append(' ');
						byte[] b = s.toString().getBytes(StandardCharsets.UTF_16LE);
						reply.shortLE(b.length);
						reply.out.write(b, 0, b.length);
					}
				}
			}
			rows++;
		}
		return rows;
	}

	/** A token stream being written (little-endian, as TDS wants). */
	private static class Tokens {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		void shortLE(int v) {
			out.write(v);
			out.write(v >> 8);
		}

		void intLE(int v) {
			shortLE(v);
			shortLE(v >> 16);
		}

		void bVarchar(String s) {
			out.write(s.length());
			byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
			out.write(b, 0, b.length);
		}

		void usVarchar(String s) {
			shortLE(s.length());
			byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
			out.write(b, 0, b.length);
		}

		/** A token with a 2-byte length before its body. */
		void token(int token, Tokens body) {
			token(token, body, true);
		}

		void token(int token, Tokens body, boolean withLength) {
			out.write(token);
			if (withLength)
				shortLE(body.out.size());
			out.write(body.out.toByteArray(), 0, body.out.size());
		}

		void envChange(int type, String newValue, String oldValue) {
			Tokens body = new Tokens();
			body.out.write(type);
			body.bVarchar(newValue);
			body.bVarchar(oldValue);
			token(TOKEN_ENVCHANGE, body);
		}

		void error(int number, int severity, String message) {
			Tokens body = new Tokens();
			body.intLE(number);
			body.out.write(1);
			body.out.write(severity);
			body.usVarchar(message);
			body.bVarchar(SERVER_NAME);
			body.bVarchar("");
			body.intLE(1);
			token(TOKEN_ERROR, body);
		}

		void done(int status, int command, long rows) {
			out.write(TOKEN_DONE);
			shortLE(status);
			shortLE(command);
			intLE((int) rows);
			intLE((int) (rows >> 32));
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}

	/** main port user password [database] [rows.sql]: serves until the process is stopped. */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: SQLServerStub port user password [database] [rows.sql]");
			System.exit(2);
		}
		String database = args.length > 3 && !args[3].endsWith(".sql") ? args[3] : null;
		String rows = args[args.length - 1].endsWith(".sql") ? args[args.length - 1] : null;
		SQLServerStub stub = new SQLServerStub(Integer.parseInt(args[0]), args[1], args[2], database);
		if (rows != null)
			stub.execute("RUNSCRIPT FROM '" + new File(rows).getAbsolutePath().replace("'", "''") + "'");
		System.out.println("SQL Server stand-in on 127.0.0.1:" + stub.getPort() + " (user " + args[1]
				+ (database == null ? "" : ", database " + database) + ")");
		Thread.currentThread().join();
	}
}
