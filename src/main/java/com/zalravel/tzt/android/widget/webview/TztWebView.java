/*
 * Keeps a stack of WebViews in a FrameLayout, and the last child is the page the user sees and
 * acts on. TztWebViewClient sends each navigation of any page to dealUrl. dealUrl routes action
 * URLs by name to whichever listener has been set. Results go back to the page through answer,
 * which posts a javascript: URL onto the top view on the main thread. Image uploads read a saved
 * file, add fields from the listener and go out through the HttpServer given to setWebServer, so
 * that setter must be called before any upload action; UpLoadImageHandler then returns the reply
 * through answer.
 */
package com.zalravel.tzt.android.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.a.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 页面容器：loadUrl在最上层新开一个WebView(tag为url)，返回时先退页面历史再关上层页面。
 * 页面通过跳转 http://action:NAME/?k=v&... 调用同名的监听方法，callback参数为页面的js回调函数。
 */
public class TztWebView extends FrameLayout {
	public static final String ACTION = "http://action:";

	private TztWebViewAudioListener audioListener;
	private TztWebViewCERRequestListener cerRequestListener;
	private TztWebViewClientUrlDealListener urlDealListener;
	private TztWebViewProgressListener progressListener;
	private TztWebViewRequestListener requestListener;
	private HttpServer webServer;
	/**
	 * answer may be reached from a network callback; posting through a main-looper handler keeps
	 * the WebView call on the UI thread, where WebView methods belong.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public TztWebView(Context context) {
		super(context);
	}

	// 在最上层新开页面
	public void loadUrl(String url) {
		// Each call adds a new view on top, and earlier pages stay underneath with their own
		// history.
		WebView view = new WebView(getContext());
		// The tag keeps the address the page was opened with, not where it navigated later, and
		// getCurrWebTag reports that address.
		view.setTag(url);
		view.getSettings().setJavaScriptEnabled(true);
		// Every view gets its own clients, and all of them point back to this container, so action
		// URLs from any page reach dealUrl and progress reaches the one shared listener.
		view.setWebViewClient(new TztWebViewClient(this));
		view.setWebChromeClient(new TztWebChromeClient(this));
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		view.loadUrl(url);
	}

	public WebView getCurWebView() {
		int count = getChildCount();
		// The top page is the child added last; with no children the result is null. The cast
		// relies on children being the WebViews that loadUrl adds.
		return count > 0 ? (WebView) getChildAt(count - 1) : null;
	}

	public String getCurrWebTag() {
		WebView view = getCurWebView();
		// An empty page stack gives an empty tag rather than null.
		return view == null ? "" : (String) view.getTag();
	}

	public void closeCurrWebView() {
		WebView view = getCurWebView();
		if (view != null) {
			// The view is detached before destroy frees its resources, and the page below it
			// becomes the current one.
			removeView(view);
			view.destroy();
		}
	}

	public boolean canGoBack() {
		WebView view = getCurWebView();
		// True while the top page has history or another page lies beneath it; a single page with
		// no history gives false, so the caller can handle back itself.
		return view != null && (view.canGoBack() || getChildCount() > 1);
	}

	public void goBack() {
		WebView view = getCurWebView();
		// Page history is used up before the page is closed, and the bottom page is never closed
		// here.
		if (view != null && view.canGoBack()) {
			view.goBack();
		} else if (getChildCount() > 1) {
			closeCurrWebView();
		}
	}

	public String getTitle() {
		WebView view = getCurWebView();
		return view == null ? "" : view.getTitle();
	}

	public void setWebServer(HttpServer server) {
		webServer = server;
	}

	public void setTztWebViewAudioListener(TztWebViewAudioListener listener) {
		audioListener = listener;
	}

	public void setTztWebViewCERRequestListener(TztWebViewCERRequestListener listener) {
		cerRequestListener = listener;
	}

	public void setTztWebViewClientUrlDealListener(TztWebViewClientUrlDealListener listener) {
		urlDealListener = listener;
	}

	public void setTztWebViewProgressListener(TztWebViewProgressListener listener) {
		progressListener = listener;
	}

	public TztWebViewProgressListener getTztWebViewProgressListener() {
		return progressListener;
	}

	public void setTztWebViewRequestListener(TztWebViewRequestListener listener) {
		requestListener = listener;
	}

	/**
	 * 页面跳转：动作地址交给监听方法并拦截，其它地址先问OnLoadingUrl，返回false则照常加载
	 */
	boolean dealUrl(String url) {
		Map<String, String> map = parseQuery(url);
		if (!url.startsWith(ACTION)) {
			// Plain URLs go to OnLoadingUrl with their parsed query. A true result stops the
			// WebView's own load; with no listener the result is false and the page loads as
			// usual.
			return urlDealListener != null && urlDealListener.OnLoadingUrl(url, map);
		}
		String name = url.substring(ACTION.length()).split("[/?]")[0];
		String callback = map.get("callback");
		int wParam = AppUtils.parseInt(map.get("wParam"));
		int requestId = AppUtils.parseInt(map.get("requestId"));
		// Audio listeners get the tag of the page on top, so they can tell which page asked.
		String tag = getCurrWebTag();
		// An unknown name, or a known name whose listener is unset, does nothing, and the URL is
		// still consumed by the final return.
		if ("onPhotograph".equals(name) && audioListener != null) {
			audioListener.onPhotograph(wParam, tag, map);
		} else if ("onOpenVideo".equals(name) && audioListener != null) {
			audioListener.onOpenVideo(wParam, tag, map);
		} else if ("onShareWeiXin".equals(name) && audioListener != null) {
			audioListener.onShareWeiXin(wParam, tag, map);
		} else if ("onShareSinaWeiBo".equals(name) && audioListener != null) {
			audioListener.onShareSinaWeiBo(wParam, tag, map);
		} else if ("onShareQQSpace".equals(name) && audioListener != null) {
			audioListener.onShareQQSpace(wParam, tag, map);
		} else if ("onUpLoadImage".equals(name)) {
			// Upload needs no listener here, but it does use the web server set through
			// setWebServer.
			upLoadImage(map, callback);
		} else if ("onCreateP10".equals(name) && cerRequestListener != null) {
			cerRequestListener.onCreateP10(requestId, callback, map);
		} else if ("onRequestCER".equals(name) && cerRequestListener != null) {
			cerRequestListener.onRequestCER(requestId, callback, map);
		} else if ("getCertDN".equals(name) && requestListener != null) {
			// The query results go through answer, which quotes Strings and turns Maps into JSON
			// objects for the page's callback.
			answer(callback, requestListener.getCertDN(map.get("tztcerttype")));
		} else if ("getCertSN".equals(name) && requestListener != null) {
			answer(callback, requestListener.getCertSN(map.get("tztcerttype")));
		} else if ("getSignature".equals(name) && requestListener != null) {
			answer(callback, requestListener.getSignature(map.get("concatString"), map.get("tztcerttype")));
		} else if ("getSignatureAddParam".equals(name) && requestListener != null) {
			answer(callback, requestListener.getSignatureAddParam(map.get("tztcerttype")));
		} else if ("getLocalData".equals(name) && requestListener != null) {
			answer(callback, requestListener.getLocalData(map.get("key")));
		} else if ("OnActionCall".equals(name)) {
			String number = map.get("number");
			if (urlDealListener == null || !urlDealListener.OnActionCall(number, map)) {
				// When the listener is absent or declines, the dialer opens with the number filled
				// in and no call is placed.
				getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
			}
		} else if ("OnActionPageType".equals(name)) {
			int pagetype = AppUtils.parseInt(map.get("pagetype"));
			// The default runs only when the listener is absent or returns false, and it exists
			// only for this one page type, whose activity gets the page's url value.
			if ((urlDealListener == null || !urlDealListener.OnActionPageType(pagetype, callback, map))
					&& pagetype == 10061) {
				Intent intent = new Intent();
				intent.putExtra("url", map.get("url"));
				intent.setClassName(getContext(), "com.zalravel.tzt.android.app.Activity10061");
				getContext().startActivity(intent);
			}
		} else if ("OnActionStock".equals(name) && urlDealListener != null) {
			urlDealListener.OnActionStock(map.get("stockCode"), map.get("stockName"));
		} else if ("OnFinishCurrentView".equals(name)) {
			// A listener that returns true keeps the top page open.
			if (urlDealListener == null || !urlDealListener.OnFinishCurrentView()) {
				closeCurrWebView();
			}
		} else if ("OnReturenBack".equals(name) && urlDealListener != null) {
			urlDealListener.OnReturenBack();
		}
		// Every action URL is consumed, so the WebView never tries to load it.
		return true;
	}

	/**
	 * 上传图片：读出val处保存的照片(应用files目录下)，加上getUpLoadImageAddParam的参数，经本地web服务发出，
	 * 应答字段以json对象交给callback
	 */
	void upLoadImage(Map<String, String> map, String callback) {
		// val is a path relative to the app's files directory, such as idcard/front.jpg.
		File file = new File(getContext().getFilesDir(), "" + map.get("val"));
		// The buffer is sized from the file length. For a missing file, opening the stream throws,
		// and the error goes to the page below.
		byte[] buf = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(buf);
			in.close();
		} catch (IOException e) {
			// A read failure reaches the page in the same form as a network error, with ErrorNo
			// -1.
			new UpLoadImageHandler(this, callback).onError(null, null, "读取图片失败");
			return;
		}
		// Copying leaves the caller's map untouched. callback is removed so it is not sent, and
		// the other page parameters pass through to the server.
		Map params = new HashMap(map);
		params.remove("callback");
		if (audioListener != null) {
			// Listener fields are added after the page's parameters, so they replace any page
			// value with the same key.
			params.putAll(audioListener.getUpLoadImageAddParam(buf));
		}
		// BinData goes in last so nothing can override it, and NO_WRAP keeps the encoded picture
		// on one line.
		params.put("BinData", Base64.encodeToString(buf, Base64.NO_WRAP));
		webServer.send(params, new UpLoadImageHandler(this, callback));
	}

	/**
	 * 把结果交给页面的js函数：字符串加引号，Map转为json对象，null原样
	 */
	void answer(String callback, Object value) {
		// Without a callback name the result is discarded.
		if (callback == null || callback.length() <= 0) {
			return;
		}
		// callback dn with "CN=x" gives javascript:dn("CN=x"), a null value gives
		// javascript:sig(null), and a Map becomes a JSON object literal; quote escapes the quotes
		// and backslashes in the text.
		final String js = "javascript:" + callback + "("
				+ (value instanceof Map ? new JSONObject((Map) value).toString()
						: value == null ? "null" : JSONObject.quote(value.toString())) + ")";
		handler.post(new Runnable() {
			public void run() {
				// The top view is looked up when the post runs, so the answer goes to whichever
				// page is on top at that moment.
				WebView view = getCurWebView();
				if (view != null) {
					view.loadUrl(js);
				}
			}
		});
	}

	// url中?之后的参数，值按UTF-8解码
	static Map<String, String> parseQuery(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Only the text after the first ? is read, and a URL without ? gives an empty map.
		int start = url.indexOf('?');
		if (start < 0) {
			return map;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no = or with an empty key are skipped, while a=... with an empty value is
			// kept as an empty string. A repeated key keeps its last value.
			if (eq <= 0) {
				continue;
			}
			try {
				// URLDecoder turns %xx escapes into UTF-8 text and + into a space.
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				// A value with a malformed escape is kept exactly as written.
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
