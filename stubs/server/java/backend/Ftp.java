/*
 * Stand-in for the app's FTP server (uploads.example:21), used by the tests and the start
 * command: a small FTP server on 127.0.0.1 with one account that stores what is uploaded (STOR,
 * passive mode) into its folder. Only what an upload needs: USER, PASS, TYPE, PASV, STOR, NOOP,
 * QUIT.
 */
package backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;

class Ftp {
	/** The account's login folder. */
	final File root;
	/** False when the port was taken. */
	boolean listening;
	private final String user, password;

	Ftp(int port, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		// Runs side by side on one machine share the port (SO_REUSEPORT) and so this folder: an
		// upload lands here whichever run's server takes the connection.
		this.root = new File(System.getProperty("java.io.tmpdir"), "belroro-ftp");
		root.mkdirs();
		final ServerSocket server = new ServerSocket();
		try {
			server.setOption(StandardSocketOptions.SO_REUSEPORT, true);
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 10);
		} catch (IOException | UnsupportedOperationException e) {
			// The port is taken: only uploads fail, the rest works.
			System.out.println("[ftp] not listening on 127.0.0.1:" + port + ": " + e);
			return;
		}
		listening = true;
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread session = new Thread(() -> session(s), "ftp-session");
					session.setDaemon(true);
					session.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "ftp");
		t.setDaemon(true);
		t.start();
		System.out.println("[ftp] listening on 127.0.0.1:" + port + ", folder " + root);
	}

	private void session(Socket s) {
		try (Socket c = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(c.getOutputStream(), true);
			reply(out, "220 ready");
			String name = null;
			boolean loggedIn = false;
			ServerSocket passive = null;
			String line;
			while ((line = in.readLine()) != null) {
				int sp = line.indexOf(' ');
				String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
				String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
				if ("USER".equals(cmd)) {
					name = arg;
					reply(out, "331 password please");
				} else if ("PASS".equals(cmd)) {
					loggedIn = user.equals(name) && password.equals(arg);
					reply(out, loggedIn ? "230 logged in" : "530 login incorrect");
				} else if ("QUIT".equals(cmd)) {
					reply(out, "221 bye");
					break;
				} else if ("NOOP".equals(cmd)) {
					reply(out, "200 ok");
				} else if (!loggedIn) {
					reply(out, "530 please log in");
				} else if ("TYPE".equals(cmd)) {
					// Any TYPE is accepted and has no effect here: STOR always stores the bytes
					// exactly as received, unlike a standard FTP server, which converts line
					// endings in ASCII type (TYPE A).
					reply(out, "200 type " + arg);
				} else if ("PASV".equals(cmd)) {
					if (passive != null) {
						passive.close();
					}
					passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					int p = passive.getLocalPort();
					reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")");
				} else if ("STOR".equals(cmd)) {
					String file = new File(arg).getName();
					if (passive == null || file.isEmpty()) {
						reply(out, passive == null ? "425 use PASV first" : "501 no file name");
						continue;
					}
					reply(out, "150 send " + file);
					File part = new File(root, file + ".part");
					try (Socket data = passive.accept(); InputStream din = data.getInputStream();
							OutputStream fout = new FileOutputStream(part)) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = din.read(buf)) != -1) {
							fout.write(buf, 0, n);
						}
					}
					passive.close();
					passive = null;
					// The file shows under its name only once it is whole.
					part.renameTo(new File(root, file));
					reply(out, "226 stored " + file);
				} else {
					reply(out, "502 not implemented");
				}
			}
			if (passive != null) {
				passive.close();
			}
		} catch (IOException e) {
			System.out.println("[ftp] " + e);
		}
	}

	private static void reply(PrintWriter out, String text) {
		out.print(text + "\r\n");
		out.flush();
	}
}
