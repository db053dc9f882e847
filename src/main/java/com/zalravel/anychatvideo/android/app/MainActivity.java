/*
 * Main screen activity that shows a title bar above a web view and backs the pages with camera,
 * gallery, certificate, signing and version-check services. onCreate reads system settings and
 * launch extras, licenses the signing provider, builds the title bar and web view, and then starts
 * either a one-time background task or a version request. getSignInfo signs text with passwords
 * that savePref stores in the same private preferences file that getPwdPref reads. Photo results
 * are saved to imagePath and the page is reloaded through reloadTask. The back key walks web
 * history until the home page, then asks before exiting.
 */
package com.zalravel.anychatvideo.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.qualelia.sercurity.Base64;
import cn.qualelia.sercurity.CSPBase;
import cn.qualelia.sercurity.KeyObject;
import cn.qualelia.sercurity.Pair;
import cn.qualelia.sercurity.ProviderManager;
import cn.qualelia.sercurity.Struct;

import com.zalravel.tzt.android.app.BaseActivity;
import com.zalravel.tzt.android.base.AppConfig;
import com.zalravel.tzt.android.ini.PrefixConfig;
import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.TztConfirmDialog;
import com.zalravel.tzt.android.widget.title.TitleBarListener;
import com.zalravel.tzt.android.widget.title.TitleBarMenuListener;
import com.zalravel.tzt.android.widget.url.UrlConfig;
import com.zalravel.tzt.android.widget.webview.TztWebView;
import com.zalravel.tzt.android.widget.webview.TztWebViewAudioListener;
import com.zalravel.tzt.android.widget.webview.TztWebViewCERRequestListener;
import com.zalravel.tzt.android.widget.webview.TztWebViewClientUrlDealListener;
import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;
import com.zalravel.tzt.android.widget.webview.TztWebViewRequestListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import skin.SkinManager;

public class MainActivity extends BaseActivity
{

	/**
	 * Static, so it is shared by every instance in the process; startBackgroundTask clears it so
	 * the splash task starts at most once per process.
	 */
	private static boolean firstLoad = true;
	String csrBase64;
	KeyObject signKey;
	KeyObject encryptKey;
	/**
	 * Set by getSignInfo: first holds the Integer status and second the signature bytes; it is
	 * reset to null at the start of each call.
	 */
	private Pair signResult;
	String resultText;
	String currentUrl; 
	/**
	 * Path returned by capturePhoto; when non-empty, onActivityResult loads the photo from this
	 * file instead of from the result intent.
	 */
	private String cameraFilePath;
	final int certResultAction = 31001;
	private ProviderManager providerManager = null;
	CSPBase cspProvider = null;
	private final String keyStorePwdKey = "KeyStorePwd";
	private final int requestCode1010 = 1010;
	private final int requestCode1011 = 1011;
	private final int requestCode1012 = 1012;
	private final int requestCode1013 = 1013;
	int certState = 0;
	Map contractSignatures = new HashMap<>();
	String fromIntent = "";
	String updateSign = "";
	String updateMessage = "";
	/**
	 * Static so the static getUpdateUrl can read it without an activity instance.
	 */
	static boolean forcedUpdate = false;
	String cardId;
	static String updateAddress = "";

	/**
	 * 上次版本检查要求强制升级(UpdateSign为"2")时的升级地址，否则为""
	 */
	public static String getUpdateUrl(){
		return forcedUpdate ? updateAddress : "";
	}

	/**
	 * Reads the preferences file named after the package plus ".pwd" (package a.b gives a.b.pwd),
	 * the same file savePref writes; a missing key yields "".
	 */
	public String getPwdPref(String key){ 
		SharedPreferences settings = getSharedPreferences(getPackageName() + ".pwd", Context.MODE_PRIVATE);   
		return settings.getString(key, "");
	}
	
	@Override
	public void confirmExit()
	{
		try
		{
			// Only the page URL is lowercased, so the prefix test matches only when the home URL's
			// prefix is also lowercase; a null URL throws and falls through to the exit prompt.
			String pageUrl = webView.getCurWebView().getUrl().toLowerCase();
			String homeUrl = UrlConfig.getHomeUrl();
			if(!pageUrl.startsWith(homeUrl) && webView.canGoBack()){
				webView.goBack();
				showMessage(webView.getTitle());
				return;
			}
		}
		catch(Exception e)
		{
			
		}
		// onCreate sets AppConfig.ready, so after startup the styled dialog is used and the plain
		// AlertDialog is the fallback.
		if(AppConfig.ready){
			new TztConfirmDialog(
					this,
					0,
					"确认信息",
					"确定退出手机开户吗?",
					0,
					new MainExitYesListener(this),
					new MainExitNoListener(this));
		}else{
			new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("确定退出手机开户吗?")
			.setPositiveButton("确定", new MainExitDialogListener(this))
			.setNegativeButton("取消", new MainDialogIgnoreListener(this))
			.show();
		}
		
	}

	@Override
	public void onStatus(int flag, int choice)
	{
		// Flags 1 and 3 are photo requests: choice 0 opens the camera and keeps the returned path,
		// choice 1 opens the gallery; other values do nothing.
		if (flag == 1 || flag == 3){
			if (choice == 0){
				cameraFilePath = this.capturePhoto(flag,  cameraFilePath);
			}else if (choice == 1){
				this.pickImage();
			}
		}			
	}

	@Override
	public void showAlert(int type, int step, String title, String msg)
	{
		// An empty message shows nothing; so does a call before AppConfig.ready is set, since no
		// fallback dialog exists here.
		if (msg == null || msg.length() == 0)
			return;
		if (title == null || title.length() == 0)
			title = "温馨提示";
		if (AppConfig.ready)
		{
			new TztConfirmDialog(
					this,
					0,
					title,
					msg,
					0,
					new MainOpenBrowserYesListener(this),
					new MainOpenBrowserNoListener(this));
		}
	}
	
	/**
	 * Stores the page URL from "urltrue" in currentUrl and defaults a missing or empty
	 * "tztcerttype" to "0". It then starts the progress indicator and sends request 31001, the
	 * value of certResultAction; MainUpdateCallback receives the cert type to act on the reply.
	 */
	public void handleCertResult(int type,String callback,Map param){
		currentUrl = (String)param.get("urltrue");
		String certtype = (String)param.get("tztcerttype");
		if(certtype == null || certtype.length()<=0){
			certtype = "0";
		}
		if(this.webView.getTztWebViewProgressListener() != null){
			this.webView.getTztWebViewProgressListener().StartProgress();
		}
		TztNetWork.Request tzt = new TztNetWork.Request(appConfig.getJyConnection(), 31001, new MainUpdateCallback(this, certtype));
		tzt.setParam("path", "WA0008");
		tzt.setParam("op_station", AppConfig.store.getOpStation());
		tzt.setParam("econtract_type", "1");
		// The activity's hash code, sent as a decimal string, identifies this instance to the
		// server.
		tzt.setParam("IphoneKey", hashCode() + "");
		addCommonParams(tzt);
		tzt.send();
	}
	
	@Override  
	protected void onPause() {  
		super.onPause();  
	}  

	/**
	 * Returns null for null or empty text, for a non-zero provider status or for any exception.
	 * Both passwords come from getPwdPref under buildKey(name, certType). The text's bytes use the
	 * platform default charset (UTF-8 on Android) and are signed as PKCS7 with a SHA1 digest.
	 */
	public String getSignInfo(String originalText, String certType){
		if(originalText == null || originalText.length() == 0){
			return null;
		}
		String result = "";
		String sigStatus = "";
		this.signResult = null;
        try
        {
        	String digitalPwd = getPwdPref(this.buildKey("digitalPwd", certType));
            String keyStorePwd = getPwdPref(this.buildKey("KeyStorePwd", certType));
            this.signResult = this.cspProvider.Sign(originalText.getBytes(),
            		keyStorePwd,
            		Struct.SIGN_TYPE.PKCS7A_DIG_SHA1,
            		digitalPwd);
            // Status 0 means success; it is compared as the string "0".
            sigStatus = ((Integer)this.signResult.first).toString();
            if(sigStatus.equals("0"))
            {
            	// CRLF, LF and spaces are stripped so the Base64 signature is a single unbroken
            	// line.
            	result = Base64.encodeToString((byte[]) this.signResult.second, Base64.DEFAULT)
				.replace("\r\n", "")
				.replace("\n", "")
				.replace(" ", "");
            	Log.e("getSignInfo", "originalText="+originalText+";result="+result.length());
            }else{
            	Log.e("getSignInfo", "originalText="+originalText+";result="+null);
            	return null;
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	return null;
        }
        return result;
	}
	
	
	/**
	 * send network infomation to jy server
	 * @throws JSONException 
	 */
	public void reportNetworkType() throws JSONException
	{
		// Wi-Fi wins over mobile when both are connected; any connected mobile network is reported
		// as "3g", and neither gives "unknown".
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
		
		String type = "unknown";
		if(wifiState == NetworkInfo.State.CONNECTED)
		{
			type = "wifi";
		}else if(mobileState == NetworkInfo.State.CONNECTED)
		{
			type = "3g";
		}
		if(appConfig.getHttpServer() != null)
		{
			//do report
			String config = appConfig.getHttpServer().getParam("SURFMETHOD");
			// The server's SURFMETHOD parameter is parsed as JSON, and bad JSON throws
			// JSONException to the caller. The detected type is added only when that object lacks
			// a non-empty SURFMETHOD, so an existing value is kept.
			JSONObject jo = new JSONObject(config);
			if(!jo.has("SURFMETHOD") || (jo.get("SURFMETHOD").toString() == null || jo.get("SURFMETHOD").toString().length() <= 0)){
				Map p = new HashMap();
				p.put("SURFMETHOD", type);
				appConfig.getHttpServer().addParams(p);
			}
		}
		
	}
	
	String imagePath;
	@Override
	public String createPhotoPath(){
		String photoName = "";
		String imgPath = Environment.getExternalStorageDirectory() + "/zztztkh";
		File f = new File(imgPath);
		// File.delete fails on a non-empty directory, so an existing folder that holds photos
		// survives and mkdir is skipped.
		if (f.exists())
			f.delete();
		if(!f.exists())
			f.mkdir();
		Date nowTime = new Date();
		// Names are only as precise as the second, so two photos taken in the same second get the
		// same path.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		photoName = sdf.format(nowTime) + ".jpeg";
		
		photoName = imgPath + "/" + photoName;
		return photoName;
	}
	
	void requestVersion(){
		// Request code 2 carries the app's upVersion; MainUpdateCheckCallback handles the reply.
		TztNetWork.Request request = new TztNetWork.Request(appConfig.getJyConnection(), 2, new MainUpdateCheckCallback(this));
		request.setParam("Version", appConfig.upVersion);
		addCommonParams(request);
		request.send();
	}
	
    /**
     * These listeners are built once per activity as field initializers, before onCreate, and are
     * handed to the web view in initWebView and to the title bar in addTitleBar.
     */
    private TztWebViewClientUrlDealListener urlDealListener = new WebUrlListener(this);
    private TztWebViewProgressListener progressListener = new MainWebProgressListener(this);
    private TztWebViewRequestListener requestListener = new MainWebRequestListener(this);
    
    private TztWebViewAudioListener audioListener = new MainWebAudioListener(this);
    
    public TztWebViewCERRequestListener cerRequestListener = new CertApplyListener(this);
    private TitleBarListener titleListener = new TitleClickListener(this);
    private TitleBarMenuListener titleMenuListener = new TitleMenuListener(this);
	
	private void initWebView(LinearLayout layout)
	{
		webView = new TztWebView(layout.getContext());
        //设置空间属性
        android.widget.LinearLayout.LayoutParams llparam = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 with WRAP_CONTENT lets the web view take all the height left below the
        // fixed-height title bar.
        llparam.weight = 1;
        webView.setBackgroundColor(AppUtils.getColor(getApplicationContext(), "tzt_webviewactivitybackground"));
        webView.setLayoutParams(llparam);//设置WEBView属性
        
        webView.setTztWebViewClientUrlDealListener(urlDealListener);
        webView.setTztWebViewProgressListener(progressListener);
        webView.setTztWebViewRequestListener(requestListener);
        webView.setTztWebViewAudioListener(this.audioListener);
        webView.setTztWebViewCERRequestListener(this.cerRequestListener);
        webView.setWebServer(this.appConfig.getHttpServer());
        String initUrl = "";
        Intent intent = this.getIntent();
        // The "initurl" launch extra wins; otherwise the tztinitadvurl system setting is used.
        // currentUrl records it for later reloads.
        if (intent!=null && intent.getExtras() != null)
        	initUrl = intent.getExtras().getString("initurl");
        if (initUrl == null || initUrl.length()<=0)
        	initUrl = this.appConfig.getSystemSetting("tztinitadvurl", 1);
        currentUrl=initUrl;
        webView.loadUrl(initUrl);
        layout.addView(webView);
	}
	
	public void startBackgroundTask(boolean full){
		// Only the first call with full set to true starts the task, and it runs on its own
		// thread.
		if (firstLoad && full)
		{
			firstLoad = false;
			new Thread(new SplashDelayTask(this)).start();
		}
	}

	private String license = "";
	String contactEmail = "service@broker.example";
	@Override
	public void addTitleBar(LinearLayout layout) {
		titleBar = new MainTitleBarLayout(
				this,
				layout.getContext()
		);
		titleBar.setLeftButton(11);
		titleBar.setRightButton(9);
		titleBar.refresh();
		titleBar.setTitleBarListener(titleListener);		
		titleBar.setTitleBarMenuListener(titleMenuListener);
		// 50dp converted to pixels; at density 2.0 this is 100 px.
		int height = (int) (50 * this.getApplicationContext().getResources().getDisplayMetrics().density);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				height));
		layout.addView(titleBar);
	}
	public void savePref(String key,String value){
		
		SharedPreferences settings = getSharedPreferences(getPackageName() + ".pwd", Context.MODE_PRIVATE) ;
		SharedPreferences.Editor editor = settings.edit();
		// the stored values are passwords, so only the key is logged
		Log.e("SharedPreferences", key);
		editor.putString(key, value);
		// commit writes synchronously, so getPwdPref sees the value as soon as this returns.
		editor.commit();
	}
	
	/**
	 * initiate activity and dispose parameter
	 */
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(AppUtils.getLayoutId(this, "tztmain_htsc"));
		
		// Set before any dialog can appear so that confirmExit and showAlert choose
		// TztConfirmDialog.
		AppConfig.ready = true;
		// Setup runs only while no title bar exists, so the views and provider are not built twice
		// for this instance.
		if(titleBar == null){
			fromIntent = getIntent().getStringExtra("fromintent");
			license = appConfig.getSystemSettings().getValue("license", 0);
			contactEmail = appConfig.getSystemSettings().getValue("emailaddress", 0);
			if(license != null){
				// Logs only the first half of the license; a 10-character license logs 5
				// characters.
				Log.e("License", license.substring(0, license.length()/2));
			}
			Log.e("version", this.getVersion());
			// The provider must be obtained and licensed here, before getSignInfo uses
			// cspProvider.
			this.providerManager = ProviderManager.GetSingleton(this);
			this.cspProvider = this.providerManager.GetProvider("QualeliaProvider");
			this.cspProvider.setLicense(license);
			AppConfig.store.init();
			
			Intent intent =  getIntent();
			if (intent != null)
			{
				String prefixStr =  intent.getStringExtra("PreFix");	
				String prefixStr2 =  intent.getStringExtra("SkinType");	
				String prefixStr3 =  intent.getStringExtra("CallBackScheme");	
				String prefixStr4 =  intent.getStringExtra("CallPlatForm");
				if (prefixStr != null && prefixStr.length() > 0){
					PrefixConfig.setPrefix(prefixStr);
				}
				// Unlike PreFix, these three checks pass for any non-null value, because length()
				// >= 0 always holds, so even "" is applied.
				if (prefixStr2 != null && prefixStr2.length() >= 0){
					SkinManager.setSkinType(prefixStr2);
				}
				if (prefixStr3 != null && prefixStr3.length() >=0){
					// CallBackScheme becomes the account; when set, the cancel path in
					// onActivityResult opens it as a URI.
					setAccount(prefixStr3);
				}
				if (prefixStr4 != null && prefixStr4.length() >=0){
					setToken(prefixStr4);
				}

				if (prefixStr != null && prefixStr.length() > 0)
					Log.e("getStringExtra", prefixStr);
				if (prefixStr2 != null && prefixStr2.length() >= 0)
					Log.e("getStringExtra", prefixStr2);
				if (prefixStr3 != null && prefixStr3.length() >= 0)
					Log.e("getStringExtra", prefixStr3);
				if (prefixStr4 != null && prefixStr4.length() >= 0)
					Log.e("getStringExtra", prefixStr4);
			}
			LinearLayout layout = findViewById(AppUtils.getViewId(this, "tztmainview"));
			addTitleBar(layout);
			initWebView(layout);
			// Exactly one branch runs: a normal launch starts the background task, and a launch
			// with "fromintent" requests a version check instead.
			if(fromIntent == null || fromIntent.length() <= 0){
				startBackgroundTask(true);
			}
			if(fromIntent != null && fromIntent.length() > 0){
				requestVersion();
			}
		}
	} 
	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
	}  
    
	
	@Override  
	protected void onResume() {  
		super.onResume();  
	}  
	@Override  
	protected void onStop() {  
		super.onStop();  
	}
	/**
	 * One shared Runnable, posted to the UI thread after an image is saved or the URL changes.
	 */
	Runnable reloadTask = new WebViewReloadTask(this);
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("MyCamera", "onActivityResult;requestCode="+requestCode);
		// Cancelled or failed results are ignored.
		if(resultCode == RESULT_OK)   {
			if(requestCode == 100 || requestCode == 101){
				Bitmap bitmap = null;
				// Without a camera file, the "data" extra thumbnail is used only when external
				// storage is mounted; the returned URI's path is tried only when there are no
				// extras.
				if(cameraFilePath == null || cameraFilePath.length() <= 0){
					if(data != null){
						Bundle extras = data.getExtras();
						if (extras != null) {
							Object obj = extras.get("data");
							if(obj != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
								bitmap = (Bitmap)obj;
							}
						}else if(data.getData() != null){
							String path = data.getData().getPath();
							if(path != null){
								bitmap = this.loadCompressedBitmap(path, requestCode);
							}
						}
					}
				}else{
					bitmap = this.loadCompressedBitmap(cameraFilePath, requestCode);
				}
				if(bitmap != null){
					try {
						// The bitmap is written to imagePath and recycled, then the page reloads;
						// a failed save shows a toast and skips the reload.
						saveBitmap(bitmap, imagePath);
						if(bitmap != null){
							bitmap.recycle();
						}
						runOnUiThread(reloadTask);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
					}
				}
			}else if(requestCode == 103){
				// Code 103 is a gallery pick; the chosen URI is decoded with the request code and
				// saved the same way as a camera photo.
				Uri uri1 = data.getData();
				Log.e("uri", uri1.toString());
				try
				{
					Bitmap bitmap1 = loadBitmap(uri1,requestCode);
					if (bitmap1 != null) {
		 
						try {
							saveBitmap(bitmap1, imagePath);
							if(bitmap1 != null){
								bitmap1.recycle();
							}
							runOnUiThread(reloadTask);
						} catch (IOException ex) {
							ex.printStackTrace();
							Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
						}
		 
					}
		 
				} catch (Exception e)
				{
					Log.e("Exception", e.getMessage(),e);
				}
			}else if(requestCode == 102)
			{
				if (data!=null)
				{
					Bundle bundle = data.getExtras();
					if (bundle != null)
					{
						// On cancel the max count is saved and the activity finishes. The callback
						// scheme is opened when set; otherwise the process is killed if the
						// activity was launched with "fromintent".
						if (bundle.getBoolean("onCancelActivity")){
							appConfig.saveMaxCount();
							this.finish();
							if(this.getAccount() != null && this.getAccount().length() > 0){
								Intent intent = new Intent();
								intent.setData(Uri.parse(this.getAccount()));
								startActivity(intent);
							}else{
								appConfig.saveMaxCount();
								this.finish();
								if(fromIntent != null && fromIntent.length() > 0){
									android.os.Process.killProcess(android.os.Process.myPid()); 
								}
							}
						}else{
							String url = bundle.getString("url");
							// A non-empty URL that differs from the current web tag becomes
							// currentUrl and triggers a reload.
							if (url != null && url.length()>0 && !url.equals(this.webView.getCurrWebTag()))
							{
								this.currentUrl = url;
								runOnUiThread(reloadTask);
							}
						}
					}
				}
			}
		}
	} 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back-key presses go to confirmExit and return false; other keys use the default
		// handling.
		if (keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) //执行回退操作
		{//确认退出系统
			confirmExit();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

}
