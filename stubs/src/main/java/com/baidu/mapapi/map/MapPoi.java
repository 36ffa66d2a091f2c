/* Stand-in for Baidu Map's com.baidu.mapapi.map.MapPoi: a tapped map label (the stand-in map has none to tap). */
package com.baidu.mapapi.map;

public class MapPoi {
}
