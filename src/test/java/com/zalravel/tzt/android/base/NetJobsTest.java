package com.zalravel.tzt.android.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs J11-J14: settings, balancing, the local web server and location. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppConfig.setContext(app);
	}

	/** J14: the ini's settings reach AppConfig; maxCount survives saveMaxCount/loadMaxCount. */
	@Test
	public void settings() {
		AppConfig config = new AppConfig();
		assertTrue(config.needJunHeng);
		assertEquals("127.0.0.1", config.getSystemSetting("tztJyHost", 0));
		assertEquals("127.0.0.1", config.getJyConnection().host);
		assertEquals(18080, config.getJhConnection().port);
		assertTrue(config.getSystemSetting("tztinitadvurl", 1).startsWith("http://127.0.0.1:"));
		assertEquals("", config.getSystemSetting("tztinitadvurl", 0));
		assertArrayEquals(new int[] { 1, 2, 3 }, config.viewFlowIds);
		config.maxCount = 7;
		config.saveMaxCount();
		assertEquals(7, new AppConfig().maxCount);
	}

	/** J13: starting MainApplication takes the last known location once, then unregisters. */
	@Test
	public void location() {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.25);
		loc.setLongitude(121.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		AppConfig.gpsX = AppConfig.gpsY = null;
		MainApplication main = new MainApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, main, "attach",
				ClassParameter.from(Context.class, app.getBaseContext()));
		main.onCreate();
		assertEquals("121.5", AppConfig.gpsX);
		assertEquals("31.25", AppConfig.gpsY);
		assertTrue(((List) ReflectionHelpers.getField(main.locClient, "listeners")).isEmpty());
	}
}
