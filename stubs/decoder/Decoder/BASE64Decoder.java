/*
 * Stand-in for the Decoder.BASE64Decoder library class (not served by any registry):
 * hands on to java.util.Base64 in MIME style, so line breaks in the input are skipped.
 */
package Decoder;

import java.io.IOException;

public class BASE64Decoder {
	public byte[] decodeBuffer(String src) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(src);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
