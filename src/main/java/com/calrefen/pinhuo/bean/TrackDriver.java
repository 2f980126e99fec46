/*
 * Declares no fields of its own; it stores exactly what DriverInfo declares.
 */
package com.calrefen.pinhuo.bean;

/**
 * 发起跟踪的司机（司机发起的跟踪），以 trackno 为键。
 */
public class TrackDriver extends DriverInfo {
	private static final long serialVersionUID = 1L;
}
