/*
 * Runs MainActivity, the address search screen and the common-address screen under Robolectric
 * against the test server, feeding GPS fixes through the shadow location manager and moving the
 * map camera directly. Helpers open the screen an activity started, wait for rows or text to
 * appear, and hand a finished screen's result back with receiveResult. Server-side results are
 * checked by posting to the server directly.
 */
package com.fendatia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fendatia.user.entity.MapEntity;
import com.fendatia.user.person.CommonAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Locate, nearby cars, moving the map, destination, home and company addresses. */
public class MapTest extends AppTestBase {
	/**
	 * The fix every test locates at; located() expects its lookup to name "天安门广场".
	 */
	private static final double LAT = 39.9035, LNG = 116.3975;
	/**
	 * Static so it keeps rising across tests: each fix is 10 s of elapsed time later than the
	 * last, the first at 10,000,000,000 ns.
	 */
	private static long nanos;

	private MainActivity home(boolean permitted) {
		// Skipping the grant leaves the screen without location access, the case
		// missingPermissionKeepsLocating checks.
		if (permitted) {
			shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		Intent launch = context().getPackageManager().getLaunchIntentForPackage("com.fendatia.user");
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	private MainActivity located() {
		MainActivity m = home(true);
		Location fix = new Location("gps");
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(nanos += 10_000_000_000L);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Returns only once the start text shows the looked-up name, so callers get a screen that
		// has finished locating.
		waitFor(() -> "天安门广场".equals(text(m, R.id.start_text)));
		return m;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	private static void moveTo(Activity a, double lat, double lng) {
		// Zoom 18 with no tilt or bearing; only the centre matters for the lookups.
		map(a).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 18, 0, 0)));
	}

	private static AddressSelectActivity open(Activity from) {
		// peek leaves the intent queued, so pick can later take it with getNextStartedActivity and
		// pair the result with it.
		return Robolectric.buildActivity(AddressSelectActivity.class, shadowOf(from).peekNextStartedActivity()).setup().get();
	}

	/** Opens the address screen the activity started, types the keyword and waits for the named tip. */
	private static AddressSelectActivity typeIn(Activity from, String keyword, String name) {
		AddressSelectActivity s = open(from);
		((EditText) s.findViewById(R.id.search_edit)).setText(keyword);
		waitFor(() -> row(s, name) >= 0);
		return s;
	}

	private static int row(Activity s, String name) {
		ListView lv = s.findViewById(R.id.list_view);
		// Stops before the last entry, which is not a place row: a keyword matching nothing leaves
		// a count of 1.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			if (name.equals(((MapEntity) lv.getItemAtPosition(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** Picks the named row and hands the screen's result back to the activity that started it. */
	private static void pick(Activity from, AddressSelectActivity s, String name) {
		// null means the screen already finished itself, as after a home or company click.
		if (name != null) {
			ListView lv = s.findViewById(R.id.list_view);
			lv.performItemClick(null, row(s, name), 0);
		}
		assertTrue(s.isFinishing());
		// Delivers the result as if the started screen returned, running the caller's
		// onActivityResult.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	// A logged-in user's first fix centres the map and shows the start place, the map's dot and the province;
	// the locate button recentres on it.
	@Test
	public void locateShowsStartAndRecentres() throws Exception {
		loginNewUser(newPhone(), "123456");
		MainActivity m = located();
		// Exact equality: the camera must sit on the fix itself, not near it.
		waitFor(() -> map(m).getCameraPosition().target.latitude == LAT && map(m).getCameraPosition().target.longitude == LNG);
		assertEquals(View.VISIBLE, m.findViewById(R.id.rl_start_address).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.tv_locationing).getVisibility());
		assertEquals(LNG, map(m).getMyLocation().getLongitude(), 0);
		m.findViewById(R.id.address_select_layout).performClick();
		// Consumes the started intent; the province travels in the same "bundle" extra that
		// UsualTools uses.
		assertEquals("北京市", shadowOf(m).getNextStartedActivity().getBundleExtra("bundle").getString("province"));
		moveTo(m, 39.908722, 116.459128);
		waitFor(() -> "国贸大厦".equals(text(m, R.id.start_text)));
		// After a move elsewhere, the locate button must bring back both the start text and the
		// camera target.
		m.findViewById(R.id.local_btn).performClick();
		waitFor(() -> "天安门广场".equals(text(m, R.id.start_text)));
		assertEquals(LAT, map(m).getCameraPosition().target.latitude, 0);
		assertEquals(LNG, map(m).getCameraPosition().target.longitude, 0);
	}

	// Without the location permission the screen stays locating and the address box says so.
	@Test
	public void missingPermissionKeepsLocating() {
		MainActivity m = home(false);
		// A condition that is already true just idles the main looper once.
		waitFor(() -> true);
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_locationing).getVisibility());
		m.findViewById(R.id.address_select_layout).performClick();
		assertEquals("系统尚未定位成功，请稍候", ShadowToast.getTextOfLatestToast());
	}

	// The cars near the position are drawn, move along their tracks and are fetched again after 10 s.
	@Test
	public void nearbyCarsDrawnAndRefreshed() throws Exception {
		MainActivity m = located();
		// The server's own list for the fix gives the marker count the map must reach.
		int n = post("orders/get/get_driver_near_position", "latitude", "" + LAT, "longitude", "" + LNG).getJSONArray("data").length();
		assertTrue(n > 0);
		waitFor(() -> map(m).getMapScreenMarkers().size() == n);
		Marker car = map(m).getMapScreenMarkers().get(0);
		LatLng start = car.getPosition();
		// Reference inequality: any new LatLng object counts as a move along the track.
		waitFor(() -> car.getPosition() != start);
		// Together with the earlier waits this passes the 10 s refresh, after which the first car
		// marker must be gone and a new set drawn.
		Thread.sleep(9000);
		waitFor(() -> car.isRemoved() && !map(m).getMapScreenMarkers().isEmpty());
	}

	// A camera move looks up the places around the new centre and shows the first as the start.
	@Test
	public void movingMapLooksUpNewCentre() {
		MainActivity m = located();
		// At this centre the lookup must list 王府井百货大楼 first and 故宫博物院 second, both on screen and
		// in the "list" extra.
		moveTo(m, 39.9146, 116.4106);
		waitFor(() -> "王府井百货大楼".equals(text(m, R.id.start_text)));
		assertEquals("马上叫车", text(m, R.id.call_btn));
		m.findViewById(R.id.address_select_layout).performClick();
		ArrayList<?> places = (ArrayList<?>) shadowOf(m).getNextStartedActivity().getBundleExtra("bundle").getSerializable("list");
		assertEquals("王府井百货大楼", ((MapEntity) places.get(0)).getName());
		assertEquals("故宫博物院", ((MapEntity) places.get(1)).getName());
	}

	// A typed keyword lists its tips; the pick is the destination at home with the fare estimate.
	@Test
	public void destinationShowsFareEstimate() throws Exception {
		MainActivity m = located();
		m.findViewById(R.id.address_select_layout).performClick();
		AddressSelectActivity s = typeIn(m, "北京", "北京南站");
		// Five adapter entries, counting the trailing non-place entry that row() skips.
		assertEquals(5, ((ListView) s.findViewById(R.id.list_view)).getAdapter().getCount());
		pick(m, s, "北京南站");
		waitFor(() -> m.findViewById(R.id.ll_evalute_price).getVisibility() == View.VISIBLE);
		assertEquals("北京南站", text(m, R.id.end_text));
		assertEquals("确认叫车", text(m, R.id.call_btn));
		// The estimate is fetched for the same start and the station's coordinates, and its
		// total_cost string must match the screen exactly.
		JSONObject fee = post("orders/add/fee_estimate", "dep_latitude", "" + LAT, "dep_longitude", "" + LNG,
				"des_latitude", "39.865195", "des_longitude", "116.378617").getJSONObject("data");
		assertEquals(fee.getString("total_cost"), text(m, R.id.tv_evalute_price));
	}

	// A keyword that matches nothing empties the list; clearing it brings back the nearby places.
	@Test
	public void keywordMatchingNothing() {
		MainActivity m = located();
		m.findViewById(R.id.address_select_layout).performClick();
		AddressSelectActivity s = open(m);
		ListView lv = s.findViewById(R.id.list_view);
		EditText edit = s.findViewById(R.id.search_edit);
		int nearby = lv.getAdapter().getCount();
		// More than two nearby places, so the later count of 1 shows the list was really emptied.
		assertTrue(nearby > 2);
		edit.setText("火星");
		waitFor(() -> lv.getAdapter().getCount() == 1);
		edit.setText("");
		// Checked without waiting: clearing the keyword restores the nearby list at once.
		assertEquals(nearby, lv.getAdapter().getCount());
	}

	// Home is added and changed in the common addresses; the address screen picks home and adds company.
	@Test
	public void homeAndCompanyAddresses() throws Exception {
		String uid = loginNewUser(newPhone(), "123456");
		CommonAddressActivity c = Robolectric.buildActivity(CommonAddressActivity.class).setup().get();
		View homeRow = c.findViewById(R.id.home_layout);
		// Clicks are only tried once the row has a listener.
		waitFor(homeRow::hasOnClickListeners);
		assertEquals("点击添加", text(c, R.id.home_address_text));
		homeRow.performClick();
		// The first save must toast "添加成功" and the second "修改成功", telling an add from a change.
		pick(c, typeIn(c, "北京站", "北京站"), "北京站");
		waitFor(() -> "北京站".equals(text(c, R.id.home_address_text)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		homeRow.performClick();
		pick(c, typeIn(c, "北京南", "北京南站"), "北京南站");
		waitFor(() -> "北京南站".equals(text(c, R.id.home_address_text)));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		MainActivity m = located();
		m.findViewById(R.id.address_select_layout).performClick();
		AddressSelectActivity s = open(m);
		waitFor(s.findViewById(R.id.home_layout)::hasOnClickListeners);
		s.findViewById(R.id.home_layout).performClick();
		// A home click returns the saved home at once, so no row is picked.
		pick(m, s, null);
		assertEquals("北京南站", text(m, R.id.end_text));
		m.findViewById(R.id.address_select_layout).performClick();
		AddressSelectActivity s2 = open(m);
		waitFor(s2.findViewById(R.id.company_layout)::hasOnClickListeners);
		s2.findViewById(R.id.company_layout).performClick();
		// The company row opens a further address screen from s2; its pick goes back to s2, which
		// then finishes and passes the place on to m.
		pick(s2, typeIn(s2, "国贸", "国贸大厦"), "国贸大厦");
		waitFor(s2::isFinishing);
		pick(m, s2, null);
		assertEquals("国贸大厦", text(m, R.id.end_text));
		JSONArray saved = post("users/user/get_my_address", "user_id", uid).getJSONArray("data");
		assertEquals(2, saved.length());
		// Home is stored with status 2 and company with status 3, in that order.
		assertEquals("北京南站2", saved.getJSONObject(0).getString("address") + saved.getJSONObject(0).getString("status"));
		assertEquals("国贸大厦3", saved.getJSONObject(1).getString("address") + saved.getJSONObject(1).getString("status"));
	}
}
