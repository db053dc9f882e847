// Stand-in for the Baidu location SDK (not to be had): the distance-alert listener type.
package com.baidu.location;

public abstract class BDNotifyListener {
	public abstract void onNotify(BDLocation location, float distance);
}
