package com.calrefen.pinhuo.bean;

/**
 * 车主信息。SjrzActivity 持有它（从未赋值）。
 */
public class CarUserInfo {
}
