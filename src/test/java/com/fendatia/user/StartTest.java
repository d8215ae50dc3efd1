/*
 * Robolectric test that builds MainActivity from the package's launcher intent and checks the
 * application class, the home title, the map view and a visible call button.
 */
package com.fendatia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher intent opens the home screen. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherIntentOpensHomeScreen() {
		// getLaunchIntentForPackage returns null when no activity declares the launcher entry, so
		// the assertNotNull below checks the manifest.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage("com.fendatia.user");
		assertNotNull(launch);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
		Activity home = c.get();
		assertEquals("com.fendatia.user.pub.MyApplication", home.getApplication().getClass().getName());
		assertEquals("随缘出行", ((TextView) home.findViewById(R.id.title_text)).getText().toString());
		assertNotNull((MapView) home.findViewById(R.id.map));
		assertEquals(View.VISIBLE, ((Button) home.findViewById(R.id.call_btn)).getVisibility());
	}
}
