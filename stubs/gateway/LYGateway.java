/*
 * Gateway stand-in: NOT the real SMS gateway. A small working gateway that answers
 * calretix.LYClient over TCP, for the tests and the README's run. It keeps its status reports and
 * replies in memory and sends nothing to any phone.
 * Start (after the build): java -cp target/classes stubs/gateway/LYGateway.java PORT USER PASSWORD
 * Each line "MOBILE TEXT" typed on its standard input becomes a reply from that phone.
 */
package gateway;

import static java.nio.charset.StandardCharsets.UTF_8;

import calretix.Encrypt;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LYGateway {

	private static final String FGF = ",,,;;;,,,";
	private static final String HOME = "BEGIN,;,;BEGIN";
	private static final String END = "END,;,;END";
	private static final String RFGF = "ROW,,;;;,,ROW";
	private static final String CFGF = "COL,,;;;,,COL";
	private static final String OK = "LYMSG0005::Successful";
	public static final String REFUSED = "LYMSG0002::用户名或密码错误";

	private final ServerSocket server;
	private final String user;
	private final String password;
	// status reports: repsn, mobile, rptcode, rptdesc, rpttime; handed out once rpttime has come
	private final List<String[]> reports = new ArrayList<String[]>();
	// replies from phones: repsn, mobile, content, motime
	private final List<String[]> replies = new ArrayList<String[]>();
	// mobile -> repsn of the last message sent to it
	private final Map<String, String> lastRepsn = new HashMap<String, String>();

	public LYGateway(int port, String user, String password) throws IOException {
		this.server = new ServerSocket(port);
		this.user = user;
		this.password = password;
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					Thread connection = new Thread(() -> serve(socket));
					connection.setDaemon(true);
					connection.start();
				}
			} catch (IOException ex) {
				// the server socket was closed
			}
		}).start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/** A reply from a phone, under the repsn of the last message sent to that number. */
	public synchronized void reply(String mobile, String text) {
		replies.add(new String[] { lastRepsn.getOrDefault(mobile, ""), mobile, text, now() });
	}

	private void serve(Socket socket) {
		List<String[]> handedRPT = new ArrayList<String[]>();
		List<String[]> handedMO = new ArrayList<String[]>();
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String[] f = readFrame(in);
			if (f == null || !f[1].equals("LYCODE0001") || !f[2].equals(user)
					|| !f[3].equals(Encrypt.EncryptCharToSelf(password))) {
				out.write(REFUSED.getBytes(UTF_8));
				return;
			}
			out.write(OK.getBytes(UTF_8));
			while ((f = readFrame(in)) != null && !f[1].equals("LYCODE0002")) {
				String payload = OK;
				switch (f[2]) {
				case "LYCODE0003":
					for (String mobile : f[4].split(",")) {
						send(mobile, f[6], now());
					}
					break;
				case "LYCODE0004":
					for (String mobile : f[4].split(",")) {
						send(mobile, f[7], f[6]);
					}
					break;
				case "LYCODE0009":
					String[] mobiles = f[4].split(",");
					String[] repNOs = f[6].split(",");
					for (int i = 0; i < mobiles.length; i++) {
						send(mobiles[i], repNOs[i], now());
					}
					break;
				case "LYCODE0005":
					payload = fetch(reports, handedRPT);
					break;
				case "LYCODE0006":
					save(reports, handedRPT, f[4]);
					break;
				case "LYCODE0007":
					payload = fetch(replies, handedMO);
					break;
				case "LYCODE0008":
					save(replies, handedMO, f[4]);
					break;
				default:
					payload = "LYMSG0003::未知请求";
				}
				String body = f[3] + FGF + payload + FGF + END;
				int size = 100000000 + (HOME + FGF + 100000000 + FGF).length() + body.length();
				out.write((HOME + FGF + size + FGF + body).getBytes(UTF_8));
				out.flush();
			}
		} catch (IOException ex) {
			// the client went away
		}
	}

	/** One status report for a number: delivered for an 11-digit number, undelivered otherwise. */
	private synchronized void send(String mobile, String repsn, String time) {
		boolean delivered = mobile.matches("\\d{11}");
		reports.add(new String[] { repsn, mobile, delivered ? "DELIVRD" : "UNDELIV",
				delivered ? "已送达" : "号码不存在", time });
		lastRepsn.put(mobile, repsn);
	}

	/** Hands out every item whose time (its last column) has come, as rows of columns. */
	private synchronized String fetch(List<String[]> items, List<String[]> handed) {
		handed.clear();
		String now = now();
		for (String[] item : items) {
			if (item[item.length - 1].compareTo(now) <= 0) {
				handed.add(item);
			}
		}
		List<String> rows = new ArrayList<String>();
		for (String[] item : handed) {
			rows.add(String.join(CFGF, item));
		}
		return String.join(RFGF, rows);
	}

	/** True drops what the last fetch handed out; False keeps it to be handed out again. */
	private synchronized void save(List<String[]> items, List<String[]> handed, String flag) {
		if (flag.equals("True")) {
			items.removeAll(handed);
		}
		handed.clear();
	}

	/** Reads one UTF-8 frame up to END; null at the end of the stream. */
	private static String[] readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			buffer.write(b);
			if (b == 'D') {
				String text = buffer.toString(UTF_8);
				if (text.endsWith(END)) {
					return text.split(FGF, -1);
				}
			}
		}
		return null;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	public static void main(String[] args) throws IOException {
		LYGateway gateway = new LYGateway(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Gateway stand-in listening on port " + gateway.getPort()
				+ "; type MOBILE TEXT for a reply from a phone");
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, UTF_8));
		String line;
		while ((line = stdin.readLine()) != null) {
			String[] parts = line.trim().split(" ", 2);
			if (parts.length == 2) {
				gateway.reply(parts[0], parts[1]);
			}
		}
	}
}
