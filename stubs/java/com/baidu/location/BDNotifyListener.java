// Stand-in for the Baidu location SDK (not to be had): the distance-alert listener type.
package com.baidu.location;

public abstract class d {
	public abstract void a(a_2 location, float distance);
}
