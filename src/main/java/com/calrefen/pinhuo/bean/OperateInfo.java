/*
 * Declares no fields, so everything it stores comes from DriverInfo.
 */
package com.calrefen.pinhuo.bean;

/**
 * 发起或分享跟踪的操作人（我发起的跟踪），以 trackno 为键。
 */
public class OperateInfo extends DriverInfo {
	private static final long serialVersionUID = 1L;
}
