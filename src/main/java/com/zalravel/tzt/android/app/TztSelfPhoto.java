/*
 * Captures one photo for a caller. onCreate reads the rotation flag and output path from the
 * intent and registers for the preview surface's callbacks. surfaceCreated opens the camera and
 * starts preview with autofocus, takePhoto asks it for a picture, and handlePhoto writes a bitmap
 * to the output path. The shared camera field is set only between surfaceCreated and
 * surfaceDestroyed, so takePhoto does nothing outside that window.
 */
package com.zalravel.tzt.android.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalravel.tzt.android.ini.AppUtils;

import java.io.FileOutputStream;

/**
 * 拍照界面(android.media.action.IMAGE_CAPTURE)：预览，点一下拍照，照片存到EXTRA_OUTPUT给出的路径后以RESULT_OK返回。
 * 调用方给android.intent.extra.screenOrientation为1时照片转90度。
 */
public class TztSelfPhoto extends Activity implements SurfaceHolder.Callback {
	boolean isCallBacked = false;
	Bitmap photoBitmap = null;
	int rotateFlag = 0;
	private Camera camera = null;
	private String outputPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getLayoutId(this, "tztselfphoto"));
		// 0 when the caller passes no orientation.
		rotateFlag = getIntent().getIntExtra("android.intent.extra.screenOrientation", 0);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			// Stays null without EXTRA_OUTPUT, so handlePhoto then writes nothing.
			outputPath = output.getPath();
		}
		SurfaceView preview = (SurfaceView) findViewById(AppUtils.getViewId(this, "tztselfphotoview"));
		preview.getHolder().addCallback(this);
		preview.setOnClickListener(new PhotoClickListener(this));
	}

	// 预览界面建好后打开相机
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.autoFocus(new PhotoAutoFocusCallback(this));
		} catch (Exception e) {
			// On failure camera may stay null, and takePhoto then does nothing.
			Log.e("SelfPhoto", Log.getStackTraceString(e));
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			// Releases the camera for other apps; nulling it stops later takePhoto calls.
			camera.release();
			camera = null;
		}
	}

	void takePhoto() {
		if (camera != null) {
			// The third callback receives the JPEG data.
			camera.takePicture(null, null, new PhotoPictureCallback(this));
		}
	}

	// 照片存为JPEG
	void handlePhoto(Bitmap bitmap) {
		if (outputPath == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(outputPath);
			// Quality 100 is the highest JPEG quality; write failures are only logged.
			bitmap.compress(CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			Log.e("SelfPhoto", Log.getStackTraceString(e));
		}
	}

	// 转过degrees度的新图，原图回收
	static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the same bitmap, for example at 0 degrees, which must not be
		// recycled; at 90 degrees a 640x480 picture becomes 480x640.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
