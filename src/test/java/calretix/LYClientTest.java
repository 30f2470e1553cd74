package calretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import gateway.LYGateway;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Each job of LYClient over loopback against the gateway stand-in in stubs/. */
public class LYClientTest {

	/**
	 * Caps each test at twenty seconds, so a client read that never returns fails the test instead
	 * of hanging the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(20);

	private LYGateway gateway;
	private LYClient client;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which connect reads back through getPort.
		gateway = new LYGateway(0, "demo", "secret");
		client = new LYClient();
		assertEquals("True", connect(client, "secret"));
	}

	@After
	public void tearDown() throws Exception {
		client.Close();
		gateway.close();
	}

	private String connect(LYClient c, String password) {
		// Connect takes the port last, as a string, after host, user and password.
		return c.Connect("localhost", "demo", password, String.valueOf(gateway.getPort()));
	}

	private static String time(long millisFromNow) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + millisFromNow));
	}

	/** A gateway that takes the login and one request, then answers it with the payload, or hangs up when that is null. */
	private static int gatewayAnswering(String payload) throws IOException {
		// The thread owns this socket and closes it after its one connection through
		// try-with-resources.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (server; Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				// Discards the login frame and answers success without checking the password.
				readFrame(in);
				socket.getOutputStream().write("LYMSG0005::Successful".getBytes("UTF-8"));
				String guid = readFrame(in).split(",,,;;;,,,")[3];
				// With a null payload the thread closes the socket without replying, so the client
				// reaches the end of the stream.
				if (payload != null) {
					String body = guid + ",,,;;;,,," + payload + ",,,;;;,,,END,;,;END";
					String reply = "BEGIN,;,;BEGIN,,,;;;,,," + (100000041 + body.length()) + ",,,;;;,,," + body;
					socket.getOutputStream().write(reply.getBytes("UTF-8"));
				}
			} catch (IOException ex) {
				// the client went away
			}
		}).start();
		return server.getLocalPort();
	}

	private static String readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Stops at the END marker, so nothing past the frame is consumed.
		while (!bytes.toString("UTF-8").endsWith("END,;,;END")) {
			bytes.write(in.read());
		}
		return bytes.toString("UTF-8");
	}

	@Test
	public void connectChecksThePassword() {
		LYClient other = new LYClient();
		assertEquals(LYGateway.REFUSED, connect(other, "wrong"));
	}

	@Test
	public void closeEndsTheSession() throws Exception {
		client.Close();
		// After Close, sendMT returns the not-connected message instead of throwing.
		assertEquals("请先连接短信接口平台！", client.sendMT("13800138000", "你好", client.GetRepsn()));
	}

	@Test
	public void sendNowReportsEachNumberUnderItsRepsn() throws Exception {
		String repsn = client.GetRepsn();
		assertEquals("True", client.sendMT("13800138000，13900139000", "你好", repsn));
		RPTItem[] reports = client.receiveRPT();
		assertEquals(2, reports.length);
		assertEquals(repsn + " 13800138000", reports[0].getrepsn() + " " + reports[0].getmobile());
		assertEquals(repsn + " 13900139000", reports[1].getrepsn() + " " + reports[1].getmobile());

		// A repsn already used for a send is rejected.
		assertEquals("申请号不正确！", client.sendMT("13800138000", "你好", repsn));
		String next = client.GetRepsn();
		// next is never sent successfully, so the same value serves each rejected call below.
		assertEquals("目的手机号码有重复！", client.sendMT("13800138000,13900139000,13800138000", "你好", next));
		assertEquals("短信内容不能为空！", client.sendMT("13800138000", "", next));
		assertEquals("目的手机号码不能为空！", client.sendMT("", "你好", next));
		// The overload with a send time also rejects an empty number list.
		assertEquals("目的手机号码不能为空！", client.sendMT("", "你好", time(60000), next));

		// a reply that crosses a 50-byte read, and a gateway that hangs up
		LYClient other = new LYClient();
		// Connect is called again on the same client to point it at the one-shot gateway, whose
		// payload must come back verbatim as the sendMT result.
		other.Connect("localhost", "demo", "secret", String.valueOf(gatewayAnswering("LYMSG0006::余额不足，请充值")));
		assertEquals("LYMSG0006::余额不足，请充值", other.sendMT("13800138000", "你好", other.GetRepsn()));
		other.Connect("localhost", "demo", "secret", String.valueOf(gatewayAnswering(null)));
		// The hang-up surfaces as an EOFException from sendMT rather than a status string.
		assertThrows(EOFException.class, () -> other.sendMT("13800138000", "你好", other.GetRepsn()));
		other.Close();
	}

	@Test
	public void sendAtATimeReportsOnlyOnceItsTimeHasCome() throws Exception {
		String repsn = client.GetRepsn();
		assertEquals("True", client.sendMT("13800138000", "定时短信", time(3000), repsn));
		assertEquals(0, client.receiveRPT().length);
		// Times have one-second resolution, so after 3.2 s the truncated clock is at or past the
		// truncated send time.
		Thread.sleep(3200);
		RPTItem[] reports = client.receiveRPT();
		assertEquals(1, reports.length);
		assertEquals(repsn, reports[0].getrepsn());

		assertEquals("定时发送时间小于当前时间！", client.sendMT("13800138000", "定时短信", time(-60000), client.GetRepsn()));
	}

	@Test
	public void batchSendsEachNumberItsOwnRepNO() throws Exception {
		String[] repNOs = { client.GetRepsn(), client.GetRepsn() };
		// The three arrays are paired by index: each number gets its own content and repNO.
		assertEquals("True", client.sendMT(new String[] { "13800138000", "13900139000" },
				new String[] { "第一条", "第二条" }, repNOs));
		RPTItem[] reports = client.receiveRPT();
		assertEquals(2, reports.length);
		assertEquals(repNOs[0] + " 13800138000", reports[0].getrepsn() + " " + reports[0].getmobile());
		assertEquals(repNOs[1] + " 13900139000", reports[1].getrepsn() + " " + reports[1].getmobile());

		// Lengths 1, 2 and 1 differ, so the batch is refused before sending.
		assertEquals("号码集、短信内容集、申请号集三者个数不一致！", client.sendMT(new String[] { "13800138000" },
				new String[] { "第一条", "第二条" }, new String[] { client.GetRepsn() }));
	}

	@Test
	public void saveRPTDropsOrKeepsWhatWasFetched() throws Exception {
		String repsn = client.GetRepsn();
		assertEquals("True", client.sendMT("12345", "你好", repsn));
		RPTItem[] reports = client.receiveRPT();
		assertEquals(1, reports.length);
		assertEquals(repsn, reports[0].getrepsn());
		assertEquals("12345", reports[0].getmobile());
		assertEquals("UNDELIV", reports[0].getrptcode());
		assertEquals("号码不存在", reports[0].getrptdesc());
		assertNotNull(reports[0].getrpttime());

		// False keeps the fetched reports for the next receive; true then drops them.
		client.saveRPT(false);
		assertEquals(1, client.receiveRPT().length);
		client.saveRPT(true);
		assertEquals(0, client.receiveRPT().length);
	}

	@Test
	public void receiveMOGivesRepliesUnderTheRepsnSentToThePhone() throws Exception {
		String repsn = client.GetRepsn();
		assertEquals("True", client.sendMT("13800138000", "你好", repsn));
		gateway.reply("13800138000", "收到 谢谢");
		MOItem[] replies = client.receiveMO();
		assertEquals(1, replies.length);
		assertEquals(repsn, replies[0].getrepsn());
		assertEquals("13800138000", replies[0].getmobile());
		assertEquals("收到 谢谢", replies[0].getcontent());
		assertNotNull(replies[0].getmotime());

		client.saveMO(true);
		assertEquals(0, client.receiveMO().length);
	}

	@Test
	public void receiveMOReadsRepliesLongerThanOnePacket() throws Exception {
		// Each reply row is well over 100 bytes in UTF-8, so the whole payload runs to tens of
		// kilobytes and the client must keep reading until END.
		for (int i = 0; i < 400; i++) {
			gateway.reply("139" + (10000000 + i), "这是一条比较长的中文回复内容，用来把上行数据撑过一个数据包的大小。");
		}
		assertEquals(400, client.receiveMO().length);
	}
}
