/*
 * Checks a server for a newer app build, asks the user, downloads the package on a pool thread and
 * opens the system installer only if the archive's package name and signatures match the running
 * app. requestData posts the app name and type; on status 1 with a higher vercode it shows
 * showUpdateAlert, whose positive button calls startCommand and then startDownLoad. The worker
 * thread and a main-looper Handler share mProgressValue, mMax, isBackgorund and isCancelUpdate:
 * the worker writes the counters and posts messages, and the handler builds, updates and dismisses
 * the progress dialog. The progress dialog's buttons set the two flags, which the worker reads
 * while copying.
 */
package com.talberel.service.account;

import com.talberel.service.common.Urls;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.utils.ThreadPoolManager;
import com.duobgo.ui.dialogs.GravityEnum;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdate {
	
	/**
	 * Parameter keys sent by requestData, carrying the app name and the type value 1 or 2.
	 */
	public static final String KEY_APP_NAME="appname";
	public static final String KEY_APP_TYPE="type";

	/**
	 * Message codes for mHandler; SHOW builds mProgressDialog, so it must be handled before any
	 * DOWNLOAD message, which the single worker thread ensures by sending SHOW first.
	 */
	private static final int MSG_PROGRESS_DOWNLOAD = 1;
	private static final int MSG_PROGRESS_SHOW = 2;
	private static final int MSG_PROGRESS_DISMISS = 3;
	/**
	 * One id covers both the progress updates and the later cancel calls, so each update replaces
	 * the same notification.
	 */
	protected static final int NOTIFICATION_ID = 1;
	/**
	 * Bytes written so far; the worker adds to it, and the main thread reads whatever value it
	 * holds when a DOWNLOAD message is handled.
	 */
	protected int mProgressValue;
	/**
	 * Content length from the response; used as the dialog maximum, the notification maximum and
	 * the divisor for the percentage.
	 */
	protected int mMax;
	/**
	 * Set by the progress dialog's positive button; it routes progress to the notification and
	 * decides whether the end of the download cancels the notification or dismisses the dialog.
	 */
	protected boolean isBackgorund = false;
	/**
	 * Set by the negative button and reset at the start of each download; the copy loop checks it
	 * before every read.
	 */
	protected boolean isCancelUpdate;
	protected String mNewApkName;
	private Context mContext;
	private String mUrl;
	private Handler mHandler;
	private MaterialDialog mProgressDialog;
	private Bitmap mIcon;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotificationBuilder;
	private MaterialDialog.Builder mProgressDialogBuilder;
	private MaterialDialog mMaterialDialog;

	/**
	 * Builds the notification builder and both dialog builders once, so each download reuses them.
	 */
	public VersionUpdate(Context context) {
		mContext = context;
		mIcon = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.ic_launcher);
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationBuilder = new NotificationCompat.Builder(mContext);
		mNotificationBuilder.setLargeIcon(mIcon)
				.setSmallIcon(R.drawable.ic_file_download_white_36dp)
				.setTicker(mContext.getString(R.string.update_title))
				.setContentInfo(mContext.getString(R.string.app_name))
				.setAutoCancel(true).setOngoing(false)
				.setContentTitle(mContext.getString(R.string.update_loading))
				.setContentText("0%");
		// The dialog cannot be cancelled by touch or back, so only its two buttons close it; the
		// negative button only raises the flag, and the dialog is dismissed later by
		// MSG_PROGRESS_DISMISS once the loop stops.
		mProgressDialogBuilder=new MaterialDialog.Builder(mContext).title(R.string.update_loading)
				.contentGravity(GravityEnum.CENTER)
				.negativeText(R.string.action_cancel)
				.positiveText(R.string.action_backgroud)
				.theme(Theme.LIGHT).cancelable(false)
				.positiveColor(mContext.getResources().getColor(R.color.context_button_color))
				.negativeColor(mContext.getResources().getColor(R.color.context_button_color))
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						isBackgorund = true;
						dialog.dismiss();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						isCancelUpdate = true;
					}
				});
		// Indeterminate loading dialog shown around the version request when requestData is asked
		// to show it.
		mMaterialDialog=new MaterialDialog.Builder(mContext).content(R.string.loadding)
				.cancelable(false).theme(Theme.LIGHT).progress(true, 0).build();
		// Bound to the main looper so the dialog calls posted from the pool thread run on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_PROGRESS_SHOW:
					// Built here rather than in the constructor because mMax is only known after
					// the response arrives; the progress is determinate and runs from 0 to mMax.
					mProgressDialog = mProgressDialogBuilder.progress(false, mMax,false)
							.build();
					mProgressDialog.show();
					break;
				case MSG_PROGRESS_DOWNLOAD:
					mProgressDialog.setProgress(mProgressValue);
					break;
				case MSG_PROGRESS_DISMISS:
					// Not built when the response was not HTTP 200.
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					break;

				default:
					break;
				}
			};
		};
	}

	/**
	 * Stores the URL, sets the fixed file name and queues the download.
	 */
	public void startCommand(String url, String apkname) {
		mUrl = url;
		mNewApkName = "appServices.apk";
		startDownLoad();
	}

	private void startDownLoad() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				// Becomes true once the copy loop ends without an exception, including when it
				// ends because of a cancel; the cancel check below keeps that case from reaching
				// the installer.
				boolean result = false;
				try {
					mProgressValue = 0;
					isCancelUpdate = false;
					URL url = new URL(mUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// For a non-200 response nothing is read and result stays false, so the code
					// below dismisses and shows the failure toast.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						conn.setConnectTimeout(5000);
						mMax = conn.getContentLength();
						mHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
						InputStream is = conn.getInputStream();

						File downloadDir = new File(getDownloadDir());

						// mkdir creates only the last level, so the image loader's cache directory
						// must already exist.
						if (!downloadDir.exists()) {
							downloadDir.mkdir();
						}
						File apkFile = new File(getDownloadDir(), mNewApkName);
						int len = 0;
						FileOutputStream fos = new FileOutputStream(apkFile);
						BufferedInputStream bis = new BufferedInputStream(is);
						byte[] buffer = new byte[1024];

						while (!isCancelUpdate
								&& ((len = bis.read(buffer)) != -1)) {
							fos.write(buffer, 0, len);
							mProgressValue += len;

							// Once the user has sent the dialog to the background, progress goes
							// only to the notification. Multiplying before dividing keeps integer
							// division from giving 0, e.g. 500000 of 2000000 bytes gives 25%. The
							// product is a long, so a file of any int size stays in range.
							if (isBackgorund) {
								mNotificationBuilder
										.setProgress(mMax, mProgressValue, false)
										.setContentText(
												new StringBuilder(String
														.valueOf(100L
																* mProgressValue
																/ mMax))
														.append("%")
														.toString());
								mNotificationManager.notify(NOTIFICATION_ID,
										mNotificationBuilder.build());
							} else {
								// One message per 1024-byte chunk; the dialog shows the counter as
								// it stands when the message is handled.
								mHandler.sendEmptyMessage(MSG_PROGRESS_DOWNLOAD);
							}

						}
						fos.close();
						bis.close();
						is.close();
						result = true;
					}
					// Clears whichever progress display is in use for this mode.
					if (isBackgorund) {
						mNotificationManager.cancel(NOTIFICATION_ID);
					} else {
						mHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
					}
					// A cancelled download shows neither the installer nor a toast.
					if (!isCancelUpdate) {
						// The installer opens only for a complete download whose signature check
						// passes; any other outcome posts the failure toast to the main thread.
						if (result && matchesAppSignature(new File(
								getDownloadDir(), mNewApkName))) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(
									getDownloadDir(), mNewApkName)),
									"application/vnd.android.package-archive");
							mContext.startActivity(intent);
						} else {
							mHandler.post(new Runnable() {
								public void run() {
									ToastHelper.showLongToast(mContext, R.string.update_fail);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed transfer also hides the progress display and shows the failure toast.
					mNotificationManager.cancel(NOTIFICATION_ID);
					mHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
					mHandler.post(new Runnable() {
						public void run() {
							ToastHelper.showLongToast(mContext, R.string.update_fail);
						}
					});
				}
			}
		});
	}

	/**
	 * Returns false when the archive cannot be parsed, carries no signatures, or the installed
	 * package is not found; otherwise it needs the same package name and signature arrays that are
	 * equal element by element in the same order.
	 */
	private boolean matchesAppSignature(File apk) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Joins the image loader's disk cache directory, a slash and the app name, e.g. cache dir "/c"
	 * and name "Foo" give "/c/Foo"; ImageLoader must already be initialized.
	 */
	protected String getDownloadDir() {
		return new StringBuilder(ImageLoader.getInstance().getDiskCache()
				.getDirectory().getAbsolutePath()).append("/")
				.append(AppInfo.getAppName(mContext)).toString();// app name
	}

	/**
	 * Cancels only a backgrounded progress notification; the progress dialog is left alone.
	 */
	public void clear() {
		if (isBackgorund) {
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
	}
	
	public void requestData(final boolean isShowLoad,final UpdateCallBack callback)
	{

		// Type 2 when AppInfo reports foreign, otherwise 1.
		int type=AppInfo.isForeign()?2:1;
		ApiParams para=new ApiParams();
		para.add(KEY_APP_NAME,AppInfo.getAppName(mContext));
		para.add(KEY_APP_TYPE, String.valueOf(type));
		HttpRequest request=new HttpRequest(Urls.Link.VERSION_UPDATE
				, para, getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {
			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonobject = new JSONObject(object);
				// Only status 1 is handled. A missing key throws JSONException, so no callback runs.
				if (jsonobject.getInt(Urls.KEY_JSON_RETURN_STATUS) == 1) {
					int vercode = jsonobject.getInt("vercode");
					String vername = jsonobject.getString("vername");
					String apkname = jsonobject.getString("apkname");
					String updateinfo = jsonobject.getString("updateinfo");
					String downurl = jsonobject.getString("downurl");
					// Shows the alert and then calls onOldVersion only when the server's code is
					// strictly greater; an equal code counts as up to date.
					if (vercode > AppInfo.getVerCode(mContext)) {
						showUpdateAlert(vername, apkname, updateinfo, downurl);
						if(callback!=null)
							callback.onOldVersion();
					} else {
						if(callback!=null)
							callback.onNewVersion();
					}
				}

			}
			
			@Override
			public void OnPreExcute() {
				if(isShowLoad)
					mMaterialDialog.show();
			}
			@Override
			public void OnPostExcute() {
				if(isShowLoad)
					mMaterialDialog.dismiss();
			}
			// Errors are ignored, so no callback runs and no message is shown.
			@Override
			public void OnErrorResponse(VolleyError error) {
			}
		});
		request.excuteStringRquest();
	
	}
	/**
	 * The content is the version label, the version name, a newline and the update notes; the
	 * positive button starts the download, and the dialog can only be closed through its buttons.
	 */
	protected void showUpdateAlert(final String vername, final String apkname,
			String updateinfo, final String downurl) {
		MaterialDialog dialog = new MaterialDialog.Builder(mContext)
				.title(R.string.update_version).titleGravity(GravityEnum.CENTER)
				.positiveColor(mContext.getResources().getColor(R.color.context_button_color))
				.content(new StringBuilder(
						mContext.getString(R.string.update_version_name))
						.append(vername).append("\n").append(updateinfo)
						.toString()).contentGravity(GravityEnum.CENTER)
						.positiveText(R.string.action_update)
						.negativeText(R.string.action_cancel)
						.negativeColor(mContext.getResources().getColor(R.color.context_button_color))
						.theme(Theme.LIGHT).cancelable(false)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						startCommand(downurl, apkname);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
					}
				})
				.build();
		dialog.show();
	}
	/**
	 * Called by requestData only when the response has status 1.
	 */
	public interface UpdateCallBack {
		public void onNewVersion();
		public void onOldVersion();
	}
}
