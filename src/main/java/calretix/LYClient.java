/*
 * A client for a text-based SMS gateway protocol over one TCP socket. Connect logs in and keeps
 * the socket and its streams in fields. Every later call requires those fields to be set. Each
 * request is a frame: the BEGIN marker, a length header, a command code, a fresh GUID, the payload
 * fields and the END marker, all joined by strFGF. The client then reads a reply frame and checks
 * three things: the BEGIN marker, the length and the echoed GUID. Sends are guarded by a one-time
 * request number from GetRepsn. Reports and replies are pulled with receiveRPT and receiveMO, and
 * acknowledged with saveRPT and saveMO.
 */
package calretix;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class LYClient {

	private Socket socket = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;

	/**
	 * Frame delimiters. None contains a regex metacharacter, so String.split in LYSplit matches
	 * each one literally. strFGF separates fields, strRFGF separates rows, strCFGF separates
	 * columns, and strAFGF separates batch contents.
	 */
	private String strFGF = ",,,;;;,,,";
	private String strHome = "BEGIN,;,;BEGIN";
	private String strEnd = "END,;,;END";
	private String strRFGF = "ROW,,;;;,,ROW";
	private String strCFGF = "COL,,;;;,,COL";
	private String strAFGF = "ARL,,;;;,,ARL";
	/**
	 * 每次申请号前都会生成一个GUID并赋值给repsn，验证每次发送是否都是串行的
	 */
	private String repsn = "";
	/**
	 * A read buffer of 65536 bytes, used only by receiveRPT and receiveMO. Their replies can be
	 * much larger than the 50-byte chunks the other reads use.
	 */
	private int _maxPacket = 65535 + 1;


	/**
	 * 此函数创建的标识如果要在发送数据时使用,要传给sendMT的repNO参数
	 * @return 申请号
	 */
	public String GetRepsn() {
		// A 32-character hex string with the dashes stripped. It overwrites any earlier number, so
		// only the most recently issued one is accepted by the single and scheduled sendMT.
		repsn = UUID.randomUUID().toString().replaceAll("-", "");
		return repsn;
	}
	
	/**
	 * 连接网关
	 *
	 * @param sIP
	 * @param loginName
	 * @param loginPWD
	 * @param sPort
	 * @return 成功返回True，否则返回错误信息
	 */
	public String Connect(String sIP, String loginName, String loginPWD, String sPort) {

		String strUser = loginName.trim();
		// The password is sent only after being transformed by Encrypt.EncryptCharToSelf. The user
		// name is sent trimmed but otherwise unchanged.
		String strPwd = Encrypt.EncryptCharToSelf(loginPWD);

		String strAddr = sIP.trim();

		try {
			int port = Integer.parseInt(sPort.trim());
			// A non-numeric port makes parseInt throw before any socket is opened. The catch below
			// turns that into a returned message.
			socket = new Socket(strAddr, port);
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			String strYZ = strHome + strFGF + "LYCODE0001" + strFGF + strUser
					+ strFGF + strPwd + strFGF + strEnd;

			outputStream.write(strYZ.getBytes("UTF-8"), 0, strYZ
					.getBytes("UTF-8").length);
			outputStream.flush();

			byte[] buffer = new byte[50];
			// The login reply is taken from a single read of at most 50 bytes. Trailing zero bytes
			// left in the buffer are removed by trim, which treats them as whitespace.
			inputStream.read(buffer, 0, buffer.length);
			String connResult = new String(buffer, "UTF-8").trim();
			if (connResult.equals("LYMSG0005::Successful"))
				return "True";
			else {
				// The fields are cleared as well as closed. Every other method tests socket for
				// null to decide whether a connection exists.
				socket.close();
				socket = null;
				outputStream = null;
				inputStream = null;
				return connResult;
			}
		} catch (Exception ex) {
			// Any failure is returned as its message text instead of being thrown, so callers must
			// compare the result with "True".
			return ex.getMessage();
		}
	}

	/**
	 * 关闭网关 关闭网关并释放所有资源，会传递一个关闭的操作至网关
	 */
	public void Close() {

		try {
			if (outputStream != null) {
				// The logout command LYCODE0002 is written without a length header, and no reply
				// is read.
				String strMsg = strHome + strFGF + "LYCODE0002" + strFGF
						+ strEnd;
				outputStream.write(strMsg.getBytes("UTF-8"), 0, strMsg
						.getBytes("UTF-8").length);
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (Exception ex) {
			// If writing or closing fails, the fields are still cleared, so the client always ends
			// in the not-connected state.
			socket = null;
			outputStream = null;
			inputStream = null;
		}
	}

	/**
	 * 实时发送
	 * @param mobiles 手机号码集合
	 * @param content 短信内容.
	 * @param repNO 申请号，由GetRepsn方法产生
	 * @return 成功返回True，异常返回错误信息
	 */
	public String sendMT(String mobiles, String content,
			 String repNO) throws IOException {

		if (socket != null) {
			// Full-width commas are turned into ASCII commas so that both kinds work as number
			// separators.
			mobiles = mobiles.replace("，", ",");

			// 验证号码,验证内容，验证申请号
			int iLenght = mobiles.split(",").length;
			// A blank string splits into one empty element, so the trim test is what catches empty
			// input.
			if (iLenght == 0 || mobiles.trim().equals("")) {
				return "目的手机号码不能为空！";
			}

			// CheckArry sorts its argument in place, so it is given a fresh split array. The
			// mobiles string itself keeps its order.
			if (!CheckArry(mobiles.split(","))) {
				return "目的手机号码有重复！";
			}

			if (content.getBytes("UTF-8").length == 0) {
				return "短信内容不能为空！";
			}

			// The request number must equal the one last issued by GetRepsn and not yet consumed.
			// For example, after one successful send, reusing the same number is rejected.
			if (!repsn.equals(repNO)) {
				return "申请号不正确！";
			}

			// 本次请求的GUID
			String guid = UUID.randomUUID().toString().replaceAll("-", "");
			SimpleDateFormat tempDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String strClientTime = tempDate.format(new Date());
			// The length is stored as 100000000 plus the frame length. This keeps the header at
			// nine digits, so its own length stays the same when the real value replaces the
			// placeholder.
			int iSize = 100000000; // 以一亿为基数整合长度
			String strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			String strMsg = "LYCODE0003" + strFGF + guid + strFGF + mobiles
					+ strFGF + content + strFGF + repNO + strFGF + strClientTime
					+ strFGF + strEnd;

			// 计算纯文本长度
			iSize = iSize + strMsg.length() + strMsgB.length();
			// An example of the count: the header is 14 + 9 + 9 + 9 = 41 characters. A receiveRPT
			// body is 10 + 9 + 32 + 9 + 19 + 9 + 10 = 98 characters. The header therefore reads
			// 100000139. The count is of UTF-16 characters, not UTF-8 bytes.
			strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = strMsgB + strMsg;

			outputStream.write(strMsg.getBytes("UTF-8"), 0, strMsg
					.getBytes("UTF-8").length);
			outputStream.flush();
			String strMsg1 = "";
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Chunks are gathered and the whole buffer is decoded again after each one. This way a
			// UTF-8 character split across two reads is decoded correctly. Reading stops once a
			// field separator followed by END has arrived.
			while (true) {
				byte[] packet = new byte[50];
				int iRead = inputStream.read(packet, 0, packet.length);
				if (iRead < 0) {
					throw new EOFException("网关已断开连接！");
				}
				bytes.write(packet, 0, iRead);
				strMsg1 = bytes.toString("UTF-8");
				if (strMsg1.indexOf(strFGF + strEnd) < 0) {
					continue;
				}
				break;
			}

			// 解析出数
			strMsg1 = strMsg1.trim();
			// 剪切首尾
			strMsg1 = strMsg1.substring(strMsg1.indexOf(strHome));
			// The text is cut from the first BEGIN marker through the first END marker. Anything
			// before or after the frame is not counted in the length check.
			strMsg1 = strMsg1
					.substring(0, strMsg1.indexOf(strEnd) + strEnd.length());
			int iSize2 = strMsg1.length();
			String[] strMsgs = LYSplit(strMsg1, strFGF);
			String strReturn = "";
			// The do/while(false) lets each failed check break out with its own error code. Field
			// 3 is reached only when all three checks pass.
			do {
				if (!(strMsgs[0].equals(strHome))) {
					strReturn = "LYMSG0001::数据流开始不正确 ! ";
					break;
				}

				String strSize2 = strMsgs[1];

				// The server's header, minus the base, must equal the length of the sliced reply.
				// The strMsgs[2] check below then confirms the reply answers this request's GUID.
				if ((Integer.parseInt(strSize2) - 100000000) != iSize2) {
					strReturn = "LYMSG0008::传输字节数不正确 !";
					break;
				}

				if (!strMsgs[2].equals(guid)) {
					strReturn = "LYMSG0011::数据流接收不正确";
					break;
				}

				strReturn = strMsgs[3];
			} while (false);

			// A successful send consumes the request number, so the next send needs a new GetRepsn
			// call.
			if (strReturn.equals("LYMSG0005::Successful")) {
				repsn = "";
				return "True";
			} else {
				return strReturn;
			}
		} else {
			return "请先连接短信接口平台！";
		}
	}

	/**
	 * 发送定时短信
	 * @param mobiles 手机号码集合
	 * @param content 短信内容
	 * @param SendTime 定时发送时间，格式:"yyyy-MM-dd HH:mm:ss"
	 * @param repNO 申请号，由GetRepsn方法产生
	 * @return 成功返回True，异常返回错误信息
	 * @throws ParseException 定时发送时间格式不正确时抛出
	 */
	public String sendMT(String mobiles, String content, String SendTime,
			 String repNO) throws ParseException, IOException {
		if (socket != null) {
			mobiles = mobiles.replace("，", ",");

			// 验证号码,验证内容，验证申请号
			int iLenght = mobiles.split(",").length;
			if (iLenght == 0 || mobiles.trim().equals("")) {
				return "目的手机号码不能为空！";
			}

			if (!CheckArry(mobiles.split(","))) {
				return "目的手机号码有重复！";
			}

			if (content.getBytes("UTF-8").length == 0) {
				return "短信内容不能为空！";
			}

			if (!repsn.equals(repNO)) {
				return "申请号不正确！";
			}

			SimpleDateFormat tempDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// SendTime must parse as yyyy-MM-dd HH:mm:ss, or a ParseException is thrown to the
			// caller. A time earlier than now is refused before anything is sent.
			if (tempDate.parse(SendTime).before(new Date())) {
				return "定时发送时间小于当前时间！";
			}

			String guid = UUID.randomUUID().toString().replaceAll("-", "");
			String strClientTime = tempDate.format(new Date());
			int iSize = 100000000; // 以一亿为基数整合长度
			String strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			// The scheduled command carries SendTime between the content and the request number.
			// Apart from that, it has the same fields as the immediate send.
			String strMsg = "LYCODE0004" + strFGF + guid + strFGF + mobiles
					+ strFGF + content + strFGF + SendTime + strFGF + repNO
					+ strFGF + strClientTime + strFGF + strEnd;

			// 计算纯文本长度
			iSize = iSize + strMsg.length() + strMsgB.length();
			strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = strMsgB + strMsg;

			outputStream.write(strMsg.getBytes("UTF-8"), 0, strMsg
					.getBytes("UTF-8").length);
			outputStream.flush();
			String strMsg1 = "";
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (true) {
				byte[] packet = new byte[50];
				int iRead = inputStream.read(packet, 0, packet.length);
				if (iRead < 0) {
					throw new EOFException("网关已断开连接！");
				}
				bytes.write(packet, 0, iRead);
				strMsg1 = bytes.toString("UTF-8");
				if (strMsg1.indexOf(strFGF + strEnd) < 0) {
					continue;
				}
				break;
			}

			// 解析出数
			strMsg1 = strMsg1.trim();
			// 剪切首尾
			strMsg1 = strMsg1.substring(strMsg1.indexOf(strHome));
			strMsg1 = strMsg1
					.substring(0, strMsg1.indexOf(strEnd) + strEnd.length());
			int iSize2 = strMsg1.length();
			String[] strMsgs = LYSplit(strMsg1, strFGF);
			String strReturn = "";
			do {
				if (!(strMsgs[0].equals(strHome))) {
					strReturn = "LYMSG0001::数据流开始不正确 ! ";
					break;
				}

				String strSize2 = strMsgs[1];

				if ((Integer.parseInt(strSize2) - 100000000) != iSize2) {
					strReturn = "LYMSG0008::传输字节数不正确 !";
					break;
				}

				if (!strMsgs[2].equals(guid)) {
					strReturn = "LYMSG0011::数据流接收不正确";
					break;
				}

				strReturn = strMsgs[3];
			} while (false);

			if (strReturn.equals("LYMSG0005::Successful")) {
				repsn = "";
				return "True";
			} else {
				return strReturn;
			}

		} else {
			return "请先连接短信接口平台！";
		}
	}

	/**
	 * 批量发送，号码、内容、申请号一一对应
	 * @param mobiles 手机号码集合
	 * @param content 短信内容集合
	 * @param repNO 申请号集合
	 * @return 成功返回True，异常返回错误信息
	 */
	public String sendMT(String[] mobiles, String[] content,
			String[] repNO) throws IOException {
		
		if (socket != null) {
			// The three arrays are matched by index. Element i of each describes the same message,
			// so their lengths must agree before they are joined.
			if (mobiles.length != content.length
					|| content.length != repNO.length
					|| mobiles.length != repNO.length) {
				return "号码集、短信内容集、申请号集三者个数不一致！";
			}

			if (mobiles.length <= 0) {
				return "号码集、短信内容集、申请号集三者为空！";
			}

			String strmobile = ArraytoString(mobiles, ",");
			// Contents are joined with strAFGF instead of a comma, so a comma inside a message
			// does not split it. Numbers and request numbers are joined with plain commas.
			String strcontent = ArraytoString(content, strAFGF);
			String strrepno =ArraytoString(repNO, ",");
			
			String guid = UUID.randomUUID().toString().replaceAll("-", "");
			SimpleDateFormat tempDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String strClientTime = tempDate.format(new Date());
			int iSize = 100000000; // 以一亿为基数整合长度
			String strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			String strMsg = "LYCODE0009" + strFGF + guid + strFGF + strmobile
					+ strFGF + strcontent + strFGF + strrepno + strFGF + strClientTime
					+ strFGF + strEnd;

			// 计算纯文本长度
			iSize = iSize + strMsg.length() + strMsgB.length();
			strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = strMsgB + strMsg;

			outputStream.write(strMsg.getBytes("UTF-8"), 0, strMsg
					.getBytes("UTF-8").length);
			outputStream.flush();
			String strMsg1 = "";
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (true) {
				byte[] packet = new byte[50];
				int iRead = inputStream.read(packet, 0, packet.length);
				if (iRead < 0) {
					throw new EOFException("网关已断开连接！");
				}
				bytes.write(packet, 0, iRead);
				strMsg1 = bytes.toString("UTF-8");
				if (strMsg1.indexOf(strFGF + strEnd) < 0) {
					continue;
				}
				break;
			}

			// 解析出数
			strMsg1 = strMsg1.trim();
			// 剪切首尾
			strMsg1 = strMsg1.substring(strMsg1.indexOf(strHome));
			strMsg1 = strMsg1
					.substring(0, strMsg1.indexOf(strEnd) + strEnd.length());
			int iSize2 = strMsg1.length();
			String[] strMsgs = LYSplit(strMsg1, strFGF);
			String strReturn = "";
			do {
				if (!(strMsgs[0].equals(strHome))) {
					strReturn = "LYMSG0001::数据流开始不正确 ! ";
					break;
				}

				String strSize2 = strMsgs[1];

				if ((Integer.parseInt(strSize2) - 100000000) != iSize2) {
					strReturn = "LYMSG0008::传输字节数不正确 !";
					break;
				}

				if (!strMsgs[2].equals(guid)) {
					strReturn = "LYMSG0011::数据流接收不正确";
					break;
				}

				strReturn = strMsgs[3];
			} while (false);

			if (strReturn.equals("LYMSG0005::Successful")) {
				// This overload does not compare repNO with repsn, but it still clears repsn when
				// the batch succeeds.
				repsn = "";
				return "True";
			} else {
				return strReturn;
			}

		} else {
			return "请先连接短信接口平台！";
		}
	}

	/**
	 * 获取状态报告
	 *
	 * @return 状态报告，未连接或校验失败时返回null
	 */
	public RPTItem[] receiveRPT() throws UnsupportedEncodingException, IOException {
		RPTItem[] dtReturn = null;
		if (socket != null) {
			String guid = UUID.randomUUID().toString().replaceAll("-", "");
			SimpleDateFormat tempDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String strClientTime = tempDate.format(new Date());
			String strMsg = "";
			int iSize = 100000000; // 以一亿为基数整合长度
			String strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = "LYCODE0005" + strFGF + guid + strFGF + strClientTime
					+ strFGF + strEnd;

			// 计算纯文本长度
			iSize = iSize + strMsg.length() + strMsgB.length();
			strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = strMsgB + strMsg;
			outputStream.write(strMsg.getBytes("UTF-8"), 0, strMsg
					.getBytes("UTF-8").length);
			outputStream.flush();
			String strMsg1 = "";
			
			ArrayList<Byte> tmparrArrayList=new ArrayList<Byte>();
			while (true) {
				// A new zeroed buffer is allocated for each read. Any bytes the read did not fill
				// stay zero.
				byte[] packet = new byte[_maxPacket];
				if (inputStream.read(packet, 0, packet.length) < 0) {
					throw new EOFException("网关已断开连接！");
				}
				// Zero bytes are skipped when collecting. This removes the unfilled tail of each
				// 65536-byte buffer but keeps every received nonzero byte.
				for(int i=0;i<packet.length;i++){
					if(packet[i]!=0){
						tmparrArrayList.add(packet[i]);
					}
				}
				// This per-chunk string only serves to detect the end marker. The text that is
				// parsed is rebuilt from the collected bytes below.
				strMsg1 += new String(packet, "UTF-8").trim();
				if (strMsg1.indexOf(strFGF + strEnd) < 0) {
					continue;
				}
				break;
			}

			// The collected bytes are copied out so the reply is decoded once, as a whole. This
			// gives the same text no matter where chunk boundaries fall.
			byte[] tmpby=new byte[tmparrArrayList.size()];
			for(int i=0;i<tmparrArrayList.size();i++){
				tmpby[i]=tmparrArrayList.get(i);
			}
			strMsg1=new String(tmpby,"UTF-8").trim();
			tmparrArrayList.clear();
			// 解析出数
			strMsg1 = strMsg1.trim();
			// 剪切首尾
			strMsg1 = strMsg1.substring(strMsg1.indexOf(strHome));
			strMsg1 = strMsg1
					.substring(0, strMsg1.indexOf(strEnd) + strEnd.length());
			
			int iSize2 = strMsg1.trim().length();
			String[] strMsgs = LYSplit(strMsg1, strFGF);

			do {
				if (!(strMsgs[0].equals(strHome))) {
					// Each failed check sends a negative acknowledgement and leaves dtReturn null.
					// The success branch sends no acknowledgement here.
					saveRPT(false);
					break;
				}

				String strSize2 = strMsgs[1];

				if ((Integer.parseInt(strSize2) - 100000000) != iSize2) {
					saveRPT(false);
					break;
				}

				if (!strMsgs[2].equals(guid)) {
					saveRPT(false);
					break;
				}

				// The report payload is field 3. An empty payload yields an empty array, not null.
				dtReturn = StrToRptItem(strMsgs[3]);
			} while (false);

		}
		return dtReturn;
	}

	/**
	 * 保存状态报告
	 * 
	 * @param Flag 客户端验证结果，成功为True
	 */
	public void saveRPT(Boolean Flag) throws UnsupportedEncodingException, IOException {
			// This uses outputStream without checking socket, so it may run only after a
			// successful Connect. It sends LYCODE0006 with True or False and returns nothing.
			String guid = UUID.randomUUID().toString().replaceAll("-", "");
			String strMsg = "";
			
			int iSize = 100000000; // 以一亿为基数整合长度
			String strFlag = "";
			if (Flag) {
				strFlag = "True";
			} else {
				strFlag = "False";
			}
			String strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = "LYCODE0006" + strFGF + guid + strFGF + strFlag + strFGF
					+ strEnd;

			// 计算纯文本长度
			iSize = iSize + strMsg.length() + strMsgB.length();
			strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = strMsgB + strMsg;
			outputStream.write(strMsg.getBytes("UTF-8"), 0, strMsg
					.getBytes("UTF-8").length);
			outputStream.flush();
			String strMsg1 = "";
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (true) {
				byte[] packet = new byte[50];
				int iRead = inputStream.read(packet, 0, packet.length);
				if (iRead < 0) {
					throw new EOFException("网关已断开连接！");
				}
				bytes.write(packet, 0, iRead);
				strMsg1 = bytes.toString("UTF-8");
				if (strMsg1.indexOf(strFGF + strEnd) < 0) {
					continue;
				}
				break;
			}

			// 解析出数
			strMsg1 = strMsg1.trim();
			// 剪切首尾
			strMsg1 = strMsg1.substring(strMsg1.indexOf(strHome));
			strMsg1 = strMsg1
					.substring(0, strMsg1.indexOf(strEnd) + strEnd.length());
			int iSize2 = strMsg1.length();
			String[] strMsgs = LYSplit(strMsg1, strFGF);

			// The reply is checked the same way as the other replies, but the outcome is thrown
			// away. A bad reply ends the method quietly, and only I/O errors or a malformed header
			// reach the caller.
			do {
				if (!(strMsgs[0].equals(strHome))) {
					break;
				}

				String strSize2 = strMsgs[1];

				if ((Integer.parseInt(strSize2) - 100000000) != iSize2) {
					break;
				}

				if (!strMsgs[2].equals(guid)) {
					break;
				}

			} while (false);
	}

	private RPTItem[] StrToRptItem(String strMsg) {
		ArrayList<RPTItem> rptList = new ArrayList<RPTItem>();
		// An empty payload means no reports, so no split is attempted.
		if (!strMsg.equals("")) {
			// 先剪成行
			String[] strRows = LYSplit(strMsg, strRFGF);
			for (int i = 0; i < strRows.length; i++) {
				// 剪成列
				String[] strCols = LYSplit(strRows[i], strCFGF);
				RPTItem rptItemtmp = new RPTItem();
				// Each report row has five columns in fixed order: request number, mobile, report
				// code, description and report time.
				rptItemtmp.setrepsn(strCols[0]);
				rptItemtmp.setmobile(strCols[1]);
				rptItemtmp.setrptcode(strCols[2]);
				rptItemtmp.setrptdesc(strCols[3]);
				rptItemtmp.setrpttime(strCols[4]);
				rptList.add(rptItemtmp);
			}
		}
		return rptList.toArray(new RPTItem[] {});
	}

	/**
	 * 接收回复（上行）
	 *
	 * @return 上行信息，未连接或校验失败时返回null
	 */
	public MOItem[] receiveMO() throws UnsupportedEncodingException, IOException {
		MOItem[] dtReturn = null;
		if (socket != null) {
			String guid = UUID.randomUUID().toString().replaceAll("-", "");
			SimpleDateFormat tempDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String strClientTime = tempDate.format(new Date());
			String strMsg = "";
			int iSize = 100000000; // 以一亿为基数整合长度
			String strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = "LYCODE0007" + strFGF + guid + strFGF + strClientTime
					+ strFGF + strEnd;

			// 计算纯文本长度
			iSize = iSize + strMsg.length() + strMsgB.length();
			strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = strMsgB + strMsg;
			outputStream.write(strMsg.getBytes("UTF-8"), 0, strMsg
					.getBytes("UTF-8").length);
			outputStream.flush();
			String strMsg1 = "";
			
			ArrayList<Byte> tmparrArrayList=new ArrayList<Byte>();
			while (true) {
				byte[] packet = new byte[_maxPacket];
				if (inputStream.read(packet, 0, packet.length) < 0) {
					throw new EOFException("网关已断开连接！");
				}
				for(int i=0;i<packet.length;i++){
					if(packet[i]!=0){
						tmparrArrayList.add(packet[i]);
					}
				}
				strMsg1 += new String(packet, "UTF-8").trim();
				if (strMsg1.indexOf(strFGF + strEnd) < 0) {
					continue;
				}
				break;
			}

			byte[] tmpby=new byte[tmparrArrayList.size()];
			for(int i=0;i<tmparrArrayList.size();i++){
				tmpby[i]=tmparrArrayList.get(i);
			}
			strMsg1=new String(tmpby,"UTF-8").trim();
			tmparrArrayList.clear();
			
			// 解析出数
			strMsg1 = strMsg1.trim();
			// 剪切首尾
			strMsg1 = strMsg1.substring(strMsg1.indexOf(strHome));
			strMsg1 = strMsg1
					.substring(0, strMsg1.indexOf(strEnd) + strEnd.length());
			int iSize2 = strMsg1.length();
			String[] strMsgs = LYSplit(strMsg1, strFGF);

			do {
				if (!(strMsgs[0].equals(strHome))) {
					// As in receiveRPT, any failed check sends a negative acknowledgement through
					// saveMO and returns null.
					saveMO(false);
					break;
				}

				String strSize2 = strMsgs[1];

				if ((Integer.parseInt(strSize2) - 100000000) != iSize2) {
					saveMO(false);
					break;
				}

				if (!strMsgs[2].equals(guid)) {
					saveMO(false);
					break;
				}

				dtReturn = StrToMOItem(strMsgs[3]);
			} while (false);
		}
		return dtReturn;
	}

	/**
	 * 保存上行信息
	 *
	 * @param Flag 客户端验证结果，成功为True
	 */
	public void saveMO(Boolean Flag) throws IOException {
			// The LYCODE0008 acknowledgement for replies. It behaves like saveRPT, including the
			// need for an open connection and the discarded reply check.
			String guid = UUID.randomUUID().toString().replaceAll("-", "");
			String strMsg = "";
			int iSize = 100000000; // 以一亿为基数整合长度
			String strFlag = "";
			if (Flag) {
				strFlag = "True";
			} else {
				strFlag = "False";
			}
			String strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = "LYCODE0008" + strFGF + guid + strFGF + strFlag + strFGF
					+ strEnd;

			// 计算纯文本长度
			iSize = iSize + strMsg.length() + strMsgB.length();
			strMsgB = strHome + strFGF + String.valueOf(iSize) + strFGF;
			strMsg = strMsgB + strMsg;
			outputStream.write(strMsg.getBytes("UTF-8"), 0, strMsg
					.getBytes("UTF-8").length);
			outputStream.flush();
			String strMsg1 = "";
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (true) {
				byte[] packet = new byte[50];
				int iRead = inputStream.read(packet, 0, packet.length);
				if (iRead < 0) {
					throw new EOFException("网关已断开连接！");
				}
				bytes.write(packet, 0, iRead);
				strMsg1 = bytes.toString("UTF-8");
				if (strMsg1.indexOf(strFGF + strEnd) < 0) {
					continue;
				}
				break;
			}

			// 解析出数
			strMsg1 = strMsg1.trim();
			// 剪切首尾
			strMsg1 = strMsg1.substring(strMsg1.indexOf(strHome));
			strMsg1 = strMsg1
					.substring(0, strMsg1.indexOf(strEnd) + strEnd.length());
			int iSize2 = strMsg1.length();
			String[] strMsgs = LYSplit(strMsg1, strFGF);

			do {
				if (!(strMsgs[0].equals(strHome))) {
					break;
				}

				String strSize2 = strMsgs[1];

				if ((Integer.parseInt(strSize2) - 100000000) != iSize2) {
					break;
				}

				if (!strMsgs[2].equals(guid)) {
					break;
				}

			} while (false);
	}

	private MOItem[] StrToMOItem(String strMsg) {
		ArrayList<MOItem> moList = new ArrayList<MOItem>();
		if (!strMsg.equals("")) {
			// 先剪成行
			String[] strRows = LYSplit(strMsg, strRFGF);
			for (int i = 0; i < strRows.length; i++) {
				// 剪成列
				String[] strCols = LYSplit(strRows[i], strCFGF);
				MOItem moItemtmp = new MOItem();
				moItemtmp.setrepsn(strCols[0]);
				moItemtmp.setmobile(strCols[1]);
				moItemtmp.setcontent(strCols[2]);
				// Reply rows have four columns: request number, mobile, content and time.
				moItemtmp.setmotime(strCols[3]);
				moList.add(moItemtmp);
			}
		}
		return moList.toArray(new MOItem[] {});
	}

	private String[] LYSplit(String strs,String strFG){
		// String.split drops trailing empty strings. A frame that ends in separators therefore
		// yields fewer fields than it has separators.
		return strs.split(strFG);
	}
	/**
	 * 检测数组元素是否重复
	 * @param list
	 * @return 无重复返回true
	 */
	private boolean CheckArry(String[] list) {
		boolean returnbool = true;
		// An exchange sort puts the array into descending order, so any duplicates end up next to
		// each other. An example: ["139","138","139"] becomes ["139","139","138"].
		for (int i = 0; i < list.length; i++) {
			for (int j = i; j < list.length; j++) {

				if (list[i].compareTo(list[j]) < 0) {
					String temp = list[i];
					list[i] = list[j];
					list[j] = temp;
				}
			}
		}

		// Each element is compared with its neighbour, and the first equal pair returns false. An
		// empty array is never passed here, because split always returns at least one element.
		String tmp = list[0];
		for (int i = 1; i < list.length; i++) {
			if (tmp.equals(list[i])) {
				returnbool = false;
				break;
			} else {
				tmp = list[i];
			}
		}

		return returnbool;
	}
	
	/**
	 * 把字符串数组拼接成字符串，并用分隔符分隔
	 * @param array 字符串数组
	 * @param fgf 分隔符
	 * @return 返回拼接后的字符串
	 */
	private String ArraytoString(String[] array,String fgf){
		String strReturn = "";
		
		for (String string : array) {
			// The first element starts the result, and each later one is prefixed with fgf. An
			// example: ["a","b"] with "," gives "a,b".
			if (strReturn == "") {
				strReturn = string;
			} else {
				strReturn += fgf + string;
			}
		}
		return strReturn;
	}
	
}
