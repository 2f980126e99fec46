/*
 * Provides MD5 and SHA-1 hex digests, Base64 conversion, and RSA encryption with PKCS#1 v1.5
 * padding for text of any length. rsaEncrypt parses a Base64 public key, encodes the text as
 * UTF-8, splits it into chunks that each fit one RSA block, encrypts each chunk and Base64-encodes
 * the joined blocks. rsaDecrypt reverses this with a Base64 private key, cutting the ciphertext
 * into modulus-sized blocks. Both parse keys through RSAKey, which itself uses base64Encode and
 * base64Decode, and both catch every exception and return null.
 */
package com.calrefen.pinhuo.security;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import com.calrefen.pinhuo.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Cryptography {
	
	/**
	 * PKCS#1 v1.5 padding takes at least 11 bytes of each block, so the plaintext per block is the
	 * modulus size in bytes minus this.
	 */
	private final static int RSA_PKCS1_PADDING_LENGTH = 11;
	
	/**
	 * @Description: RSA密钥模长（字节）
	 */
	private static int rsaModulusBytes(java.security.Key key) {
		// Casts to the JDK RSAKey interface, not to this package's RSAKey class, and rounds bits
		// up to whole bytes: a 2048-bit modulus gives (2048+7)/8 = 256. A non-RSA key throws
		// ClassCastException, which the callers' catch-all turns into null.
		return (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8;
	}
	
	/**
	 * @Description: MD5摘要，返回十六进制字符串，失败时返回空串
	 */
	public final static String md5(String src) {
		MessageDigest md;
		String result = "";
		try {
			md = MessageDigest.getInstance("md5");
			// src is encoded in the platform default charset, and a null src throws
			// NullPointerException out of this method because only NoSuchAlgorithmException is
			// caught.
			result = StringUtil.toHexString(md.digest(src.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @Description: SHA-1摘要，返回十六进制字符串，失败时返回空串
	 */
	public final static String sha1(String src) {
		MessageDigest md;
		String result = "";
		try {
			md = MessageDigest.getInstance("sha-1");
			// Follows the same steps as md5; only the algorithm name differs.
			result = StringUtil.toHexString(md.digest(src.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @Description: BASE64编码
	 */
	public static String base64Encode(byte[] src) {
		return new BASE64Encoder().encode(src);
	}
	
	/**
	 * @Description: BASE64解码
	 */
	public static byte[] base64Decode(String src) throws IOException {
		return (new BASE64Decoder()).decodeBuffer(src);
	}
	
	/**
	 * @Description: RSA加密，失败时返回null
	 */
	public static String rsaEncrypt(String strKey, String plainText) {
		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			java.security.PublicKey publicKey = RSAKey.getPublicKey(strKey);
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
			// With a 2048-bit key this gives 256 - 11 = 245 plaintext bytes per block.
			int maxEncryptLength = rsaModulusBytes(publicKey) - RSA_PKCS1_PADDING_LENGTH;
			
			// UTF-8 here must match the charset rsaDecrypt uses to rebuild the string.
			byte[] srcBytes = plainText.getBytes("utf-8");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 分段加密
			int inputLen = srcBytes.length;
	        int offLen = 0; // 偏移量
	        int i = 0;      // 分段
	        
            // For example, a 2048-bit key and 600 input bytes give blocks of 245, 245 and 110
            // bytes, each producing 256 bytes of ciphertext, 768 in all. Empty input skips the
            // loop and returns the Base64 of zero bytes.
            while (inputLen - offLen > 0) {
            	int encryptLen = inputLen - offLen > maxEncryptLength ? maxEncryptLength : inputLen - offLen;
	            // doFinal returns the cipher to its initialized state, so the same instance can
	            // encrypt the next block without another init.
	            byte[] tempByte = cipher.doFinal(srcBytes, offLen, encryptLen);
	            baos.write(tempByte);
	            i++;
	            // The offset is rebuilt from the block count; this equals a running sum because
	            // every block except the last is full size.
	            offLen = i * maxEncryptLength; // 偏移量往前移
			}
            String result = base64Encode(baos.toByteArray());
            baos.close();
        	
			return result;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * @Description: RSA解密，失败时返回null
	 */
	public static String rsaDecrypt(String strKey, String cryptogram) {
		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			java.security.PrivateKey privateKey = RSAKey.getPrivateKey(strKey);
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, privateKey);
			// Nothing is subtracted for padding because each ciphertext block is exactly the
			// modulus length, for example 256 bytes with a 2048-bit key.
			int maxDecryptLength = rsaModulusBytes(privateKey);
			
			// The decoded bytes are expected to be the joined blocks from rsaEncrypt, so 768 bytes
			// split into three 256-byte blocks.
			byte[] srcBytes = base64Decode(cryptogram);
			
			// 分段解密
			int inputLen = srcBytes.length;
	        int offLen = 0; // 偏移量
	        int i = 0;      // 分段
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        
	        while (inputLen - offLen > 0) {
	        	int decryptLen = inputLen - offLen > maxDecryptLength ? maxDecryptLength: inputLen - offLen;
	            byte[] tempByte = cipher.doFinal(srcBytes, offLen, decryptLen);
	            baos.write(tempByte);
	            i ++;
	            offLen = i * maxDecryptLength;
	        }
	        // Bytes are decoded only after all blocks are joined, so a UTF-8 character that was
	        // split across two encryption blocks comes back whole.
	        String result = new String(baos.toByteArray(), "utf-8");
	        baos.close();
	        
			return result;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Runs a round trip with fixed key strings, decrypts a fixed ciphertext, and then round-trips
	 * a long text whose UTF-8 form spans several 245-byte blocks under a freshly generated key
	 * pair. If a private key does not match or cannot be parsed, rsaDecrypt prints a stack trace
	 * and the printed result is null.
	 */
	public static void main(String[] args) throws NoSuchAlgorithmException 
	{
		String pk = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIfEJd6CZMv1DC4UwWaOFieCDOteQeVQsKN+px\nxITh93aiJgzq4qL5zphwCYyllVP4s3pXxO6qxAR3cjd3nSohm3CcK1q9U+hYV0WSaDSGJwZliUzM\nfmgrZepnD2f3Cdl27KerU4BKAnbtJ9S+U8KsZKqNFhcyAIOSf77gYifvYwIDAQAB";
		String privateK = "YOUR_RSA_PRIVATE_KEY";
		String testCrypt = Cryptography.rsaEncrypt(pk, "test");
		String testText = rsaDecrypt(privateK, testCrypt);
		System.out.println("encryptedText:" + testCrypt);
		System.out.println("decryptedText:" + testText);
		String t1 = "foK+sv1snPcof2AZP0ySP3eLCUX5vGpPBhxLnBN69qk3Z1oF+LpiyAVp9JfgcNOKVe/9d/f5YgOn\nWQQ5VZgyW7pbTDJC+uUyEfCDTWZWfZFVpOJXm6rRRtOVQrrG5WiX+Jl7W0GcZWtFSSJir203D34z\nMwofI+ra4K0rWgmAeJs=";
		String text2 = rsaDecrypt("YOUR_SECOND_RSA_PRIVATE_KEY", t1);
		System.out.println("t2:"+text2);
		
		RSAKey key = new RSAKey();
		String text = "Aorus X3 配备了一块 13.3 英寸的 IGZO 屏幕，分辨率高达 2560×1440像素。Aorus X Plus 游戏笔记本的实际重量仅为 4.1 磅，也就是 1.8kg，具体尺寸为 330 x 264 x 23 mm，内置的屏幕大小为 13.9 英寸，分辨率可选 2560 x 1440 像素或 3200 x 1800 像素。Aorus X3 和 Aorus X Plus 游戏笔记本都搭载了 Intel Core i7-4710HQ 处理器，集成 HD 4600 核显，并配备性能强劲的独立移动显卡 NVIDIA GeForce GTX 870M，显存容量高达 6GB。毫无疑问，高性能的显卡和高分辨率的显示屏是两块笔记本的最大亮点，并且该显卡还支持输出到 4K 分辨率的外接显示器。两款笔记本都标配 8GB 容量的运行内存，最高可选 16GB，提供有两个硬盘储存插槽，最高可选的 SSD 固态硬盘容量为 512GB。另外，笔记本身上还设有 2 个 USB 3.0 接口，2 个 USB 2.0 接口、HDMI 和 mini DisplayPort 输出接口、音频插孔、SD 读卡器，以及 1.5W 的立体声扬声器，支持 802.11ac 无线网络和蓝牙 3.0。Aorus X3 和 Aorus X Plus 游戏笔记本将从 2014 年第三季度开始正式出货，官方提供的出售价格为 2099 美元，约合人民币 13130 元左右。";
		String crypt = rsaEncrypt(key.getPublicKeyString(), text);
		String decrypt = rsaDecrypt(key.getPrivateKeyString(), crypt);
		System.out.println("text:" + text);
		System.out.println("encryptText:" + crypt);
		System.out.println("decryptText:" + decrypt);
		System.out.println(String.format("加密后是否一致:%s", String.valueOf(text.equalsIgnoreCase(decrypt))));
	}

}
