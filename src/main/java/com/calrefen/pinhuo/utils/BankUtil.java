/*
 * Looks up a bank's display name by its code through ZoneUtil.find over the bank string array; an
 * unknown or null code gives an empty string.
 */
package com.calrefen.pinhuo.utils;

import android.content.Context;

import com.calrefen.pinhuo.R;

/**
 * 银行代码转银行名，表在 R.array.bank（每项“代码 名称”，与选银行页同表）
 */
public class BankUtil {

	/** 找不到时返回空串 */
	public static String getName(Context context, String bankCode) {
		return ZoneUtil.find(context.getResources().getStringArray(R.array.bank), bankCode);
	}
}
