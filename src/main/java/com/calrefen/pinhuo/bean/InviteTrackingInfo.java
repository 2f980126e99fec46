/*
 * Invite request body: inherits the title and car tree from MakeTrackingInfo and adds the trackid
 * identifying the track.
 */
package com.calrefen.pinhuo.bean;

/**
 * 邀请跟踪的请求（TrackServlet.actionInviteTrack 的 json）：
 * {trackid, cars:[{driverid, cargos:[{trackNo, contacts:[{mobileNumber, name}]}]}]}，
 * 即 MakeTrackingInfo 加上 trackid。
 */
public class InviteTrackingInfo extends MakeTrackingInfo {
	private String trackid;

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}
}
