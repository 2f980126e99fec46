/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.OverlayOptions: makes the overlay it describes.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
