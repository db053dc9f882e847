// Stand-in for the Baidu location SDK (not to be had): the listener g reports locations to.
package com.baidu.location;

public interface c {
	void a(a_2 location);

	void b(a_2 location);
}
