/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the social platforms are not reached):
 * hands out one stand-in Platform per platform name.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	// 无配置、无网络，没有要初始化的
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform();
			platforms.put(name, platform);
		}
		return platform;
	}
}
