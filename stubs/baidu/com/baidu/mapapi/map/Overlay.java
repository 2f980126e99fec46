/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Overlay: what BaiduMap.addOverlay returns.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
