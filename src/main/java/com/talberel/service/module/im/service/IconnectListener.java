/*
 * Callback contract told when a connection is made or lost.
 */
package com.talberel.service.module.im.service;

public interface IconnectListener {
	public void onConnect();

	public void onDisConnect();
}
