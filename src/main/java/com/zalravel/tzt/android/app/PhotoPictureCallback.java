/*
 * Turns the JPEG bytes from the camera into a downscaled bitmap, rotated when the activity asks
 * for it, and hands it to the activity. It then frees the bitmap and closes the activity with an
 * OK result. The activity's isCallBacked flag limits this work to the first delivery.
 */
package com.zalravel.tzt.android.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import com.zalravel.anychatvideo.android.app.MainActivity;

class PhotoPictureCallback implements Camera.PictureCallback {
	final TztSelfPhoto activity;

	PhotoPictureCallback(TztSelfPhoto photoActivity) {
		super();
		activity = photoActivity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.i("SelfPhoto", "myJpegCallback:onPictureTaken...isCallBacked=" + activity.isCallBacked);
		// The flag is set before decoding, so a second delivery is ignored even if this one fails.
		if (data != null && !activity.isCallBacked) {
			activity.isCallBacked = true;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the size. outWidth and outHeight stay -1 when the bytes
			// are not a decodable image.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (!options.mCancel
					&& options.outWidth != -1
					&& options.outHeight != -1) {
				// Integer division by 1024. A 3264x2448 photo gives 3, so the decoder subsamples
				// by about that factor. A long side under 2048 gives 0 or 1, which means no
				// subsampling.
				options.inSampleSize = Math.max(
						options.outWidth,
						options.outHeight) / 1024;
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				try {
					activity.photoBitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, options);
					if (activity.rotateFlag == 1)
						activity.photoBitmap = TztSelfPhoto.rotateBitmap(activity.photoBitmap, 90);
				} catch (OutOfMemoryError outofmemoryerror) {
					// no photo: close without a result
					activity.onBackPressed();
					return;
				}
				if (activity.photoBitmap != null)
					activity.handlePhoto(activity.photoBitmap);
				// The bitmap is recycled right after handlePhoto returns, so handlePhoto must not
				// keep it for later use.
				if (activity.photoBitmap != null)
					activity.photoBitmap.recycle();
				activity.photoBitmap = null;
				Intent intent = new Intent(activity,
						MainActivity.class);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.onBackPressed();
			}
		}
	}
}
