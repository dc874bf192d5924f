/*
 * Turns property values into hex-encoded AES ciphertext and back. Both public methods build a
 * fresh cipher through the private helper, so a value round-trips only when encrypt and decrypt
 * get the same key1, key2 and ivSeed.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts property values: AES/CBC/PKCS5Padding, the key the SHA-256 of key1 then
 * key2, the IV the first 16 bytes of the SHA-256 of ivSeed; ciphertext is written as hex text.
 */
public class PropertyCipher {
	
	public static String encrypt(String value, byte[] key1, byte[] key2, String ivSeed) throws IOException {
		try {
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key1, key2, ivSeed);
			// PKCS5 pads the UTF-8 bytes up to a multiple of 16, so a 5-byte value gives 16 bytes,
			// or 32 hex characters.
			return HexUtil.toHexString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException("cannot encrypt property value", e);
		}
	}
	
	public static String decrypt(String value, byte[] key1, byte[] key2, String ivSeed) throws Exception {
		// Two hex characters make one byte; HexUtil.fromHexString rejects odd lengths with
		// HexFormatException.
		byte[] bin = new byte[value.length() / 2];
		HexUtil.fromHexString(value, bin);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key1, key2, ivSeed);
		// Failures here, including padding errors, reach the caller unwrapped, unlike in encrypt.
		return new String(cipher.doFinal(bin), StandardCharsets.UTF_8);
	}
	
	private static Cipher cipher(int mode, byte[] key1, byte[] key2, String ivSeed) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update(key1);
		// Hashing key2 after key1 gives 32 bytes, so AES runs with a 256-bit key.
		byte[] key = sha.digest(key2);
		// The IV is trimmed to 16 bytes, the AES block size. It depends only on ivSeed, so equal
		// values under equal seeds encrypt alike.
		byte[] iv = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(ivSeed.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
