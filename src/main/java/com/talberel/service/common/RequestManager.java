/*
 * Keeps one static Volley queue that init fills; addRequest tags each request so that cancelAll
 * can drop every request sharing that tag.
 */
package com.talberel.service.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue. ServiceApplication creates it at start.
 */
public class RequestManager {

	private static RequestQueue sRequestQueue;

	public static void init(Context context) {
		sRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Calling this before init throws NullPointerException, because the queue is still null.
	 */
	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		sRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		sRequestQueue.cancelAll(tag);
	}
}
