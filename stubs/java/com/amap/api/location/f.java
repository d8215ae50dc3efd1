// Stand-in for the AMap location SDK's GPS listener at the caller's interval: hands fixes on like e.
package com.amap.api.location;

class f extends e {
	f(GpsLocator locator) {
		super(locator);
	}
}
