package com.calrefen.pinhuo.bean;

/**
 * 车主信息。SjrzActivity 只持有它（从未赋值）并判断是否为空。
 */
public class CarUserInfo {
}
