package com.talberel.service.qrscan;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talberel.service.R;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;

import java.io.IOException;

/**
 * Shows the camera preview and hands each frame to ZbarManager, cropped to the scan window. The
 * first decoded text is returned with RESULT_OK under "capture_data".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private int mDisplayOrientation;
	private SurfaceView mPreview;
	private View mWindow;
	private ZbarManager mZbarManager = new ZbarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		setTitle(getString(R.string.capture_txt_title));
		initToolbar();
		mPreview = (SurfaceView) findViewById(R.id.capture_preview);
		mWindow = findViewById(R.id.capture_window);
		mPreview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The sensor lies landscape: turn the picture upright when the screen is portrait.
		mDisplayOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
		mCamera.setDisplayOrientation(mDisplayOrientation);
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	/**
	 * The frame is NV21, whose first width x height bytes are the grey picture that zbar reads.
	 * The scan window is taken as fractions of the preview and turned back into the sensor's
	 * picture.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		float left = (float) mWindow.getLeft() / mPreview.getWidth();
		float top = (float) mWindow.getTop() / mPreview.getHeight();
		float right = (float) mWindow.getRight() / mPreview.getWidth();
		float bottom = (float) mWindow.getBottom() / mPreview.getHeight();
		float x0 = left, y0 = top, x1 = right, y1 = bottom;
		if (mDisplayOrientation == 90) {
			x0 = top;
			x1 = bottom;
			y0 = 1 - right;
			y1 = 1 - left;
		}
		int x = (int) (x0 * mPreviewSize.width);
		int y = (int) (y0 * mPreviewSize.height);
		int width = (int) (x1 * mPreviewSize.width) - x;
		int height = (int) (y1 * mPreviewSize.height) - y;
		String result = mZbarManager.decode(data, mPreviewSize.width, mPreviewSize.height, true, x, y, width, height);
		if (result != null) {
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("capture_data", result);
			setResult(RESULT_OK, intent);
			AppManager.getInstance().finishActivity(this);
		}
	}

}
