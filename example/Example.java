/*
 * 示例：用户程序如何调用 LYClient
 * java -cp target/classes example/Example.java HOST PORT USER PASSWORD MOBILES TEXT
 */
import calretix.LYClient;
import calretix.MOItem;
import calretix.RPTItem;

public class Example {

	public static void main(String[] args) throws Exception {
		LYClient client = new LYClient();
		// Connect takes host, user, password, port, so args[0], args[2], args[3], args[1] reorder
		// the command line HOST PORT USER PASSWORD into that order.
		String result = client.Connect(args[0], args[2], args[3], args[1]);
		System.out.println("Connect: " + result);
		// Connect reports failure as a message string, not an exception, so any text but True ends
		// the run.
		if (!result.equals("True")) {
			return;
		}

		String repNO = client.GetRepsn();
		System.out.println("sendMT: " + client.sendMT(args[4], args[5], repNO));

		for (RPTItem rpt : client.receiveRPT()) {
			System.out.println("RPT: " + rpt.getrepsn() + " " + rpt.getmobile() + " " + rpt.getrptcode()
					+ " " + rpt.getrptdesc() + " " + rpt.getrpttime());
		}
		// True tells the gateway to drop the reports just fetched, so they are not handed out
		// again.
		client.saveRPT(true);

		for (MOItem mo : client.receiveMO()) {
			System.out.println("MO: " + mo.getrepsn() + " " + mo.getmobile() + " " + mo.getcontent()
					+ " " + mo.getmotime());
		}
		client.saveMO(true);

		client.Close();
	}
}
