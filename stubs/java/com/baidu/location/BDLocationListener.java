// Stand-in for the Baidu location SDK (not to be had): the listener LocationClient reports locations to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
