package com.lf.api;

import java.lang.reflect.Field;

/**
 * Tests begin behind the licence check: this sets License.getInstance()'s private isvalid.
 */
final class Licence {

	static void grant() throws Exception {
		set(true);
	}

	static void revoke() throws Exception {
		set(false);
	}

	private static void set(boolean valid) throws Exception {
		Field isvalid = License.class.getDeclaredField("isvalid");
		isvalid.setAccessible(true);
		isvalid.set(License.getInstance(), valid);
	}
}
