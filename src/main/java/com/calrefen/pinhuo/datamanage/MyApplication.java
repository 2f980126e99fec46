/*
 * Keeps the screen size and the user role as public static ints, each starting at 0.
 */
package com.calrefen.pinhuo.datamanage;

import android.app.Application;

/**
 * 应用级的变量操作
 */
public class MyApplication extends Application {
	public static int screenW = 0; // 屏幕宽度
	public static int screenH = 0; // 屏幕高度
	public static int typeUser = 0; // 用户角色
}
