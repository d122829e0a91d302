/*
 * Partial HttpRequest.IRequestListener that shows a modal progress dialog while a request runs and
 * toasts a message when it fails, leaving OnResponse to subclasses. HttpRequest calls OnPreExcute
 * to show the dialog and follows every result with OnPostExcute, which dismisses it.
 */
package com.talberel.service.common;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;

import org.json.JSONException;

/**
 * 封装活动中的请求操作
 */
public abstract class ProgressRequestAdaper<T> implements
		HttpRequest.IRequestListener<T> {

	protected MaterialDialog mMaterialDialog;
	private Activity mActivity;

	public ProgressRequestAdaper(Activity activity) {
		super();
		this.mActivity = activity;
		mMaterialDialog = new MaterialDialog.Builder(mActivity)
				.content(R.string.loadding).cancelable(false)
				.theme(Theme.LIGHT).progress(true, 0).build();
	}

	/**
	 * Unlike the first constructor, this one shows resId as the text and does not call
	 * cancelable(false).
	 */
	public ProgressRequestAdaper(Activity activity, int resId) {
		super();
		this.mActivity = activity;
		mMaterialDialog = new MaterialDialog.Builder(mActivity)
				.content(resId).theme(Theme.LIGHT).progress(true, 0).build();
	}

	@Override
	public void OnPreExcute() {
		mMaterialDialog.show();
	}

	@Override
	public void OnPostExcute() {
		mMaterialDialog.dismiss();
	}

	@Override
	public void OnErrorResponse(VolleyError error) {
		// A failed parse in HttpRequest comes as a ParseError with the JSONException as its
		// cause. A null error shows no toast.
		if (error != null) {
			Throwable throwable = error.getCause();
			if (throwable != null && throwable instanceof JSONException) {
				Toast.makeText(mActivity, R.string.cate_data_exception,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mActivity, R.string.cate_httperror,
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
