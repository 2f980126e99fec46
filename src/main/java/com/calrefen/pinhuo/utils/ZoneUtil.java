/*
 * Looks up region names by code in a resource array whose entries hold a code and a name split at
 * the first space; find is shared with BankUtil.
 */
package com.calrefen.pinhuo.utils;

import android.content.Context;

import com.calrefen.pinhuo.R;

/**
 * 地区代码（regionid）转地区名，表在 R.array.zone（每项“代码 名称”）
 */
public class ZoneUtil {

	/** 找不到时返回空串 */
	public static String getName(Context context, String regionid) {
		return find(context.getResources().getStringArray(R.array.zone), regionid);
	}

	/** 在“代码 名称”表里按代码找名称 */
	static String find(String[] table, String code) {
		if (code != null) {
			for (String item : table) {
				int i = item.indexOf(' ');
				if (item.substring(0, i).equals(code)) {
					return item.substring(i + 1);
				}
			}
		}
		return "";
	}
}
