/*
 * Drives the scanner screen through one decode. It fires the preview surface's creation callbacks
 * so the screen opens and starts its camera, then feeds the camera's preview callback two
 * synthetic frames built by frame. A blank frame must leave the screen open. A frame carrying the
 * code image must finish it with RESULT_OK and the decoded text under "capture_data". The camera
 * is read from the private field mCamera by reflection, so renaming that field breaks the test.
 */
package com.talberel.service.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talberel.service.AppTestBase;
import com.talberel.service.R;
import com.talberel.service.qrscan.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The scanner: a camera preview frame holding a QR code (pk_qr.png, made with qrencode) is decoded by libzbar. */
public class ScanTest extends AppTestBase {

	@Test
	public void previewFrameWithQrCodeIsDecodedAndHandedBack() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView preview = capture.findViewById(R.id.capture_preview);
		// The fake surface holder does not announce the surface on its own, so each registered
		// callback is told by hand; the preview check below depends on this.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		// Frames are sized from the camera's own preview size, so their byte layout matches what
		// the preview callback hands to the decoder.
		Camera.Size size = camera.getParameters().getPreviewSize();

		// An all-white frame with no code must not end the screen.
		shadowOf(camera).invokePreviewCallback(frame(size, null));
		assertFalse(capture.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame(size, ImageIO.read(getClass().getResourceAsStream("/pk_qr.png"))));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("PK-RESET-4711", shadowOf(capture).getResultIntent().getStringExtra("capture_data"));
	}

	/** An NV21 frame: a white grey plane (with the code drawn twice its size in the middle) and neutral colour. */
	private static byte[] frame(Camera.Size size, BufferedImage code) {
		// NV21 is width*height luma bytes followed by half as many interleaved chroma bytes; for
		// example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 0xFF);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
		// The null check sits in the loop condition, so a blank frame skips drawing altogether.
		for (int y = 0; code != null && y < code.getHeight() * 2; y++) {
			for (int x = 0; x < code.getWidth() * 2; x++) {
				// Each source pixel is read at (x/2, y/2), so every code pixel covers a 2x2 block;
				// the low byte of the RGB value is taken as its grey level.
				int grey = code.getRGB(x / 2, y / 2) & 0xFF;
				// Centres the doubled code: for a 480-row frame and a 100-pixel code (200 rows
				// doubled), drawing starts at row 140. A code more than half the frame's size
				// would not fit.
				int row = (size.height - code.getHeight() * 2) / 2 + y;
				nv21[row * size.width + (size.width - code.getWidth() * 2) / 2 + x] = (byte) grey;
			}
		}
		return nv21;
	}
}
