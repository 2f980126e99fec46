/*
 * Turns a date into a coarse label of how long ago it was, comparing its distance from now against
 * minute, hour, day, month and year thresholds in order.
 */
package com.calrefen.pinhuo.utils;

import java.util.Date;

/**
 * 列表里的时间显示：离现在多久，如“刚刚”“5分钟前”“3小时前”“昨天”“4天前”“2个月前”“1年前”
 */
public class TimeUtil {

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	/** date 为 null 时返回空串 */
	public static String format(Date date) {
		if (date == null) {
			return "";
		}
		// A future date gives a negative delta and shows as "刚刚".
		long delta = new Date().getTime() - date.getTime();
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		}
		if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		}
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		if (delta < 30 * ONE_DAY) {
			return delta / ONE_DAY + "天前";
		}
		if (delta < 365 * ONE_DAY) {
			// Months are 30-day blocks, so 45 days gives 1个月前 and 364 days gives 12个月前.
			return delta / (30 * ONE_DAY) + "个月前";
		}
		return delta / (365 * ONE_DAY) + "年前";
	}
}
