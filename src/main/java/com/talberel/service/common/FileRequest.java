/*
 * Posts form fields to one URL with android-async-http and passes the request's lifecycle to an
 * IFileRequestListener. A caller builds it with a context and URL, adds fields with addParameter,
 * sets a listener and calls excute. The handler from getResponseHandler then posts the start,
 * success, failure and finish callbacks onto the main thread through mHandler. The static
 * getFileParameter separately shrinks an image file and returns it as Base64 PNG text.
 */
package com.talberel.service.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.talberel.service.utils.Base64;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 文件上传
 */
public class FileRequest {

	private RequestParams mParams = new RequestParams();
	private String mUrl;
	private Context mContext;
	private IFileRequestListener mIFileRequestListener;
	/**
	 * Bound to the main looper in the constructor, so each callback posted through it runs on the
	 * UI thread, whatever thread the response arrives on.
	 */
	private Handler mHandler;

	private static int mWidth = 512;
	private static int mHeight = 512;

	public FileRequest(Context context, String url) {
		super();
		this.mContext = context;
		this.mUrl = url;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void addParameter(String key, String filepath) {
		mParams.add(key, filepath);
	}

	/**
	 * Decodes the image downsampled, re-encodes it as PNG in memory, frees the bitmap and
	 * Base64-encodes the bytes. Any exception gives an empty string instead of a throw. That
	 * includes the null bitmap decodeFile returns for an unreadable file, which fails at compress.
	 */
	public static String getFileParameter(String filepath) {
		String base64 = "";
		try {
			Bitmap data = compressImageFromFile(filepath);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			data.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.close();
			data.recycle();
			byte[] array = outputStream.toByteArray();
			base64 = Base64.encode(array);
		} catch (Exception e) {
		}
		return base64;
	}

	public void setFileRequestListener(IFileRequestListener iFileRequestListener) {
		this.mIFileRequestListener = iFileRequestListener;
	}

	/**
	 * Returns null if post throws, and the exception is dropped, so no listener callback reports
	 * that failure.
	 */
	private RequestHandle excuteimpl() {
		RequestHandle handle = null;
		try {
			handle = asyncHttpClient.post(mContext, mUrl, mParams, getResponseHandler());

		} catch (Exception e) {
		}
		return handle;
	}

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		};
	};

	public interface IFileRequestListener {
		public void OnPreExcute();

		public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody);

		public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error);

		public void onProgress(long bytesWritten, long totalSize);

		public void OnPostExcute();
	}

	/**
	 * Returns instance of {@link AsyncHttpResponseHandler} that forwards the
	 * callbacks to the {@link IFileRequestListener}
	 * */
	public ResponseHandlerInterface getResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				mHandler.post(new Runnable() {
					public void run() {
						if (mIFileRequestListener != null) {
							mIFileRequestListener.OnPreExcute();
						}
					}
				});
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// Unlike the other callbacks this one is not posted through mHandler, so the
				// listener's onProgress runs on whichever thread the library delivers progress on.
				super.onProgress(bytesWritten, totalSize);
				if (mIFileRequestListener != null) {
					mIFileRequestListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
				mHandler.post(new Runnable() {
					public void run() {
						if (mIFileRequestListener != null) {
							mIFileRequestListener.onSuccess(statusCode, headers, responseBody);
						}
					}
				});
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
				mHandler.post(new Runnable() {
					public void run() {
						if (mIFileRequestListener != null) {
							mIFileRequestListener.onFailure(statusCode, headers, responseBody, error);
						}
					}
				});
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mHandler.post(new Runnable() {
					public void run() {
						if (mIFileRequestListener != null) {
							mIFileRequestListener.OnPostExcute();
						}
					}
				});

			}
		};
	}

	/**
	 * Reads only the bounds first, then decodes with an integer sample size taken from the longer
	 * side over 512. Example: 2048x1024 takes the first branch, so be = 2048 / 512 = 4. 1000x3000
	 * takes the second, so be = (int)(3000 / 512) = 5. 400x300 exceeds neither bound and keeps be
	 * = 1.
	 */
	private static Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = mHeight;// 设置高度为512f
		float ww = mWidth;// 设置宽度为512f
		int be = 1;
		// A square image takes the first branch, so it is sampled down like a wide one.
		if (w >= h && w > ww) {
			// The division is in float and truncated by the cast, so a 1000-pixel width gives be =
			// 1 and the image is decoded at full size.
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	public void excute() {
		excuteimpl();
	}

	public void onCancelButtonPressed() {
		// Cancels every request this client started with mContext; true lets requests already
		// running be interrupted.
		asyncHttpClient.cancelRequests(mContext, true);
	}
}
