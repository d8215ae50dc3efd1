// Stand-in for the app's backend server: answers every path the app posts to (keyed by path, whatever the host)
// with {"code","statecode","msg","data"} computed from what was sent and what it holds in memory. Starting data:
// backend-data.json. SMS codes are written to the log instead of sent. The driver's side is played through
// driverAccept/driverPickUp/driverArrive or /driver/accept|pickup|arrive?order_id=. The pushes the real backend sends through
// the push service (a message with code 95 on accept and 96 on pick-up, a notification with each message to a user) are kept
// per user and handed out once each by /push/pull?alias=USER_ID. Run: BackendServer PORT.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request runs through handle: the query and the form or multipart body fill one Req. Then,
 * under the server's lock, img/ paths return stored bytes, the rule_fee paths return HTML, and
 * anything else goes to route, whose ok(msg, data) or thrown Fail becomes the JSON envelope and
 * whose null becomes a 404. All state lives in these in-memory fields, so nothing survives stop().
 * An order's status moves 1→2→3→5 through drive, to 6 when paid, to 7 when rated, and to 0 when
 * cancelled from 1 or 2.
 */
public class BackendServer {
	static final List<String> PROFILE = List.of("nickname", "sex", "age", "signature", "industry", "position");

	static class User {
		String id, phone, pwd, avatar = "img/avatar.png", device;
		double balance;
		Map<String, String> prof = new HashMap<>();
	}

	static class Coupon {
		String id, uid, title, remark, conditions;
		int amount, species;
		long expires;
		boolean used;
	}

	static class Addr {
		String id, uid, address, status;
		double lng, lat;
	}

	static class Driver {
		String id, name, number, tel, avatar, order;
		double north, east, heading;
		List<Integer> stars = new ArrayList<>();
	}

	static class Order {
		String id, uid, departure, destination, content = "";
		double depLat, depLng, desLat, desLng, km, min;
		double[] fee;
		int status = 1, notice, star;
		long orderTime, pickTime;
		Driver driver;
		boolean deleted;
	}

	static class Msg {
		String uid, content;
		long date;
	}

	static class Fail extends RuntimeException {
		final Object data;

		Fail(String msg) {
			this(msg, "");
		}

		Fail(String msg, Object data) {
			super(msg);
			this.data = data;
		}
	}

	static class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		String required(String k) {
			String v = params.get(k);
			if (v == null || v.isEmpty())
				throw new Fail("缺少参数" + k);
			return v;
		}

		String optional(String k) {
			return params.getOrDefault(k, "");
		}

		double number(String k) {
			try {
				return Double.parseDouble(required(k));
			} catch (NumberFormatException e) {
				throw new Fail("参数错误" + k);
			}
		}

		int page() {
			return optional("page").matches("\\d+") ? Math.max(1, Integer.parseInt(optional("page"))) : 1;
		}
	}

	private final JSONObject data;
	private final HttpServer http;
	private final Random rnd = new Random();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final List<Coupon> coupons = new ArrayList<>();
	private final List<Addr> addrs = new ArrayList<>();
	private final List<Driver> drivers = new ArrayList<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, JSONArray> pushes = new HashMap<>();
	private int seq;

	private BackendServer(int port) throws Exception {
		InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json");
		try (InputStream i = in != null ? in : new FileInputStream("stubs/server/backend-data.json")) {
			data = new JSONObject(new String(i.readAllBytes(), UTF_8));
		}
		JSONArray ds = data.getJSONArray("drivers");
		for (int i = 0; i < ds.length(); i++) {
			JSONObject o = ds.getJSONObject(i);
			Driver d = new Driver();
			d.id = o.getString("driver_id");
			d.name = o.getString("realname");
			d.number = o.getString("number");
			d.tel = o.getString("tel");
			d.avatar = image(o.getString("avatar"));
			d.north = o.getDouble("north_km");
			d.east = o.getDouble("east_km");
			d.heading = Math.toRadians(o.getDouble("heading"));
			for (int j = 0; j < o.getJSONArray("stars").length(); j++)
				d.stars.add(o.getJSONArray("stars").getInt(j));
			drivers.add(d);
		}
		JSONArray cars = data.getJSONArray("car_types");
		for (int i = 0; i < cars.length(); i++)
			image(cars.getJSONObject(i).getString("img"));
		image(data.getJSONObject("share").getString("img"));
		image("avatar.png");
		JSONArray ms = data.getJSONArray("messages");
		for (int i = 0; i < ms.length(); i++)
			msg(null, ms.getJSONObject(i).getString("content")).date -= ms.getJSONObject(i).getLong("days_ago") * 86400;
		// Bound to the loopback address, so only clients on this machine can connect.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				ex.close();
			}
		});
	}

	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.http.start();
			log("listening on " + s.baseUrl());
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String lastSmsCode(String phone) {
		return sms.get(phone);
	}

	/** {driver_id, content} of the user's latest feedback or complaint, or null. */
	public synchronized String[] lastFeedback(String userId) {
		String[] r = null;
		for (String[] f : feedback)
			if (f[0].equals(userId))
				r = new String[] { f[1], f[2] };
		return r;
	}

	public void driverAccept(String orderId) {
		driver(orderId, 1, 2);
	}

	public void driverPickUp(String orderId) {
		driver(orderId, 2, 3);
	}

	public void driverArrive(String orderId) {
		driver(orderId, 3, 5);
	}

	private synchronized void driver(String orderId, int from, int to) {
		try {
			drive(orderId, from, to);
		} catch (Fail f) {
			throw new IllegalStateException(f.getMessage());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static void log(String s) {
		System.out.println("[backend] " + s);
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		Req q = new Req();
		form(q, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/"))
			multipart(q, new String(body, ISO_8859_1), type);
		else
			form(q, new String(body, UTF_8));
		log(ex.getRequestMethod() + " /" + path);
		byte[] out;
		int status = 200;
		synchronized (this) {
			if (path.startsWith("img/")) {
				out = images.getOrDefault(path, new byte[0]);
				type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
				status = out.length > 0 ? 200 : 404;
			} else if (path.startsWith("orders/get/rule_fee")) {
				out = ruleHtml(path.endsWith("_info")).getBytes(UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				JSONObject r;
				try {
					Object[] ok = route(path, q);
					r = ok == null ? null : envelope(true, (String) ok[0], ok[1]);
				} catch (Fail f) {
					r = envelope(false, f.getMessage(), f.data);
				}
				status = r == null ? 404 : 200;
				out = (r == null ? envelope(false, "没有这个接口", "") : r).toString().getBytes(UTF_8);
				type = "application/json; charset=utf-8";
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static void form(Req q, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.params.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static void multipart(Req q, String body, String type) {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
		for (String part : body.split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find())
				continue;
			String v = part.substring(h + 4);
			v = v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
			if (part.substring(0, h).contains("filename="))
				q.files.put(m.group(1), v.getBytes(ISO_8859_1));
			else
				q.params.put(m.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
		}
	}

	static JSONObject json(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject envelope(boolean ok, String msg, Object data) throws JSONException {
		return json("code", ok, "statecode", ok ? 1 : 0, "msg", msg, "data", data);
	}

	static Object[] ok(String msg, Object data) {
		return new Object[] { msg, data };
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static double r2(double x) {
		return Math.round(x * 100) / 100.0;
	}

	private String image(String name) {
		images.put("img/" + name, Png.solid(64, 64, name.hashCode() & 0x7F7F7F | 0x404040));
		return "img/" + name;
	}

	private String url(String path) {
		return baseUrl() + "/" + path;
	}

	/** Keeps a push for the user: {"message": text} for a custom message, {"notification": text} for a notification. */
	private void push(String uid, String kind, String text) {
		try {
			pushes.computeIfAbsent(uid, k -> new JSONArray()).put(json(kind, text));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private Msg msg(String uid, String content) {
		if (uid != null)
			push(uid, "notification", content);
		Msg m = new Msg();
		m.uid = uid;
		m.content = content;
		m.date = now();
		msgs.add(m);
		return m;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private User user(Req q) {
		User u = users.get(q.optional("user_id"));
		if (u == null)
			throw new Fail("请先登录");
		return u;
	}

	private User account(Req q, boolean mustExist) {
		String phone = q.required("username");
		if (!phone.matches("1\\d{10}"))
			throw new Fail("手机号码格式不正确");
		User u = byPhone(phone);
		if (mustExist && u == null)
			throw new Fail("该手机号未注册");
		if (!mustExist && u != null)
			throw new Fail("该手机号已注册");
		return u;
	}

	private void checkCode(String phone, String code) {
		if (!code.equals(sms.get(phone)))
			throw new Fail("验证码错误");
	}

	private Order order(Req q) {
		Order o = orders.get(q.required("order_id"));
		if (o == null || o.deleted || !o.uid.equals(user(q).id))
			throw new Fail("订单不存在");
		return o;
	}

	private Order open(String uid) {
		Order r = null;
		for (Order o : orders.values())
			if (o.uid.equals(uid) && !o.deleted && (o.status >= 1 && o.status <= 5 || o.status == 9))
				r = o;
		return r;
	}

	private static boolean payable(Order o) {
		return o.status == 4 || o.status == 5 || o.status == 9;
	}

	private boolean usable(Coupon c, double amount) {
		return !c.used && c.expires > now() && (c.conditions.isEmpty() || amount < 0 || amount >= Double.parseDouble(c.conditions));
	}

	private JSONArray couponList(User u, double amount) throws JSONException {
		JSONArray a = new JSONArray();
		for (Coupon c : coupons)
			if (c.uid.equals(u.id) && usable(c, amount))
				a.put(json("id", c.id, "coupon_code", "YH" + (100000 + Integer.parseInt(c.id)), "amount", c.amount, "failure_time",
						c.expires, "title", c.title, "remark", c.remark, "conditions", c.conditions, "coupon_species_id", c.species));
		return a;
	}

	private JSONObject car(String id) throws JSONException {
		JSONArray cars = data.getJSONArray("car_types");
		for (int i = 0; i < cars.length(); i++)
			if (id == null || cars.getJSONObject(i).getString("id").equals(id))
				return cars.getJSONObject(i);
		throw new Fail("车型不存在");
	}

	/** {starting_fee, mileage_fee, timer_fee, other_fee, total_amount} by the car type's rule. */
	private static double[] fare(JSONObject car, double km, double min, double other) throws JSONException {
		double s = car.getDouble("starting_fee"), m = r2(Math.max(0, km - car.getDouble("starting_km")) * car.getDouble("price_distance")),
				t = r2(min * car.getDouble("price_time"));
		return new double[] { s, m, t, other, r2(s + m + t + other) };
	}

	private static JSONObject feeJson(double[] f) throws JSONException {
		return json("starting_fee", f[0], "mileage_fee", f[1], "timer_fee", f[2], "other_fee", f[3], "total_amount", f[4]);
	}

	static double km(double la1, double lo1, double la2, double lo2) {
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	private double speed() throws JSONException {
		return data.getDouble("speed_kmh");
	}

	/** Road distance of a trip (straight line times road_factor) and its driving minutes. */
	private double[] trip(double la1, double lo1, double la2, double lo2) throws JSONException {
		double d = r2(km(la1, lo1, la2, lo2) * data.getDouble("road_factor"));
		return new double[] { d, d / speed() * 60 };
	}

	/** A free driver's position at time t: its offset from the point asked about, driving along its heading (2-minute cycle). */
	private double[] pos(Driver d, double lat, double lng, long t) throws JSONException {
		double run = speed() / 3600 * (t % 120), n = d.north + run * Math.cos(d.heading), e = d.east + run * Math.sin(d.heading);
		return new double[] { lat + n / 111.32, lng + e / (111.32 * Math.cos(Math.toRadians(lat))) };
	}

	private List<Driver> near(double lat, double lng) throws JSONException {
		List<Driver> l = new ArrayList<>();
		for (Driver d : drivers) {
			double[] p = pos(d, lat, lng, now());
			if (d.order == null && km(lat, lng, p[0], p[1]) <= data.getDouble("near_km"))
				l.add(d);
		}
		return l;
	}

	private static double level(Driver d) {
		return r2(d.stars.stream().mapToInt(Integer::intValue).average().orElse(0));
	}

	private JSONObject orderJson(Order o) throws JSONException {
		Driver d = o.driver;
		JSONObject r = json("id", o.id, "order_id", o.id, "uid", o.uid, "status", o.status, "departure", o.departure, "destination",
				o.destination, "dep_longitude", o.depLng, "dep_latitude", o.depLat, "des_longitude", o.desLng, "des_latitude", o.desLat,
				"order_time", o.orderTime, "time", now(), "notice", o.notice, "distance", o.km, "driver_id", d == null ? "" : d.id,
				"realname", d == null ? "" : d.name, "number", d == null ? "" : d.number, "tel", d == null ? "" : d.tel, "avatar",
				d == null ? "" : url(d.avatar), "level_star", d == null ? 0 : level(d), "star", o.star, "content", o.content,
				"order_amount", o.fee == null ? JSONObject.NULL : o.fee[4]);
		if (o.fee != null)
			r.put("fee", feeJson(o.fee));
		return r;
	}

	private Object[] drive(String id, int from, int to) throws JSONException {
		Order o = orders.get(id);
		if (o == null)
			throw new Fail("订单不存在");
		if (o.status != from)
			throw new Fail("订单状态为" + o.status + "，不能变为" + to);
		if (to == 2) {
			// The free driver with the smallest seeded offset is chosen, whatever the order's
			// departure point, so the same driver takes each order while it is free.
			Driver best = null;
			for (Driver d : drivers)
				if (d.order == null && (best == null || Math.hypot(d.north, d.east) < Math.hypot(best.north, best.east)))
					best = d;
			if (best == null)
				throw new Fail("暂无空闲司机");
			best.order = o.id;
			o.driver = best;
			push(o.uid, "message", json("code", 95, "msg", "司机" + best.name + "（" + best.number + "）已接单，正在赶来").toString());
		} else if (to == 3) {
			o.pickTime = now();
			push(o.uid, "message", json("code", 96, "msg", "司机" + o.driver.name + "已接到您，行程开始").toString());
		} else {
			// The fare uses the first car type, the estimated distance o.km, and the longer of the
			// estimated minutes and the minutes since pick-up. For example, an estimate of 12 min
			// and an arrival 20 min after pick-up charges 20 min.
			o.fee = fare(car(null), o.km, Math.max(o.min, (now() - o.pickTime) / 60.0), 0);
			o.driver.order = null;
		}
		o.status = to;
		log("driver: order " + id + " -> status " + to);
		return ok("订单状态已更新", orderJson(o));
	}

	private String ruleHtml(boolean info) throws JSONException {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>计价规则</h3>");
		JSONArray cars = data.getJSONArray("car_types");
		for (int i = 0; i < cars.length(); i++) {
			JSONObject c = cars.getJSONObject(i);
			b.append("<p>").append(c.getString("name")).append("：起步价").append(c.getString("starting_fee")).append("元（含")
					.append(c.getString("starting_km")).append("公里）");
			if (info)
				b.append("，超出后每公里").append(c.getString("price_distance")).append("元，时长费每分钟").append(c.getString("price_time")).append("元");
			b.append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	private JSONArray page(List<JSONObject> all, int page, String none) throws JSONException {
		// Pages are 1-based, and a page starting past the end fails with an empty array as data.
		// With page_size 10 and 25 items, page 3 gives items 20–24 and page 4 fails.
		int size = data.getInt("page_size"), from = (page - 1) * size;
		if (from >= all.size())
			throw new Fail(none, new JSONArray());
		return new JSONArray(all.subList(from, Math.min(all.size(), from + size)));
	}

	private Object[] route(String path, Req q) throws JSONException {
		long now = now();
		if (path.startsWith("system/app_update/")) {
			JSONObject v = data.getJSONObject("app_update").optJSONObject(path.substring(18));
			if (v == null)
				throw new Fail("没有版本信息");
			return ok("", v);
		}
		switch (path) {
		case "login/get_sms_code": {
			String phone = q.required("username");
			account(q, !"1".equals(q.optional("sms_type")));
			// Codes are six digits, zero-padded. sms_type 1 asks for an unregistered number,
			// anything else for a registered one, and a new request replaces the earlier code.
			String code = String.format("%06d", rnd.nextInt(1000000));
			sms.put(phone, code);
			log("SMS to " + phone + ": 验证码 " + code);
			return ok("验证码已发送", "");
		}
		case "register": {
			account(q, false);
			String phone = q.required("username");
			checkCode(phone, q.required("phone_code"));
			User u = new User();
			u.id = next();
			u.phone = phone;
			u.pwd = q.required("password");
			u.prof.put("nickname", q.required("realname"));
			u.prof.put("sex", q.optional("sex"));
			JSONObject nu = data.getJSONObject("new_user");
			u.balance = nu.getDouble("balance");
			JSONArray cs = nu.getJSONArray("coupons");
			for (int i = 0; i < cs.length(); i++) {
				JSONObject o = cs.getJSONObject(i);
				Coupon c = new Coupon();
				c.id = next();
				c.uid = u.id;
				c.title = o.getString("title");
				c.remark = o.getString("remark");
				c.conditions = o.getString("conditions");
				c.amount = o.getInt("amount");
				c.species = o.getInt("coupon_species_id");
				c.expires = now + o.getLong("days") * 86400;
				coupons.add(c);
			}
			msg(u.id, nu.getString("welcome"));
			users.put(u.id, u);
			sms.remove(phone);
			return ok("注册成功", json("user_id", u.id, "realname", q.required("realname"), "sex", u.prof.get("sex")));
		}
		case "login/do_check": {
			User u = account(q, true);
			if (!u.pwd.equals(q.required("password")))
				throw new Fail("密码错误");
			String dev = q.optional("device_id");
			// The first login that sends a device_id binds it. A later, different id fails with
			// data device_false until login/reset_device clears the binding; logins without a
			// device_id skip the check.
			if (!dev.isEmpty() && u.device == null)
				u.device = dev;
			else if (!dev.isEmpty() && !u.device.equals(dev))
				throw new Fail("您在新设备上登录，请进行短信验证", "device_false");
			return ok("登录成功", json("user_id", u.id, "realname", u.prof.get("nickname"), "sex", u.prof.get("sex")));
		}
		case "login/chk_sms_code":
			checkCode(account(q, true).phone, q.required("sms_code"));
			return ok("验证成功", "");
		case "login/forget_pwd": {
			User u = account(q, true);
			checkCode(u.phone, q.required("sms_code"));
			if (!q.required("password").equals(q.required("confirm")))
				throw new Fail("两次输入的密码不一致");
			u.pwd = q.required("password");
			sms.remove(u.phone);
			return ok("密码已重置，请重新登录", "");
		}
		case "login/reset_device": {
			User u = account(q, true);
			checkCode(u.phone, q.required("sms_code"));
			u.device = null;
			sms.remove(u.phone);
			return ok("验证成功，设备已解绑", "");
		}
		case "users/user/change_password": {
			User u = user(q);
			if (!u.pwd.equals(q.required("old_pwd")))
				throw new Fail("原密码错误");
			u.pwd = q.required("new_pwd");
			return ok("密码修改成功", "");
		}
		case "login/logout":
			user(q);
			return ok("已退出登录", "");
		case "users/user/get_info": {
			User u = user(q);
			JSONObject r = json("user_id", u.id, "avatar", url(u.avatar), "tel", u.phone);
			for (String k : PROFILE)
				r.put(k, u.prof.getOrDefault(k, ""));
			return ok("", r);
		}
		case "users/user/edit": {
			User u = user(q);
			String k = PROFILE.stream().filter(q.params::containsKey).findFirst().orElseThrow(() -> new Fail("没有要修改的内容"));
			String v = q.optional(k).trim();
			if (k.equals("nickname") && (v.isEmpty() || v.length() > 10))
				throw new Fail("昵称长度为1-10个字");
			if (k.equals("sex") && !v.matches("[01]"))
				throw new Fail("性别不正确");
			u.prof.put(k, v);
			return ok("修改成功", "");
		}
		case "system/upload_img": {
			User u = user(q);
			byte[] f = q.files.get("upfile");
			if (f == null || f.length == 0)
				throw new Fail("请选择图片");
			u.avatar = "img/avatar_" + u.id + "_" + next() + ((f[0] & 0xFF) == 0xFF ? ".jpg" : ".png");
			images.put(u.avatar, f);
			return ok("头像上传成功", json("img", url(u.avatar)));
		}
		case "users/user/get_my_address": {
			User u = user(q);
			JSONArray a = new JSONArray();
			for (Addr d : addrs)
				if (d.uid.equals(u.id))
					a.put(json("id", d.id, "address", d.address, "longitude", d.lng, "latitude", d.lat, "status", d.status));
			return ok("", a);
		}
		case "users/user/add_my_address":
		case "users/user/edit_my_address": {
			User u = user(q);
			boolean add = path.endsWith("add_my_address");
			String st = q.required("status");
			if (!st.matches("[23]"))
				throw new Fail("地址类型不正确");
			Addr a = null;
			for (Addr d : addrs)
				if (d.uid.equals(u.id) && (add ? d.status.equals(st) : d.id.equals(q.optional("id"))))
					a = d;
			if (add && a != null)
				throw new Fail(st.equals("2") ? "家的地址已存在" : "公司地址已存在");
			if (!add && a == null)
				throw new Fail("地址不存在");
			if (add) {
				addrs.add(a = new Addr());
				a.id = next();
				a.uid = u.id;
			}
			a.address = q.required("address");
			a.lng = q.number("longitude");
			a.lat = q.number("latitude");
			a.status = st;
			return ok(add ? "添加成功" : "修改成功", json("id", a.id));
		}
		case "users/user/del_my_address": {
			User u = user(q);
			if (!addrs.removeIf(d -> d.uid.equals(u.id) && d.id.equals(q.optional("id"))))
				throw new Fail("地址不存在");
			return ok("删除成功", "");
		}
		case "orders/get/get_driver_near_position": {
			double lat = q.number("latitude"), lng = q.number("longitude");
			JSONArray a = new JSONArray();
			for (Driver d : near(lat, lng)) {
				JSONArray line = new JSONArray();
				for (int s = 0; s <= 10; s += 5) {
					double[] p = pos(d, lat, lng, now + s);
					line.put(json("latitude", p[0], "longitude", p[1]));
				}
				a.put(json("driver_id", d.id, "latitude", line.getJSONObject(0).get("latitude"), "longitude",
						line.getJSONObject(0).get("longitude"), "line", line));
			}
			return ok("", a);
		}
		case "orders/add/fee_estimate": {
			double[] t = trip(q.number("dep_latitude"), q.number("dep_longitude"), q.number("des_latitude"), q.number("des_longitude"));
			double[] f = fare(car(null), t[0], t[1], 0);
			return ok("", json("total_cost", f[4], "distance", t[0], "time", Math.round(t[1]), "fee", feeJson(f)));
		}
		case "orders/add/cos_estimate": {
			JSONObject car = car(q.required("car_type_id"));
			double[] f = fare(car, q.number("estimate_distance"), q.number("estimate_time"), q.params.containsKey("other_fee") ? q.number("other_fee") : 0);
			return ok("", json("total_cost", f[4], "car_type_id", car.get("id"), "fee", feeJson(f)));
		}
		case "orders/add": {
			User u = user(q);
			if (open(u.id) != null)
				throw new Fail("您还有未完成的订单");
			Order o = new Order();
			o.id = next();
			o.uid = u.id;
			o.departure = q.required("departure");
			o.destination = q.required("destination");
			o.depLat = q.number("dep_latitude");
			o.depLng = q.number("dep_longitude");
			o.desLat = q.number("des_latitude");
			o.desLng = q.number("des_longitude");
			double[] t = trip(o.depLat, o.depLng, o.desLat, o.desLng);
			o.km = t[0];
			o.min = t[1];
			o.orderTime = now;
			o.notice = near(o.depLat, o.depLng).size();
			orders.put(o.id, o);
			return ok("叫车成功，已通知" + o.notice + "位司机", json("order_id", o.id, "notice", o.notice));
		}
		case "orders/get/current": {
			Order o = open(user(q).id);
			if (o == null)
				throw new Fail("没有进行中的订单");
			return ok("", orderJson(o));
		}
		case "orders/get/detail":
			return ok("", orderJson(order(q)));
		case "orders/save/order_track": {
			Order o = order(q);
			if (o.status != 3 && !payable(o))
				throw new Fail("行程尚未开始");
			// Distance driven is simulated from speed_kmh and elapsed time, capped at the trip's
			// km. While in status 3 the amount is the fare for that part so far; after that it is
			// the stored fee.
			double min = (now - o.pickTime) / 60.0, done = o.status == 3 ? Math.min(o.km, speed() * min / 60) : o.km;
			double amount = o.status == 3 ? fare(car(null), done, min, 0)[4] : o.fee[4];
			return ok("", json("total_distance", r2(done), "un_distance", r2(o.km - done), "total_amount", amount));
		}
		case "orders/save/cancel": {
			Order o = order(q);
			if (o.status != 1 && o.status != 2)
				throw new Fail("当前行程不能取消");
			if (o.driver != null)
				o.driver.order = null;
			o.status = 0;
			return ok("订单已取消", "");
		}
		case "orders/save/del": {
			Order o = order(q);
			if (o == open(o.uid))
				throw new Fail("进行中的行程不能删除");
			o.deleted = true;
			return ok("删除成功", "");
		}
		case "orders/get/order_list": {
			User u = user(q);
			List<JSONObject> all = new ArrayList<>();
			for (Order o : orders.values())
				if (o.uid.equals(u.id) && !o.deleted)
					all.add(0, json("id", o.id, "uid", o.uid, "user_status", "1", "status", o.status, "departure", o.departure, "destination",
							o.destination, "departure_time", o.pickTime > 0 ? o.pickTime : o.orderTime));
			return ok("", page(all, q.page(), "没有更多行程了"));
		}
		case "orders/pay/get_choose": {
			User u = user(q);
			Order o = order(q);
			if (!payable(o))
				throw new Fail("该订单不需要支付");
			return ok("", json("order_amount", o.fee[4], "amount", r2(u.balance), "coupon", couponList(u, o.fee[4])));
		}
		case "orders/pay/submit": {
			User u = user(q);
			Order o = order(q);
			if (!payable(o))
				throw new Fail(o.status >= 6 ? "订单已支付" : "行程未结束，不能支付");
			Coupon c = null;
			for (Coupon x : coupons)
				if (x.uid.equals(u.id) && x.id.equals(q.optional("pay_coupon")))
					c = x;
			// An empty pay_coupon or -1 means no coupon; any other id must be this user's and
			// still usable for the fare.
			if (c == null && !q.optional("pay_coupon").matches("|-1") || c != null && !usable(c, o.fee[4]))
				throw new Fail("优惠券不可用");
			double due = r2(Math.max(0, o.fee[4] - (c == null ? 0 : c.amount)));
			int type = (int) q.number("pay_type");
			if (type == 3 && due > 0) {
				JSONObject wx = data.getJSONObject("wx");
				// The prepayid and sign are made up here from the order id, the time and a random
				// nonce, not issued or signed by WeChat Pay, and this path leaves the order
				// unpaid.
				String nonce = Long.toHexString(rnd.nextLong());
				return ok("请在微信中完成支付", json("appid", wx.getString("appid"), "partnerid", wx.getString("partnerid"), "prepayid",
						"wx" + now + o.id, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", String.valueOf(now), "sign",
						Integer.toHexString((o.id + nonce + now).hashCode()).toUpperCase(), "total_fee", due));
			}
			if (due > 0 && type == 1 && u.balance < due)
				throw new Fail("余额不足，请选择其他支付方式");
			if (due > 0 && type != 1 && type != 2)
				throw new Fail(type == 4 ? "优惠券不足以支付车费" : "不支持的支付方式");
			if (due > 0 && type == 1)
				u.balance = r2(u.balance - due);
			if (c != null)
				c.used = true;
			o.status = 6;
			msg(u.id, "您从" + o.departure + "到" + o.destination + "的行程已支付" + due + "元。");
			return ok("支付成功", json("order_id", o.id, "pay_amount", due, "amount", u.balance));
		}
		case "users/user/assessment": {
			Order o = order(q);
			if (o.status != 6)
				throw new Fail(o.status == 7 ? "该行程已评价" : "行程未支付，不能评价");
			if (!q.optional("driver_id").isEmpty() && !q.optional("driver_id").equals(o.driver.id))
				throw new Fail("司机与订单不符");
			int star = (int) q.number("star");
			if (star < 1 || star > 5)
				throw new Fail("评分应为1-5星");
			o.star = star;
			o.content = q.optional("content");
			o.status = 7;
			o.driver.stars.add(star);
			return ok("评价成功", json("level_star", level(o.driver)));
		}
		case "users/user/feedback": {
			User u = user(q);
			String did = q.optional("driver_id");
			if (!did.isEmpty() && drivers.stream().noneMatch(d -> d.id.equals(did)))
				throw new Fail("司机不存在");
			feedback.add(new String[] { u.id, did, q.required("content") });
			log((did.isEmpty() ? "feedback from user " : "complaint about driver " + did + " from user ") + u.id);
			return ok(did.isEmpty() ? "感谢您的反馈" : "投诉已提交，我们会尽快处理", "");
		}
		case "users/user/get_my_wallet": {
			User u = user(q);
			return ok("", json("amount", r2(u.balance), "coupon", couponList(u, -1)));
		}
		case "users/user/get_car_type": {
			JSONArray a = new JSONArray(data.getJSONArray("car_types").toString());
			for (int i = 0; i < a.length(); i++)
				a.getJSONObject(i).put("img", url("img/" + a.getJSONObject(i).getString("img")));
			return ok("", a);
		}
		case "users/user/get_message": {
			User u = user(q);
			List<JSONObject> all = new ArrayList<>();
			msgs.stream().filter(m -> m.uid == null || m.uid.equals(u.id)).sorted((a, b) -> Long.compare(b.date, a.date))
					.forEach(m -> all.add(new JSONObject(Map.of("content", m.content, "send_date", m.date))));
			return ok("", page(all, q.page(), "没有更多消息了"));
		}
		case "system/get_share_qrcode": {
			User u = user(q);
			String link = data.getJSONObject("share").getString("url") + u.id, name = "img/qr_" + u.id + ".png";
			images.put(name, Png.qr(link));
			return ok("", json("img", url(name), "url", link));
		}
		case "system/get_share": {
			User u = user(q);
			JSONObject s = data.getJSONObject("share");
			return ok("", json("title", s.getString("title"), "url", s.getString("url") + u.id, "img", url("img/" + s.getString("img"))));
		}
		case "push/pull": {
			JSONArray a = pushes.remove(q.required("alias"));
			return ok("", a == null ? new JSONArray() : a);
		}
		case "driver/accept":
			return drive(q.required("order_id"), 1, 2);
		case "driver/pickup":
			return drive(q.required("order_id"), 2, 3);
		case "driver/arrive":
			return drive(q.required("order_id"), 3, 5);
		default:
			return null;
		}
	}
}
