/* Stand-in for the mobile payment plug-in's result checker (a payment service, not rebuilt here):
 * the sign is the SHA-256 of the result's content before "&sign=". */
package com.alipay.android.appDemo4;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResultChecker {
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String result;

	public ResultChecker(String result) {
		this.result = result;
	}

	public int checkSign() {
		int start = result.indexOf("result={") + "result={".length();
		String content = result.substring(start, result.lastIndexOf('}'));
		int signAt = content.indexOf("&sign=\"");
		if (signAt < 0 || !content.endsWith("\"")) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		String sign = content.substring(signAt + "&sign=\"".length(), content.length() - 1);
		return sign.equals(sign(content.substring(0, signAt))) ? RESULT_CHECK_SIGN_SUCCEED
				: RESULT_CHECK_SIGN_FAILED;
	}

	static String sign(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(content.getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
