/*
 * Stand-in for the vendor's signing library (com.unicom.smspurchase), which no
 * registry serves. A signature is the lower-case hex MD5 of the content joined
 * with one channel key; the check recomputes it and compares.
 */
package com.unicom.smspurchase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PurSecurityIF {

	private static final String CHANNEL_KEY = "woopen-channel-key";

	public static String getSignByChannel(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((content + CHANNEL_KEY).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean getSignMd5Check(String content, String sign) {
		return getSignByChannel(content).equals(sign);
	}
}
