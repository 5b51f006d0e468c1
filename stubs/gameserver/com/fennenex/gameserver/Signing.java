package com.fennenex.gameserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.function.Function;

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
		return chorizo(key).apply(plain);
	}

	/** encriptar_chorizo with one key, for many texts. */
	static Function<String, String> chorizo(String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return plain -> hex(mac.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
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
		char[] text = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			text[2 * i] = Character.forDigit((bytes[i] >> 4) & 15, 16);
			text[2 * i + 1] = Character.forDigit(bytes[i] & 15, 16);
		}
		return new String(text);
	}
}
