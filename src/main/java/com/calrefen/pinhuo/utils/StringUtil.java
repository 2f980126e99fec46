/*
 * Static input checks, each a full-string regular expression that is false for null, plus a
 * template formatter for grouping characters and a byte-to-hex encoder.
 */
package com.calrefen.pinhuo.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验与格式化
 */
public class StringUtil {

	/** 手机号：1开头的11位数字 */
	public static boolean isCellphone(String s) {
		// The second digit must be 3 to 9, so 12345678901 fails though it starts with 1.
		return s != null && Pattern.matches("^1[3-9]\\d{9}$", s);
	}

	/** 车牌号：一个汉字、一个字母，再5到6位字母或数字 */
	public static boolean isCarNumber(String s) {
		return s != null && Pattern.matches("^[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5,6}$", s);
	}

	/** 身份证号：15位数字，或17位数字加一位数字或X */
	public static boolean isIdCard(String s) {
		// Only length and digits are checked, not a checksum; the final X is accepted in either
		// case.
		return s != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", s);
	}

	/** 全是汉字 */
	public static boolean isChinese(String s) {
		return s != null && Pattern.matches("^[\\u4e00-\\u9fa5]+$", s);
	}

	/** 全是字母 */
	public static boolean isWord(String s) {
		return s != null && Pattern.matches("^[A-Za-z]+$", s);
	}

	/** 只有汉字和字母 */
	public static boolean isChineseOrEnglish(String s) {
		return s != null && Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z]+$", s);
	}

	/**
	 * 按模板分组，如 format("#### ", "123456") 得 "1234 56"：每个#放一个字符，其余照抄，模板用完从头再来
	 */
	public static String format(String pattern, String s) {
		StringBuilder sb = new StringBuilder();
		int p = 0;
		for (int i = 0; i < s.length();) {
			// p cycles through the pattern. Literal characters are copied without using input, so
			// output ends right after the last input character. For "#### " with "123456", the
			// output is 1, 2, 3, 4, a space, then 5, 6.
			char c = pattern.charAt(p);
			if (c == '#') {
				sb.append(s.charAt(i++));
			} else {
				sb.append(c);
			}
			p = (p + 1) % pattern.length();
		}
		return sb.toString();
	}

	/** 字节转小写十六进制 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xff maps negative bytes to 0–255, so each byte gives two digits, for
			// example -1 gives "ff".
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
}
