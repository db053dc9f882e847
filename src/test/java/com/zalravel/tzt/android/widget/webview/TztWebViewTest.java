package com.zalravel.tzt.android.widget.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web view stack and the page bridge's parsing and defaults. */
@RunWith(RobolectricTestRunner.class)
public class TztWebViewTest {
	Activity activity;
	TztWebView web;
	List<List<Object>> calls = new ArrayList<List<Object>>();
	boolean handled;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		web = new TztWebView(activity);
		Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { TztWebViewClientUrlDealListener.class, TztWebViewAudioListener.class }, (p, m, args) -> {
					List<Object> call = new ArrayList<Object>(Arrays.asList(m.getName()));
					call.addAll(Arrays.asList(args == null ? new Object[0] : args));
					calls.add(call);
					return m.getReturnType() == boolean.class ? handled : null;
				});
		web.setTztWebViewClientUrlDealListener((TztWebViewClientUrlDealListener) listener);
		web.setTztWebViewAudioListener((TztWebViewAudioListener) listener);
		web.loadUrl("http://127.0.0.1/a.html");
	}

	boolean page(String url) {
		WebView view = web.getCurWebView();
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void stack() {
		web.loadUrl("http://127.0.0.1/b.html");
		assertEquals("http://127.0.0.1/b.html", web.getCurrWebTag());
		assertEquals("http://127.0.0.1/b.html", web.getTitle());
		shadowOf(web.getCurWebView()).setCanGoBack(true);
		web.goBack();
		assertEquals(1, shadowOf(web.getCurWebView()).getGoBackInvocations());
		shadowOf(web.getCurWebView()).setCanGoBack(false);
		assertTrue(web.canGoBack());
		web.goBack();
		assertEquals("http://127.0.0.1/a.html", web.getCurrWebTag());
		assertFalse(web.canGoBack());
		web.goBack();
		assertEquals(1, web.getChildCount());
		web.closeCurrWebView();
		assertNull(web.getCurWebView());
		assertEquals("", web.getCurrWebTag());
		assertFalse(web.canGoBack());
	}

	@Test
	public void parsing() {
		assertTrue(page("http://action:onOpenVideo/?wParam=7&cardId=1%2B2+x&urltrue=http%3A%2F%2Fh%2Fa%3Fb%3D1%26c%3D2"));
		List<Object> call = calls.get(0);
		assertEquals(Arrays.asList("onOpenVideo", 7, "http://127.0.0.1/a.html"), call.subList(0, 3));
		assertEquals("1+2 x", ((Map) call.get(3)).get("cardId"));
		assertEquals("http://h/a?b=1&c=2", ((Map) call.get(3)).get("urltrue"));
		assertTrue(page("http://action:onPhotograph?wParam=x"));
		assertEquals(Arrays.asList("onPhotograph", 0), calls.get(1).subList(0, 2));
		assertTrue(page("http://action:noSuchAction/"));
		assertEquals(2, calls.size());
		assertFalse(page("http://127.0.0.1/c.html?x=1"));
		assertEquals("OnLoadingUrl", calls.get(2).get(0));
		assertEquals("1", ((Map) calls.get(2).get(2)).get("x"));
		handled = true;
		assertTrue(page("http://127.0.0.1/c.html"));
	}

	@Test
	public void defaults() {
		web.loadUrl("http://127.0.0.1/b.html");
		page("http://action:OnActionCall/?number=95597");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95597", dial.getDataString());
		page("http://action:OnActionPageType/?pagetype=10061&url=http%3A%2F%2F127.0.0.1%2Finfo.html");
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zalravel.tzt.android.app.Activity10061", info.getComponent().getClassName());
		assertEquals("http://127.0.0.1/info.html", info.getStringExtra("url"));
		page("http://action:OnActionPageType/?pagetype=10062&url=x");
		assertNull(shadowOf(activity).getNextStartedActivity());
		page("http://action:OnFinishCurrentView/");
		assertEquals("http://127.0.0.1/a.html", web.getCurrWebTag());

		handled = true;
		web.loadUrl("http://127.0.0.1/b.html");
		page("http://action:OnActionCall/?number=95597");
		page("http://action:OnActionPageType/?pagetype=10061&url=x");
		page("http://action:OnFinishCurrentView/");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("http://127.0.0.1/b.html", web.getCurrWebTag());
	}
}
