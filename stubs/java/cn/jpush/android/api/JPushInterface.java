// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface: setAlias always succeeds and keeps the alias for its
// application instance (another instance is a new process, which has none). Once init has run and an alias is set, while the
// system property fendatia.server points at the backend stand-in, a background thread asks its /push/pull endpoint for the
// alias's pushes about every second and sends each to the app as the SDK does: a broadcast ACTION_MESSAGE_RECEIVED with
// EXTRA_MESSAGE, or ACTION_NOTIFICATION_RECEIVED, category the app's package. Unset, nothing is delivered.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	private static String alias;
	private static Context context;
	private static Thread poller;

	public static synchronized void init(Context context) {
		if (JPushInterface.context != context.getApplicationContext()) {
			// Another application instance is a new process: no alias set yet.
			JPushInterface.context = context.getApplicationContext();
			alias = null;
		}
		if (poller == null) {
			poller = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(1000);
							pull();
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							// The server is away: ask again next time.
						}
					}
				}
			}, "jpush-stand-in");
			poller.setDaemon(true);
			poller.start();
		}
	}

	/** Asks the backend stand-in for the alias's pushes and broadcasts each on the main looper, to the application it was set in. */
	private static void pull() throws Exception {
		String server = System.getProperty("fendatia.server"), name;
		Context app;
		synchronized (JPushInterface.class) {
			name = alias;
			app = context;
		}
		if (server == null || server.isEmpty() || name == null) {
			return;
		}
		String reply;
		try (InputStream in = new URL(server + "/push/pull?alias=" + URLEncoder.encode(name, "UTF-8")).openStream()) {
			reply = new String(in.readAllBytes(), "UTF-8");
		}
		JSONArray items = new JSONObject(reply).getJSONArray("data");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			final Intent intent = item.has("message")
					? new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_MESSAGE, item.getString("message"))
					: new Intent(ACTION_NOTIFICATION_RECEIVED);
			intent.addCategory(app.getPackageName()).setPackage(app.getPackageName());
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					synchronized (JPushInterface.class) {
						if (app != context) {
							return;
						}
					}
					app.sendBroadcast(intent);
				}
			});
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			JPushInterface.alias = alias;
			JPushInterface.context = context.getApplicationContext();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}

	/** The alias last set, or null. */
	public static synchronized String lastAlias() {
		return alias;
	}
}
