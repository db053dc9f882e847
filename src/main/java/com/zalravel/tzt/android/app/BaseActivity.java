/*
 * Base activity that the app's screens extend. onCreate links the shared AppConfig and starts its
 * HTTP server if it has none yet. The class keeps static account and token values and offers
 * helpers for photos, JSON, URL query values and prompts. Every prompt or toast stores a
 * DialogTask in dialogTask and posts a Message to handler whose what is the task type, so the
 * handler and the dialog buttons only see the most recent task. Confirming a dialog calls onTask
 * with the task's step. Subclasses override onTask, onLaunch and onStatus, which do nothing here.
 */
package com.zalravel.tzt.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalravel.tzt.android.base.AppConfig;
import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.CustomDialog;
import com.zalravel.tzt.android.widget.title.TztTitleBarLayoutView;
import com.zalravel.tzt.android.widget.title.TitleBarListener;
import com.zalravel.tzt.android.widget.title.TitleBarMenuListener;
import com.zalravel.tzt.android.widget.webview.TztWebView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	/**
	 * These are static, so every activity in the process shares them, and setAccount and setToken
	 * change them for all screens.
	 */
	private static String account = "", token = "", version = "[20140529]001";

	public TztTitleBarLayoutView titleBar;

	public AppConfig appConfig;

	public TztWebView webView;

	public static String getVersion() {
		return version;
	}

	public static String getAccount() {
		return account;
	}

	public static void setAccount(String account) {
		BaseActivity.account = account;
	}

	public static void setToken(String token) {
		BaseActivity.token = token;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.setContext(getApplicationContext());
		// Reuses the shared AppConfig instance if one exists and otherwise creates one; setContext
		// runs first so the config has a context.
		if (AppConfig.getInstance() == null) {
			appConfig = new AppConfig();
		} else {
			appConfig = AppConfig.getInstance();
		}
		Log.i("Ajax", "(record.getHttpServer()==null)="
				+ (appConfig.getHttpServer() == null));
		// The HTTP server is set up only when the config has none yet.
		if (appConfig.getHttpServer() == null) {
			appConfig.initHttpServer();
		}
	}

	/**
	 * Adds the CFrom, TFrom and op_station fields to a request; a null request is ignored.
	 */
	public void addCommonParams(TztNetWork.Request params) {
		if (params != null) {
			params.setParam("CFrom",
					appConfig.getSystemSetting("tztcfrom", 0));
			params.setParam("TFrom",
					appConfig.getSystemSetting("tzttfrom", 0));
			params.setParam("op_station", AppConfig.store.getOpStation());
		}
	}

	protected DialogTask dialogTask;

	/**
	 * These type codes are also the Message what values sent to handler.
	 */
	public final int typeError = -1, typeNone = 0, typeToast = 1,
			typeDialog = 2, typeWait = 3;

	public String suffix = "";

	public long lastTime = 0;

	/**
	 * Builds key + suffix + "_" + pid, with a null or empty pid replaced by "0"; for example key
	 * "a", suffix "" and pid null give "a_0".
	 */
	public String buildKey(String key, String pid) {
		if (pid == null || pid.length() <= 0) {
			pid = "0";
		}
		return key + suffix + "_" + pid;
	}

	/**
	 * Saves the bitmap under the app's files directory, and any folders named in filename become
	 * subfolders of that path.
	 */
	public void saveBitmap(Bitmap bmp, String filename) throws IOException {
		int quality = 100;
		if (filename != null && bmp != null) {
			String path = getApplicationContext().getFilesDir().getPath();
			if (filename.indexOf("/") >= 0) {
				if (!path.endsWith("/")) {
					path += "/";
				}
				if (filename.startsWith("/")) {
					filename = filename.substring(1, filename.length());
				}
				// Moves each leading folder from filename onto path; for example "/img/a/b.png"
				// leaves path ending in "files/img/a/" and filename "b.png".
				while (filename.indexOf("/") >= 0) {
					path += filename.substring(0, filename.indexOf("/") + 1);
					filename = filename.substring(filename.indexOf("/") + 1,
							filename.length());
				}
			}
			File file = new File(path);
			// mkdir creates only the last folder level, so any parent folders must already exist.
			if (!file.exists()) {
				file.mkdir(); // 不存在，则创建
			}
			CompressFormat format = CompressFormat.PNG;
			// Names ending in "jpg.d" or "jpeg.d", in any case, are saved as JPEG; every other
			// name is saved as PNG.
			if (filename.toLowerCase().endsWith("jpg.d")
					|| filename.toLowerCase().endsWith("jpeg.d")) {
				format = CompressFormat.JPEG;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(format, 100, baos);
			// Quality drops by 10 from 100 while the result is over 100 KB, stopping once quality
			// reaches 10. quality is lowered after each attempt, so the file is written one step
			// below the last measured quality unless the first try fit. PNG ignores quality, so a
			// large PNG runs the loop to the end.
			while (baos.toByteArray().length / 1024 > 100 && quality > 10) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
				Log.e("MyCamera", "1quality=" + quality
						+ ";baos.toByteArray().length=" + baos.toByteArray().length);
				baos.reset(); // 重置baos即清空baos
				bmp.compress(format, quality, baos); // 这里压缩quality%，把压缩后的数据存放到baos中
				quality -= 10; // 每次都减少10
			}
			Log.e("MyCamera", "2quality=" + quality
					+ ";baos.toByteArray().length=" + baos.toByteArray().length);
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			// The compressed bytes are decoded again, and that copy is compressed into the file at
			// the final quality value.
			bmp = BitmapFactory.decodeStream(isBm, null, null);// bitmap就是更加上面的压缩从新获得的一个bitmap文件

			baos.close();
			isBm.close();
			File fileTo = new File(path + filename);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(fileTo));
			Log.e("MyCamera", "new BufferedOutputStream");
			bmp.compress(format, quality, bos);
			Log.e("MyCamera", "bitmap.recycle()");
			// This recycles the decoded copy, not the bitmap the caller passed in.
			bmp.recycle();
			bos.flush();
			bos.close();
		} else {
			// If filename or bitmap is null, nothing is written and a toast is shown instead.
			showToast("保存图片失败", 0);
		}
	}

	/**
	 * Opens the camera. If external storage is mounted, the photo goes to a new timestamped path,
	 * which is returned so the caller can load it after the result arrives; otherwise "" is
	 * returned. type 3 uses request code 101 and every other type uses 100.
	 */
	public String capturePhoto(int type, String strFileName) {
		String fileName = "";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			fileName = createPhotoPath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
			intent.putExtra("android.intent.extra.screenOrientation", 1);
		}

		System.gc();
		int requestCode = 100;
		if (type == 3) {
			requestCode = 101;
		}
		startActivityForResult(intent, requestCode);

		return fileName;
	}

	public void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 103 marks the result from the gallery picker.
		startActivityForResult(intent, 103);
	}

	// 从图册获取图片
	public Bitmap loadBitmap(Uri uri, int type) {
		// Reads the image twice: first only its bounds, then a full decode with inSampleSize set
		// to the longer side / 1024 using integer division. For example 3000x2000 gives 2, and
		// 900x600 gives 0, which the decoder treats as 1. Out-of-memory and I/O errors are logged
		// and null is returned.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			ContentResolver cr = this.getContentResolver();

			InputStream inputStream = cr.openInputStream(uri);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			// A bound of -1 means the stream could not be decoded, and in that case null is
			// returned.
			if ((options.mCancel || options.outWidth == -1 ||

			options.outHeight == -1)) {
			} else {
				int h = Math.max(options.outWidth, options.outHeight);
				options.inSampleSize = h / 1024;
				// 这里一定要将其设置回false，因为之前我们将其设置成了true
				// 否则后面decodeStream获取的bitmap还是为空
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				inputStream = cr.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				inputStream.close();
			}
		} catch (OutOfMemoryError mem) {
			System.out.println(Log.getStackTraceString(mem));
		} catch (IOException e) {
			System.out.println(Log.getStackTraceString(e));
		}
		return bitmap;
	}

	// 拍照后--获取图片
	public Bitmap loadCompressedBitmap(String filename, int type) {
		// Uses the same two-pass sizing as loadBitmap but reads from a file path; only an
		// out-of-memory error is caught.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Log.e("MyCamera", "castToBitmap");
		BitmapFactory.decodeFile(filename, options);
		Log.e("MyCamera", "BitmapFactory.decodeFile");

		Bitmap bitmap = null;

		if ((options.mCancel || options.outWidth == -1 || options.outHeight == -1)) {
		} else {
			int h = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = h / 1024;
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try {
				Log.e("MyCamera", "before decodeFile");
				bitmap = BitmapFactory.decodeFile(filename, options);
				Log.e("MyCamera", "after decodeFile");
			} catch (OutOfMemoryError mem) {
				System.out.println(Log.getStackTraceString(mem));
			}
		}
		return bitmap;
	}

	// 手机拍照后创建照片文件的存放路径
	public String createPhotoPath() {
		// Returns a path under the "zztztkh" folder on external storage, named with the pattern
		// yyyy-MM-dd_HH-mm-ss plus ".jpeg", so two calls within the same second return the same
		// path.
		Date date = new Date(); // 创建文件路径
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");
		String time = dateFormat.format(date);
		String tztiw_dir = Environment.getExternalStorageDirectory() + "/zztztkh";
		File file = new File(tztiw_dir);
		// File.delete removes the folder only if it is empty, so a folder that still holds photos
		// stays; mkdir then runs only when the folder is missing.
		if (file.exists()) {
			file.delete();
		}
		if (!file.exists()) {
			file.mkdir(); // 不存在，则创建
		}
		return tztiw_dir + "/" + time + ".jpeg";
	}

	/**
	 * Returns the string for key from a JSON object text, or "" if the text is not valid JSON or
	 * the key is missing.
	 */
	public String getJsonString(String response, String key) {
		String value = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			value = jsonObject.getString(key);
		} catch (JSONException jse) {
		}
		return value;
	}

	/**
	 * Finds the first "paramName=" in url and returns the raw text up to the next "&" or the end
	 * of the string; for example "a?id=5&x=1" with "id" gives "5". Returns "" if the name is not
	 * found.
	 */
	public String getUrlParam(String url, String paramName) {
		String param = "";
		if (url.indexOf(paramName + "=") >= 0) {
			param = url.substring(url.indexOf(paramName + "=")
					+ (paramName + "=").length(), url.length());
			int connector = param.indexOf("&");
			if (connector < 0) {
				connector = param.length();
			}
			param = param.substring(0, connector);
		}
		return param;
	}

	public void confirmExit() {
		// When AppConfig.ready is set the app's CustomDialog is used, and otherwise a platform
		// AlertDialog; in both, confirming finishes the activity.
		if (AppConfig.ready) {
			new CustomDialog(this, 0, "确认信息",
					"确定退出手机开户吗?", 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		} else {
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("确定退出手机开户吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	}

	/**
	 * Posts only a non-empty message with type typeWait, and duration goes into the task's step
	 * field.
	 */
	protected void showToast(String msg, int duration) {
		if (msg != null && msg.length() > 0) {
			dialogTask = new DialogTask(this, typeWait, duration, "",
					msg);
			handler.sendMessage(Message.obtain(handler, typeWait));
		}
	}

	/**
	 * Unlike showToast, this posts even an empty or null message, using type typeError.
	 */
	public void postToast(String msg, int duration) {
		dialogTask = new DialogTask(this, typeError, duration, "",
				msg);
		handler.sendMessage(Message.obtain(handler, typeError));
	}

	/**
	 * Passes msg as the task title with type typeNone; addTitleBar calls this with the app name
	 * string.
	 */
	public void showMessage(String msg) {
		dialogTask = new DialogTask(this, typeNone, 0, msg, "");
		handler.sendMessage(Message.obtain(handler, typeNone));
	}

	public void postMessage(int type, int step, String title, String msg) {
		dialogTask = new DialogTask(this, type, step, title, msg);
		handler.sendMessage(Message.obtain(handler, type));
	}

	// 显示对话框
	public void showAlert(int type, int step, String title, String msg) {
		// Shows nothing if the message is empty, and uses a default title if the title is empty.
		// Confirming calls onTask with the current task's step. Cancelling, when step > 0, sets
		// step to -1 and posts the task type again so the handler sees the cancel.
		if (msg == null || msg.length() == 0) {
			return;
		}
		if (title == null || title.length() == 0) {
			title = "提示信息";
		}
		if (AppConfig.ready) {
			new CustomDialog(this, 0, title, msg, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// dialogTask is read when the button is clicked, so a task posted
							// after the dialog opened replaces the one shown.
							onTask(dialogTask.step, dialogTask); // 用户确定
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialogTask.step > 0) {
								dialogTask.step = -1; // 用户取消
								handler.sendMessage(Message.obtain(handler,
										dialogTask.type));
							}
						}
					});
		} else {
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									onTask(dialogTask.step, dialogTask); // 用户确定
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (dialogTask.step > 0) {
										dialogTask.step = -1; // 用户取消
										handler.sendMessage(Message.obtain(
												handler, dialogTask.type));
									}
								}
							}).show();
		}
	}

	// 显示对话框
	public void showConfirm(int type, final int step, String title, String msg) {
		// Shows one button, which posts the task type again only when step > 0 and leaves the step
		// unchanged.
		if (msg == null || msg.length() == 0) {
			return;
		}
		if (title == null || title.length() == 0) {
			title = "提示信息";
		}
		if (AppConfig.ready) {
			new CustomDialog(this, 0, title, msg, 1, null,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialogTask.step > 0) {
								handler.sendMessage(Message.obtain(handler, dialogTask.type));
							}
						}
					});
		} else {
			new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (dialogTask.step > 0) {
								handler.sendMessage(Message.obtain(handler, dialogTask.type));
							}
						}
					}).show();
		}
	}

	/**
	 * These hooks are empty here; subclasses fill them in, and the alert buttons call onTask.
	 */
	public void onLaunch() {
	};

	public void onStatus(int type, int choice) {
	};

	public void onTask(int step, DialogTask task) {
	};

	// 消息处理类
	public Handler handler = new BaseMessageHandler(this);

	public TitleBarListener titleBarListener = new BaseTitleBarListener(this);
	public TitleBarMenuListener titleBarMenuListener = new BaseTitleBarMenuListener(this);
	public com.baidu.location.LocationClient locationClient = null;

	/**
	 * Default title bar with the base listeners, 50 dp high and appended at the end of mainLayout;
	 * Activity10061 overrides this to insert at index 0.
	 */
	public void addTitleBar(LinearLayout mainLayout) {
		titleBar = new DefaultTitleBarLayout(this, mainLayout.getContext());// 自己的View
		titleBar.setStyle(11);
		titleBar.initLayout();
		titleBar.setTitleBarListener(titleBarListener);
		titleBar.setTitleBarMenuListener(titleBarMenuListener);
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				(int) (50 * density)));
		showMessage(AppUtils.getString(mainLayout.getContext(), "tztapp_name"));
		mainLayout.addView(titleBar);
	}
}
