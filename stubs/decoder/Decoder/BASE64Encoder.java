/*
 * Stand-in for the Decoder.BASE64Encoder library class (not served by any registry):
 * hands on to java.util.Base64 in MIME style.
 */
package Decoder;

public class BASE64Encoder {
	public String encode(byte[] src) {
		return java.util.Base64.getMimeEncoder().encodeToString(src);
	}
}
