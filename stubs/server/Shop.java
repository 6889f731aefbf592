/*
 * Stand-in for the shop's server: its data. The catalogue comes from seed.json; members, carts,
 * favourites, addresses, orders, reviews, SMS codes and distribution stores are kept here in memory.
 * Tests may read and change these fields directly.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shop {
	/** The seed as read (home feed, topics, articles, provinces, payments, ranks, version...). */
	public final JSONObject seed;
	public final Map<String, Product> products = new LinkedHashMap<String, Product>();
	public final Map<String, Warehouse> warehouses = new LinkedHashMap<String, Warehouse>();
	public final Map<String, JSONObject> stores = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> brands = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> areas = new LinkedHashMap<String, JSONObject>();
	/** Parent category id by subcategory id. */
	public final Map<String, String> parents = new LinkedHashMap<String, String>();
	/** Members by user name. */
	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Review> reviews = new ArrayList<Review>();
	/** SMS codes by session id (the JSESSIONID cookie the app sends back). */
	public final Map<String, Sms> sms = new LinkedHashMap<String, Sms>();
	public final List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();
	/** Uploaded pictures by file name, served at /upload/&lt;name&gt;. */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	/** Distribution funds, sub-distributors and orders by user name (from the seed). */
	public final Map<String, JSONObject> distribution = new LinkedHashMap<String, JSONObject>();
	/** The app version the server offers (apk!apkinfo). */
	public int appVersion;
	private int seq = 1000;
	private final Random random = new Random();

	public static class Member {
		public String id, username, passwordMd5, mobile = "", logo = "logo";
		public boolean iscom;
		public int point;
		public String signDate = "";
		/** Profile of center!edit / center!update (nickname, realname, email, mobile, age, address, sex, idnumber...). */
		public final Map<String, String> profile = new LinkedHashMap<String, String>();
		public final List<CartItem> cart = new ArrayList<CartItem>();
		public final List<String> favourites = new ArrayList<String>();
		public final List<Address> addresses = new ArrayList<Address>();
		/** Products put on the member's distribution store. */
		public final List<String> storeProducts = new ArrayList<String>();
		/** The distribution!input application, or null. */
		public Map<String, String> application;
	}

	public static class Product {
		public String id, sn, name, brand, category, area, warehouse, type, info, summary, date, detail;
		public double price, marketPrice, tax, score, commission;
		public int stock, sales, hits, keep, scoreCount;
		public boolean isBest, isHot, freeShipping;
		public final List<String> images = new ArrayList<String>();
	}

	public static class Warehouse {
		public String id, code, type, name, customs, store;
		public JSONArray deliveries;
	}

	public static class CartItem {
		public String productId;
		public int quantity;
		public boolean checked = true;
	}

	public static class Address {
		public String id, name, mobile, phone, areaPath, address, zipCode, idnumber;
		public boolean isDefault;
	}

	public static class Order {
		public String id, sn, username, store, warehouse, createDate, memo, deliveryName, paymentConfig = "在线支付";
		public String shipName, shipMobile, shipAddress;
		public double goods, tariff, deliveryFee, total, paid;
		/** unpaid / paid; unprocessed / processed / completed / invalid; unshipped / shipped. */
		public String paymentStatus = "unpaid", orderStatus = "unprocessed", shippingStatus = "unshipped";
		public final List<Line> lines = new ArrayList<Line>();
	}

	public static class Line {
		public String productId, name, image, brandname;
		public double price;
		public int quantity;
	}

	public static class Review {
		public String productId, username, name, content, time;
		public int source;
	}

	public static class Sms {
		public String session, mobile, code;
	}

	public Shop(JSONObject seed) {
		this.seed = seed;
		appVersion = seed.optJSONObject("apk").optInt("version");
		index(seed.optJSONArray("stores"), stores, "id");
		index(seed.optJSONArray("brands"), brands, "id");
		index(seed.optJSONArray("areas"), areas, "id");
		JSONArray cats = seed.optJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.optJSONObject(i);
			categories.put(c.optString("id"), c);
			JSONArray children = c.optJSONArray("children");
			for (int j = 0; children != null && j < children.length(); j++) {
				JSONObject child = children.optJSONObject(j);
				categories.put(child.optString("id"), child);
				parents.put(child.optString("id"), c.optString("id"));
			}
		}
		JSONArray whs = seed.optJSONArray("warehouses");
		for (int i = 0; i < whs.length(); i++) {
			JSONObject o = whs.optJSONObject(i);
			Warehouse w = new Warehouse();
			w.id = o.optString("id");
			w.code = o.optString("code");
			w.type = o.optString("type");
			w.name = o.optString("name");
			w.customs = o.optString("customs");
			w.store = o.optString("store");
			w.deliveries = o.optJSONArray("deliveries");
			warehouses.put(w.id, w);
		}
		JSONArray ps = seed.optJSONArray("products");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject o = ps.optJSONObject(i);
			Product p = new Product();
			p.id = o.optString("id");
			p.sn = o.optString("sn");
			p.name = o.optString("name");
			p.brand = o.optString("brand");
			p.category = o.optString("category");
			p.area = o.optString("area");
			p.warehouse = o.optString("warehouse");
			p.type = o.optString("type", "no");
			p.info = o.optString("info");
			p.summary = o.optString("summary");
			p.detail = o.optString("detail");
			p.date = o.optString("date");
			p.price = o.optDouble("price");
			p.marketPrice = o.optDouble("marketPrice");
			p.tax = o.optDouble("tax", 0);
			p.score = o.optDouble("score", 0);
			p.scoreCount = o.optInt("scoreCount", 1);
			p.commission = o.optDouble("commission", 0);
			p.stock = o.optInt("stock");
			p.sales = o.optInt("sales");
			p.hits = o.optInt("hits");
			p.keep = o.optInt("keep");
			p.isBest = o.optBoolean("isBest");
			p.isHot = o.optBoolean("isHot");
			p.freeShipping = o.optBoolean("freeShipping");
			JSONArray imgs = o.optJSONArray("images");
			for (int j = 0; j < imgs.length(); j++) {
				p.images.add(imgs.optString(j));
			}
			products.put(p.id, p);
		}
		JSONArray rs = seed.optJSONArray("reviews");
		for (int i = 0; i < rs.length(); i++) {
			JSONObject o = rs.optJSONObject(i);
			Review r = new Review();
			r.productId = o.optString("product");
			r.username = r.name = o.optString("name");
			r.content = o.optString("content");
			r.source = o.optInt("source");
			r.time = o.optString("time");
			reviews.add(r);
		}
		JSONObject dist = seed.optJSONObject("distribution");
		for (java.util.Iterator<String> names = dist.keys(); names.hasNext();) {
			String name = names.next();
			distribution.put(name, dist.optJSONObject(name));
		}
	}

	public static Shop load(String path) {
		try {
			return new Shop(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the seed " + path, e);
		}
	}

	private static void index(JSONArray array, Map<String, JSONObject> map, String key) {
		for (int i = 0; i < array.length(); i++) {
			map.put(array.optJSONObject(i).optString(key), array.optJSONObject(i));
		}
	}

	// ---------------------------------------------------------------- helpers for tests and handlers

	/** Registers a member whose password is given as its MD5 (as member!reg receives it). */
	public synchronized Member register(String username, String passwordMd5) {
		Member m = new Member();
		m.id = nextId("m");
		m.username = username;
		m.passwordMd5 = passwordMd5;
		members.put(username, m);
		return m;
	}

	/** Registers a member with a plain password. */
	public Member addMember(String username, String plainPassword) {
		return register(username, md5(plainPassword));
	}

	/** The SMS code last sent to this phone, or null. */
	public synchronized String lastSmsCode(String mobile) {
		String code = null;
		for (Sms s : sms.values()) {
			if (s.mobile.equals(mobile)) {
				code = s.code;
			}
		}
		return code;
	}

	Sms newSms(String mobile) {
		Sms s = new Sms();
		s.session = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
		s.mobile = mobile;
		s.code = String.format("%06d", random.nextInt(1000000));
		sms.put(s.session, s);
		System.out.println("[ShopServer] SMS to " + mobile + ": 验证码 " + s.code);
		return s;
	}

	public synchronized Order order(String id) {
		for (Order o : orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Marks an order paid in full (the payment gateway's callback). */
	public synchronized void markPaid(String orderId) {
		Order o = order(orderId);
		o.paymentStatus = "paid";
		o.paid = o.total;
	}

	public synchronized void markShipped(String orderId) {
		Order o = order(orderId);
		o.shippingStatus = "shipped";
		o.orderStatus = "processed";
	}

	public synchronized void markCompleted(String orderId) {
		Order o = order(orderId);
		o.orderStatus = "completed";
	}

	/** The list an order is shown in: unpaid, unshipped, paid (shipped, awaiting receipt), completed, or "" (closed). */
	public static String state(Order o) {
		if (o.orderStatus.equals("completed")) {
			return "completed";
		}
		if (o.orderStatus.equals("invalid")) {
			return "";
		}
		if (!o.paymentStatus.equals("paid")) {
			return "unpaid";
		}
		return o.shippingStatus.equals("shipped") ? "paid" : "unshipped";
	}

	public String rankName(Member m) {
		String name = "";
		JSONArray ranks = seed.optJSONArray("ranks");
		for (int i = 0; i < ranks.length(); i++) {
			if (m.point >= ranks.optJSONObject(i).optInt("point")) {
				name = ranks.optJSONObject(i).optString("name");
			}
		}
		return name;
	}

	/** Province and city names of an area path "&lt;province&gt;,&lt;city&gt;". */
	public String areaName(String areaPath) {
		JSONObject province = province(areaPath);
		if (province == null) {
			return "";
		}
		JSONArray cities = province.optJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			if (areaPath.equals(province.optString("value") + "," + cities.optJSONObject(i).optString("value"))) {
				return province.optString("title") + " " + cities.optJSONObject(i).optString("title");
			}
		}
		return province.optString("title");
	}

	public JSONObject province(String areaPath) {
		String value = areaPath == null ? "" : areaPath.split(",")[0];
		JSONArray provinces = seed.optJSONArray("provinces");
		for (int i = 0; i < provinces.length(); i++) {
			if (provinces.optJSONObject(i).optString("value").equals(value)) {
				return provinces.optJSONObject(i);
			}
		}
		return null;
	}

	synchronized String nextId(String prefix) {
		return prefix + (++seq);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String money(double value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value + 1e-9);
	}
}
