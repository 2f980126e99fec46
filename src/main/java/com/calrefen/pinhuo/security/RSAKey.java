/*
 * Generates a 2048-bit RSA key pair on construction and keeps both key objects plus their Base64
 * forms. For RSA keys, getEncoded gives X.509 for the public key and PKCS#8 for the private key.
 * The static parsers read exactly those formats, so these strings can be passed to
 * Cryptography.rsaEncrypt and rsaDecrypt.
 */
package com.calrefen.pinhuo.security;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAKey {
	
	private PrivateKey privateKey;
	private PublicKey publicKey;
	private String publicKeyString;
	private String privateKeyString;
	
	public RSAKey() throws NoSuchAlgorithmException {
		KeyPairGenerator keyPairGen = 
			KeyPairGenerator.getInstance("RSA");
		// A 2048-bit modulus gives 256-byte ciphertext blocks and 245-byte plaintext chunks in
		// Cryptography.
		keyPairGen.initialize(2048); 
		KeyPair keyPair = keyPairGen.generateKeyPair();
		publicKey = keyPair.getPublic();
		privateKey = keyPair.getPrivate(); 
		
		// Both strings are computed once, so the getters return the same values on every call.
		publicKeyString = Cryptography.base64Encode(publicKey.getEncoded());
		privateKeyString = Cryptography.base64Encode(privateKey.getEncoded());
	}
	
	public String getPublicKeyString() {
		return publicKeyString;
	}
	
	public String getPrivateKeyString() {
		return privateKeyString;
	}
	
	public PublicKey getPublicKey() {
		return publicKey;
	}
	
	public PrivateKey getPrivateKey() {
		return privateKey;
	}
	
	/**
	 * @Description: 从字符串获取公钥对象
	 */
	public static PublicKey getPublicKey(String pubKeyStr) throws Exception {
		// Malformed Base64 or a non-X.509 encoding makes this method throw instead of returning
		// null.
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(Cryptography.base64Decode(pubKeyStr));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(pubKeySpec);
	}
	
	/**
	 * @Description: 从字符串获取私钥对象
	 */
	public static PrivateKey getPrivateKey(String privateKeyStr) throws Exception {
		PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(Cryptography.base64Decode(privateKeyStr));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePrivate(privateKeySpec);
	}

}
