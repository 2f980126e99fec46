/*
 * Checks the Cryptography helpers: MD5 and SHA-1 of "abc" against their standard hex values,
 * Base64 encode then decode returning the same bytes, and RSA with a fresh RSAKey. The RSA test
 * uses text over 245 bytes, which is more than one 2048-bit block holds with PKCS#1 v1.5 padding.
 * It also checks that keys survive a round trip through their string forms. A string that is not a
 * key makes both RSA calls return null rather than throw.
 */
package com.calrefen.pinhuo.security;

import static org.junit.Assert.*;

import com.calrefen.pinhuo.AppTestRunner;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CryptographyTest {

	@Test
	public void digestsAreKnownHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Cryptography.md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Cryptography.sha1("abc"));
	}

	@Test
	public void base64RoundTrips() throws Exception {
		byte[] data = "货物跟踪 tracking 0123456789".repeat(5).getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(data, Cryptography.base64Decode(Cryptography.base64Encode(data)));
	}

	@Test
	public void rsaRoundTripsTextLongerThanOneBlock() throws Exception {
		RSAKey key = new RSAKey();
		String text = "同城拼货，货物跟踪终身免费。".repeat(20);
		assertTrue(text.getBytes(StandardCharsets.UTF_8).length > 245);
		String cipher = Cryptography.rsaEncrypt(key.getPublicKeyString(), text);
		assertEquals(text, Cryptography.rsaDecrypt(key.getPrivateKeyString(), cipher));
		assertEquals(key.getPublicKey(), RSAKey.getPublicKey(key.getPublicKeyString()));
		assertEquals(key.getPrivateKey(), RSAKey.getPrivateKey(key.getPrivateKeyString()));
		assertNull(Cryptography.rsaEncrypt("not a key", text));
		assertNull(Cryptography.rsaDecrypt("not a key", cipher));
	}
}
