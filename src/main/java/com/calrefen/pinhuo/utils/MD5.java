/*
 * Forwards to Cryptography.md5; the result is used to name cached image files.
 */
package com.calrefen.pinhuo.utils;

import com.calrefen.pinhuo.security.Cryptography;

/**
 * MD5摘要（缓存图片按 MD5(fileid) 命名），由 Cryptography.md5 计算
 */
public class MD5 {

	/** 小写十六进制的MD5 */
	public static String getMD5(String s) {
		return Cryptography.md5(s);
	}
}
