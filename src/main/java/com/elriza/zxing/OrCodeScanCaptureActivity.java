/*
 * QR scanner screen tied to the activity lifecycle. onResume checks the camera permission, opens
 * and configures the camera and arms a one-shot preview callback, while surfaceCreated marks the
 * surface as ready. Whichever of the two comes last starts the preview, since it needs both.
 * onPreviewFrame decodes each delivered frame and re-arms the callback on failure; on success it
 * returns the text as "result" with RESULT_OK. onPause stops and releases the camera.
 */
package com.elriza.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cyredex.DayangShop.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描：识别相机预览中的二维码，以"result"返回其文本
 *
 */
public class OrCodeScanCaptureActivity extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Tracks whether the preview surface exists, because the surface callbacks and onResume can
	 * arrive in either order.
	 */
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_or_code_scan_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Returns without opening the camera. On denial onRequestPermissionsResult closes the
			// screen; on grant nothing is opened there, so the camera opens on a later onResume.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
			return;
		}
		try {
			// Opens the first back-facing camera; it returns null when there is none and throws
			// when the camera cannot be connected, and both cases are handled below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// Continuous focus is set only if the device lists it; otherwise the default focus mode is
		// kept.
		if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// Maps display rotations 0 to 3 to 90, 0, 270 and 180 degrees; e.g. rotation 1 gives (450
		// - 90) % 360 = 0.
		camera.setDisplayOrientation((450 - 90 * getWindowManager().getDefaultDisplay().getRotation()) % 360);
		// A one-shot callback delivers a single frame, and onPreviewFrame re-arms it after each
		// failed decode, so frames are decoded one at a time.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "请允许使用相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 每帧预览都尝试识别，未识别则等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read from the camera for each frame. The luminance source uses the first
		// width × height bytes of the default NV21 frame, which are its brightness plane, across
		// the whole frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = null;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			// Not-found, checksum and format errors are all ReaderException; re-arming the
			// callback waits for the next frame.
			camera.setOneShotPreviewCallback(this);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before the camera is stopped and released, so no frame
			// arrives on a released camera; nulling camera keeps surfaceCreated from using it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// The surface can appear after onResume, so the preview starts here when the camera is
		// already open.
		if (camera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Only resets the flag; the camera itself is released in onPause.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
