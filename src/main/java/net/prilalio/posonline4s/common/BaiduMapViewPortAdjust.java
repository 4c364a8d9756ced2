package net.prilalio.posonline4s.common;

/**
 * 百度地图视图位置调整
 */

public abstract class BaiduMapViewPortAdjust {
}
