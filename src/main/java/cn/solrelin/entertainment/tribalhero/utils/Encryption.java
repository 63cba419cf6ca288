package cn.solrelin.entertainment.tribalhero.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/***********************************************************************
 * TODO:存储数据的加密和解密
 ***********************************************************************
 * Values are sealed with AES-GCM under a key made from the key string (the device UUID). The
 * saved text is Base64 of the random IV followed by the sealed bytes.
 */
public class Encryption {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int IV_LENGTH = 12;
	private static Encryption instance;
	private final SecureRandom random = new SecureRandom();

	public static synchronized Encryption getInstance() {
		if (instance == null) {
			instance = new Encryption();
		}
		return instance;
	}

	public String encrypt(String key, String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(value.getBytes(UTF8));
			byte[] out = new byte[IV_LENGTH + sealed.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null for text that another key sealed, that was damaged, or that is no Base64.
	 */
	public String decrypt(String key, String value) {
		try {
			byte[] in = Base64.decode(value, Base64.NO_WRAP);
			if (in.length <= IV_LENGTH) {
				return null;
			}
			byte[] iv = new byte[IV_LENGTH];
			System.arraycopy(in, 0, iv, 0, IV_LENGTH);
			byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, UTF8);
		} catch (GeneralSecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
