/*
 * Stand-in for com.baidu.mapapi.map.MapPoi of the Baidu map SDK: a point of interest drawn by
 * the map. The stand-in draws none, so none is ever handed to onMapPoiClick.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
