/*
 * Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK: the callback
 * that LocationClient reports each location fix to.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
