/*
 * Starts or stops MapService from the STATE_MAP extra. A missing extra reads as 0, and any value
 * other than 3 or 4 is ignored.
 */
package com.calrefen.pinhuo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * GoodsTrack1Activity 广播 "com.calrefen.pinhuo.service.MapReceiver"：
 * STATE_MAP 为 3（有跟踪）时启动 MapService，为 4（没有跟踪）时停止它。
 */
public class MapReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra("STATE_MAP", 0);
		if (state == 3) {
			context.startService(new Intent(context, MapService.class));
		} else if (state == 4) {
			context.stopService(new Intent(context, MapService.class));
		}
	}
}
