package com.fennenex.gameserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the game server stand-in: request signing, a plain keyed hash that the app's
 * Functions.encriptar_chorizo and sha1Hash mirror.
 */
public final class Signing {

	private Signing() {
	}

	/** encriptar_chorizo: lowercase hex of HMAC-SHA256(key, plain). */
	public static String encriptarChorizo(String plain, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return hex(mac.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** sha1Hash: lowercase hex SHA-1 of the UTF-8 text. */
	public static String sha1Hash(String text) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) text.append(String.format("%02x", b));
		return text.toString();
	}
}
