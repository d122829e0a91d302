/*
 * Static helpers for long and short toasts and for building a progress dialog.
 */
package com.talberel.service.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 消息提示管理
 *
 */
public class ToastHelper {

	/**
	 * 长时间提示
	 * 
	 * @param context
	 * @param pMsg
	 */
	public static void showLongToast(Context context, int pMsg) {
		Toast.makeText(context, pMsg, Toast.LENGTH_LONG).show();
	}
	/**
	 * 短时间提示
	 * 
	 * @param pMsg
	 */
	public static void showShortToast(Context context,String pMsg) {
		Toast.makeText(context, pMsg, Toast.LENGTH_SHORT).show();
	}
	
	
	public static Dialog creatRequestDialog(Context context,String msg){
		ProgressDialog dialog = new ProgressDialog(context,AlertDialog.THEME_HOLO_LIGHT);
		// TYPE_SYSTEM_ALERT lets the dialog show above other windows even from a non-Activity
		// context; the app needs the system alert window permission for this.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(msg);
		// Returned without being shown; the caller must call show().
		return dialog;
	}
	

}
