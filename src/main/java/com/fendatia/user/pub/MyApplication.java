/*
 * These static fields are shared process-wide and start from their defaults in each new process.
 */
package com.fendatia.user.pub;

import android.app.Application;

public class MyApplication extends Application {
	public static boolean isLogout;
	public static String userId;
	public static boolean havaNewMassage;
}
