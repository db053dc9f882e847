/*
 * Holds process-wide configuration as a lazily created singleton. The constructor reads the GBK
 * ini asset into SystemSettings and opens either the balancing (jh) or the trade (jy) connection.
 * It also loads the stored max count, parses the view-flow ids and checks whether the widget class
 * can be instantiated. setContext must run before getInstance, because the constructor and the
 * preference helpers use the static context. With balancing on, a request sent at construction
 * lets ServerAddressCallback save host names in the config.cfg preferences, which later
 * connections use before the ini hosts.
 */
package com.zalravel.tzt.android.base;

import TztNetWork.Connection;
import TztNetWork.Request;

import android.content.Context;
import android.util.Log;

import com.zalravel.tzt.android.util.StationInfo;
import com.zalravel.tzt.android.util.StorageManager;
import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.ini.IniParser;
import com.zalravel.tzt.android.util.ini.SystemSettings;
import com.zalravel.tzt.android.widget.a.HttpRequestListener;
import com.zalravel.tzt.android.widget.a.HttpServer;
import com.zalravel.tzt.android.widget.a.j;

import java.util.Vector;

public class AppConfig {
	private static AppConfig instance;
	private static Context context;
	private Connection jyConnection;
	private Connection jhConnection;
	private static HttpServer httpServer = null;

	public static boolean ready = false;
	public boolean killProcess;
	
	SystemSettings systemSettings = null;
	
	public String upVersion = "";
	public static String gpsX = null;
	public static String gpsY = null;
	
	/**
	 * Built in the constructor; TztRequestListener reads its op station for every request it
	 * prepares.
	 */
	public static StationInfo store;
	//逻辑流程成员变量
	private HttpRequestListener requestListener = new TztRequestListener(this);
	
	//逻辑流程
	protected static int modeZero = 0;
	/**
	 * Link type used when a request has no reqlinktype; getConnectionByType ignores the type
	 * anyway.
	 */
	protected static int defaultLinkType = 1;
	protected static int modeTwo = 2;
	protected static int modeThree = 3;
	protected static int modeUnset = -1;
	
	//token的值
	static String tokenDefault = "";
	/**
	 * One token per tokentype (1, 2, any other value). TztRequestListener fills them from
	 * responses and sends each back on later requests of the same type.
	 */
	static String tokenType1 = "";
	static String tokenType2 = "";
	
	public static String mobileCode = "";
	public static boolean packageWithProguard;
	public boolean needJunHeng;
	public int maxCount;
	public int[] viewFlowIds;
	
	
	public AppConfig() {
		//初始化ini的配置
		loadSystemSetting(context);
		//是否需要连接均衡服务器
		needJunHeng = (AppUtils.parseInt(systemSettings.getValue("tztNeedJunHeng", 0)) > 0);
		//升级信息
		upVersion = systemSettings.getValue("tztUpVersion", 0);
		//连接服务器，默认交易服务器
		if(needJunHeng) {
			// Only one connection is opened here; the other is created on the first call of its
			// getter.
			connectJhServer();
		} else {
			connectJyServer();
		}
		loadMaxCount(context);
		store = new StationInfo(context);
		parseViewFlowKeys();
		// killProcess is true only when tztNokillProcess is exactly "1".
		killProcess = "1".equals(getSystemSetting("tztNokillProcess", 0));
		Log.e("record", "bKillProcess=" + killProcess);
		try {
			j proguard;
			// newInstance never returns null. So packageWithProguard is false whenever the class
			// loads and instantiates, and true when that throws.
			proguard = (j) Class.forName("com.zalravel.tzt.android.widget.a.j").newInstance();
			if(proguard != null) {
				packageWithProguard = false;
			} else {
				packageWithProguard = true;
			}
		} catch(Exception exception) {
			packageWithProguard = true;
		}
		Log.e("record", "m_bPackageWithProguard=" + packageWithProguard);
		// getJhConnection retries connectJhServer if the field is still null.
		// ServerAddressCallback handles the reply to this type-2 request.
		if(needJunHeng && getJhConnection() != null) {
			Request request = new Request(getJhConnection(), 2, new ServerAddressCallback(this));
			request.setParam("Version", upVersion);
			request.send();
		}
	}
	
	//返回服务器连接
	Connection getConnectionByType(int type) {
		// Every link type maps to the trade connection, which is opened on demand.
		return getJyConnection();
	}
	
	//单例
	public static AppConfig getInstance() {
		// Relies on setContext having already run, since the constructor reads the static context.
		if(AppConfig.instance == null) {
			AppConfig.instance = new AppConfig();
		}
		return AppConfig.instance;
	}
	
	/**
	 * Looks up key=value in CRLF-separated text. The key is searched in a lowercased copy, so it
	 * must be lowercase, but the value is cut from the original text and keeps its case. A hit
	 * counts only at the start of the text or right after CRLF, and only when '=' follows at once.
	 * Example: "A=1\r\nmaxcount=5\r\n" with "maxcount" matches at 5, '=' at 13, line end at 15,
	 * giving "5". Null text or no match gives "-1".
	 */
	public static String parseIniValue(String text, String key, boolean option) {
		String result = "-1";
		int i;
		int keyIndex;
		String lowerText;
		if (text == null)
			return result;
		lowerText = text.toLowerCase();
		i = 0;
		while (true) {
			// Stops when fewer characters remain after i than the key plus '=' needs.
			if (key.length() + i >= lowerText.length())
				break;
			keyIndex = lowerText.indexOf(key, i);
			// Moves past this occurrence so that the next indexOf finds a later one.
			i += key.length() + keyIndex;
			if (keyIndex == 0 || keyIndex >= 2
					&& lowerText.substring(keyIndex - 2, keyIndex).equals("\r\n")) {
				if (!lowerText.substring(key.length() + keyIndex, keyIndex + key.length() + 1).equals(
						"="))
					continue;
				if (keyIndex < 0)
					break;
				int lineEnd = lowerText.indexOf("\r\n", keyIndex);
				if (lineEnd < 0)
					lineEnd = lowerText.length();
				if (lineEnd > 0)
					try {
						return text.substring(keyIndex + key.length() + 1, lineEnd);
					} catch (Exception exception) {
						break;
					}
				break;
			}
		}

		return result;
	}
	
	public static void setContext(Context appContext) {
		context = appContext;
	}
	
	/**
	 * Splits on every separator and keeps empty pieces between adjacent separators. A tail after
	 * the last separator is kept only when it is non-empty and has no CR or LF. Examples: "1|2|"
	 * gives ["1","2"] and "1||3" gives ["1","","3"].
	 */
	public static String[] splitString(String text, char separator)
	{
		Vector vector = new Vector();
		int start = 0;
		int index = text.indexOf(separator, 0);
		while(index >= 0) 
	    {
	      vector.addElement(text.substring(start, index));
	      start = index + 1;//char 占位
	      index = text.indexOf(separator, start);
	    }
	    if(start < text.length())
	    {
	      String tail = text.substring(start);
	      if(tail.indexOf("\r") < 0 && tail.indexOf("\n") < 0)
	        vector.addElement(tail);
	    }
	    String parts[] = new String[vector.size()];
	    vector.copyInto(parts);
	    return parts;
	}
	
	/**
	 * Returns defaultValue when the key is missing; a value that does not parse gives 0.
	 */
	public int readIntConfig(String text, String key, int defaultValue) {
		int value = defaultValue;
		String setting = AppConfig.parseIniValue(text, key, true);
		// Any exception while parsing falls back to defaultValue.
		try {
			if(!setting.equals("-1")){
				value = AppUtils.parseInt(setting);
			} else {
				value = defaultValue;
			}
		} catch(Exception ex) {
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * Missing keys give an empty string, which the connect methods treat as having no saved host.
	 */
	public String getPref(String key) {
		return context.getSharedPreferences("config.cfg", Context.MODE_PRIVATE).getString(key, "");
	}
	
	public String getSystemSetting(String key, int index) {
		return systemSettings.getValue(key, index);
	}
	
	public void setPref(String key, String value) {
		// commit writes synchronously before returning.
		android.content.SharedPreferences.Editor editor = context.getSharedPreferences("config.cfg", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void connectJhServer() {
		// Does nothing unless needJunHeng is set. A saved tztJHHost preference overrides the ini
		// host, while the port always comes from the ini.
		if(needJunHeng) {
			String hostName;
			String port;
			String mrhost = this.getPref("tztJHHost");
			if(mrhost == null || mrhost.length() <= 0) {
				hostName = systemSettings.getValue("tztJHHost", 0);
			} else {
				hostName = mrhost;
			}
			port = systemSettings.getValue("tztJHPort", 0);
			jhConnection = new Connection(AppConfig.context, hostName, AppUtils.parseInt(port), 0);
		}
 	}
	
	//加载ini
	public boolean loadSystemSetting(Context context) {
		// Returns false only when the file is missing or empty. An exception while parsing still
		// returns true, leaving the sections read so far.
		try {
			byte fileBytes[] = AppUtils.readFile(context, "tzt_SystermSetting_kh.ini");
			if(fileBytes == null || fileBytes.length <= 0) {
				return false;
			}
			IniParser iniparser = new IniParser(fileBytes, 0, fileBytes.length, "GBK");
			if(systemSettings == null) {
				systemSettings = new SystemSettings();
			}
			systemSettings.systemSetting = iniparser.getSection("systemsetting");
			systemSettings.gridOrList = iniparser.getSection("sys_gridorlist");
			systemSettings.toolbarMenuFundTrade = iniparser.getSection("sys_toolbar_menu_fundtrade");
			systemSettings.toolbarMenuOther = iniparser.getSection("sys_toolbar_menu_other");
			systemSettings.toolbarMenuMore = iniparser.getSection("sys_toolbar_menu_more");
			systemSettings.toolbarMenuRzrqTrade = iniparser.getSection("sys_toolbar_menu_rzrqtrade");
			systemSettings.toolbarMenuStockTrade = iniparser.getSection("sys_toolbar_menu_stocktrade");
			systemSettings.trendOrTech = iniparser.getSection("sys_trendortech");
			systemSettings.hrefUrl = iniparser.getSection("sys_hrefurl");
			systemSettings.toolbarMenuFutures = iniparser.getSection("sys_toolbar_menu_futures");

		} catch(Exception exception) {
		}
		return true;
	}
	
	public void connectJyServer() {
		// Always replaces jyConnection, so after ServerAddressCallback saves a new host, later
		// requests go to that host.
		String host = this.getPref("tztJyHost");
		String hostName = null;
		if(host == null || host.length() <= 0) {
			hostName = systemSettings.getValue("tztJyHost", 0);
		} else {
			hostName = host;
		}
		String port = systemSettings.getValue("tztJyPort", 0);
		jyConnection = new Connection(context, hostName, AppUtils.parseInt(port), 0);
	}
	
	public void loadMaxCount(Context context) {
		StorageManager storagemanager = null;
		byte data[];
		String text;
		try {
			// Storage slot 8, opened for reading. It holds a line such as "maxcount=5\r\n" written
			// by saveMaxCount, which gives maxCount 5. A missing key gives -1, and an empty slot
			// leaves maxCount at 0.
			storagemanager = new StorageManager(context, 8, false);
			data = storagemanager.read();
			storagemanager.close();
			if(data != null && data.length > 0) {
				text = new String(data);
				if(text != null && !text.equals("")) {
					maxCount = readIntConfig(text, "maxcount", -1);
				}
			}
		} catch(Exception exception) {
			return;
		}
	}
	
	public Connection getJyConnection() {
		// Lazily opens the trade connection on first use.
		if(jyConnection == null) {
			connectJyServer();
		}
		return jyConnection;
	}

	public Connection getJhConnection() {
		if(jhConnection == null) {
			connectJhServer();
		}
		return jhConnection;
	}
	
	/**
	 * Starts the shared static HTTP server, whose requests TztRequestListener prepares and whose
	 * responses it reads. Exceptions are printed and leave httpServer set to whatever was built.
	 */
	public void initHttpServer() {
		Log.i("Ajax", "onInitHttpServer");
		try {
			httpServer = new HttpServer(context, null, packageWithProguard);
			httpServer.init();
			httpServer.setRequestListener(requestListener);
			httpServer.start();
		} catch (Exception ex) {
			System.out.println(Log.getStackTraceString(ex));
		}
	}
	
	public HttpServer getHttpServer() {
		return httpServer;
	}
	
	public SystemSettings getSystemSettings(){
		return systemSettings;
	}
	
	public void saveMaxCount() {
		StorageManager storagemanager = null;
		try {
			storagemanager = new StorageManager(context, 8, true);
		} catch (Exception exception) {
		}
		try {
			// Writes the single CRLF-terminated line that loadMaxCount parses.
			String line = "maxcount=" + maxCount + "\r\n";
			storagemanager.write(line.getBytes());
			storagemanager.close();
		} catch (Exception e) {
			Log.e("error", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * tztViewFlowKey is a '|'-separated list of ints, so "3|7" gives {3, 7}. An empty list or any
	 * non-numeric or empty entry, as in "3||7", leaves a one-element array holding 0.
	 */
	public void parseViewFlowKeys() {
		try {
			String keystring = systemSettings.getValue("tztViewFlowKey", 0);
			String[] keys = AppConfig.splitString(keystring, '|');
			if(keys == null || keys.length <= 0) {
				viewFlowIds = new int[1];
			} else {
				viewFlowIds = new int[keys.length];
				for(int i = 0; i < keys.length; i++) {
					viewFlowIds[i] = Integer.parseInt(keys[i]);
				}

			}
		} catch(NumberFormatException exception) {
			viewFlowIds = new int[1];	
		}
	}
}
