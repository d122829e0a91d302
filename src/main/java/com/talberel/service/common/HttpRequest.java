/*
 * Wraps a Volley string or JSON request around a URL, a method, optional ApiParams and a tag, and
 * queues it through RequestManager. The execute methods call OnPreExcute at once on the caller's
 * thread. Volley then reports through the listeners built here, each of which calls OnResponse or
 * OnErrorResponse and then OnPostExcute. The tag handed to RequestManager is what cancelAll later
 * matches.
 */
package com.talberel.service.common;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装http请求方法
 *
 */
public class HttpRequest {
	
	private String mUrl;
	private String mTag;
	private int mMethod;
	private IRequestListener mResquetListener;
	private ApiParams mApiParams;
	
	public HttpRequest() {

	}

	/**
	 * Supplying params selects POST, while the two-argument constructor selects GET; setMethod can
	 * change either afterwards.
	 */
	public HttpRequest(String url, ApiParams apiParams,String tag) {
		super();
		this.mMethod = Request.Method.POST;
		this.mApiParams = apiParams;
		this.mUrl = url;
		this.mTag =tag;
	}


	public HttpRequest(String url,String tag) {
		super();
		this.mMethod = Request.Method.GET;
		this.mUrl = url;
		this.mTag =tag;
	}

	/**
	 * 设置请求的Method
	 * @param Method
	 */
	public void setMethod(int Method) {
		this.mMethod = Method;
	}
	
	
	/**
	 * 设置请求参数
	 * @param ApiParams
	 */
	public void setApiParams(ApiParams ApiParams) {
		this.mApiParams = ApiParams;
	}
	
	
	/**
	 * 设置请求监听
	 * @param listener
	 */
	public void setResquetListener(IRequestListener<?> listener) {
		this.mResquetListener = listener;
	}
	
	
	
	/**
	 * 请求执行方法
	 */
	public void excuteStringRquest() {
		
		if (mResquetListener!=null) {
			mResquetListener.OnPreExcute();
		}
		
		// GET is sent without a body; any other method is queued with the ApiParams as form fields.
		if(mMethod == Request.Method.GET){
			StringRequest stringRequest = new StringRequest(mMethod, mUrl,
					responseStringListener(), errorListener());
			RequestManager.addRequest(stringRequest, mTag);
		}else { 
			StringRequest stringRequest = new StringRequest(mMethod, mUrl,
					responseStringListener(), errorListener()) {
				@Override
				protected Map<String, String> getParams() {
					// ApiParams serves directly as the Map of form fields, so Volley encodes its
					// entries as the request body.
					return mApiParams;
				}
			};
			RequestManager.addRequest(stringRequest, mTag);
		}
	} 
	
	public void excuteJsonObjectRquest() {
		
		if (mResquetListener!=null) {
			mResquetListener.OnPreExcute();
		}
		
		// A GET sends a null JSON body; other methods copy the ApiParams entries into a JSONObject
		// and send that as the body.
		if(mMethod == Request.Method.GET){
			JsonObjectRequest request = new JsonObjectRequest(mMethod, mUrl, null,
					responseJSONObjectListener(), errorListener());
			RequestManager.addRequest(request, mTag);
		}else {  
			JSONObject obj = new JSONObject(mApiParams);
			JsonObjectRequest request = new JsonObjectRequest(mMethod, mUrl, obj,
					responseJSONObjectListener(), errorListener());
			RequestManager.addRequest(request, mTag);
		}
	}
	
	

	
	/**
	 * 请求成功回调
	 * @return
	 */
	private   Response.Listener<String> responseStringListener(){
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// With no listener the response is dropped and no callback runs, not even
				// OnPostExcute.
				if (mResquetListener != null) {
					try {
						mResquetListener.OnResponse(response);
					} catch (JSONException e) {	
						// A listener that fails to parse gets OnErrorResponse with a ParseError
						// that carries the exception, and OnPostExcute still follows.
						mResquetListener.OnErrorResponse(new ParseError(e));
					}
					mResquetListener.OnPostExcute();
				}
			}
		};
	}
	
	
	
	private   Response.Listener<JSONObject> responseJSONObjectListener(){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (mResquetListener != null) {
					try {
						mResquetListener.OnResponse(response);
					} catch (JSONException e) {
						mResquetListener.OnErrorResponse(new ParseError(e));
					}
					mResquetListener.OnPostExcute();
				}
			}
		};
	}
	
	
	/**
	 * 请求失败回调
	 * @return
	 */
	private Response.ErrorListener errorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path keeps the same order as the success path, OnErrorResponse then
				// OnPostExcute, so an adapter can report the error and then close its dialog.
				if (mResquetListener != null) {
					mResquetListener.OnErrorResponse(error);
					mResquetListener.OnPostExcute();
				}
			}
		};
	}
	
	
	

	
	
	
	/**
	 * Static, so no HttpRequest instance is needed; pass the same tag that was given to the
	 * constructor.
	 */
	public static void cancelAll(Object tag){
		RequestManager.cancelAll(tag);
	}
	
	
	/**
	 * 请求执行的监听
	 *
	 */
	public interface IRequestListener<T> {
		/**
		 * 请求之前调用
		 */
		public void OnPreExcute();
		/**
		 * 数据加载成功返回主线程调用
		 * @param response
		 */
		public void OnResponse(T response) throws JSONException;
		/**
		 * 请求结束执行
		 */
		public void OnPostExcute();
		

		/**
		 * 数据请求失败，对话框消失，错误提示
		 * @param error
		 */
		public void OnErrorResponse(VolleyError error);
	}

}
