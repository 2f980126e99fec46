/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer (the SDK is not served):
 * there is no engine to start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
