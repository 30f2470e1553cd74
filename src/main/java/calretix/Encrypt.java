package calretix;

public class Encrypt {

	/**
	 * 加密登录密码，每个字符按固定规则换成四位十六进制字符，明文不上网络，结果不含分隔符
	 * @param strPwd 明文密码
	 * @return 加密后的密码
	 */
	public static String EncryptCharToSelf(String strPwd) {
		String strReturn = "";
		for (int i = 0; i < strPwd.length(); i++) {
			// XOR with a 16-bit mask keeps each value within 16 bits, so every char gives exactly
			// four digits.
			strReturn += String.format("%04X", strPwd.charAt(i) ^ 0x5A5A);
		}
		return strReturn;
	}
}
