/*
 * Stand-in for the shop's server: members — registration (by name, or by phone with an SMS code),
 * login, passwords, phone binding, personal centre, daily sign-in, points, profile, favourites,
 * addresses with the province/city tree, feedback and picture upload.
 */
package stubs.server;

import static stubs.server.ShopServer.fail;
import static stubs.server.ShopServer.obj;
import static stubs.server.ShopServer.ok;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.Shop.Address;
import stubs.server.Shop.Member;
import stubs.server.Shop.Order;
import stubs.server.Shop.Product;

class MemberApi {
	private static final String PHONE = "1[3-9]\\d{9}";
	private static final String[] PROFILE = { "nickname", "realname", "email", "mobile", "age", "address", "sex", "idnumber",
			"idcardface", "idcardback" };
	private final ShopServer s;
	private final Shop shop;

	MemberApi(ShopServer server) {
		s = server;
		shop = server.shop;
		s.routes.put("member!getCode", this::getCode);
		s.routes.put("member!reg", this::register);
		s.routes.put("member!login", this::login);
		s.routes.put("member!center", this::center);
		s.routes.put("member!point", q -> ok(obj("point", String.valueOf(q.member().point))));
		s.routes.put("sign!day", this::sign);
		s.routes.put("password!update", this::changePassword);
		s.routes.put("password!getidentCode", this::resetCode);
		s.routes.put("password!updatepass", this::resetPassword);
		s.routes.put("password!mobileband", q -> ok(obj("mobilebrand", q.member().mobile)));
		s.routes.put("password!getMima", this::bindCode);
		s.routes.put("password!mobilebands", this::bind);
		s.routes.put("center!edit", this::profile);
		s.routes.put("center!update", this::updateProfile);
		s.routes.put("center!collect", this::favourites);
		s.routes.put("center!add", this::favour);
		s.routes.put("center!delete", this::unfavour);
		s.routes.put("center!address", this::addresses);
		s.routes.put("receiver!save", q -> saveAddress(q, new Address()));
		s.routes.put("receiver!edit", this::address);
		s.routes.put("receiver!update", q -> saveAddress(q, address(q.member(), q.get("id"))));
		s.routes.put("receiver!delete", this::deleteAddress);
		s.routes.put("area!ChildrenArea", this::areas);
		s.routes.put("suggest!save", this::suggest);
		s.routes.put("imgupload", this::upload);
	}

	JSONObject member(Member m) {
		return obj("id", m.id, "username", m.username, "iscom", String.valueOf(m.iscom), "logo", s.img(m.logo),
				"memberRankName", shop.rankName(m));
	}

	private Member byMobile(String mobile) {
		for (Member m : shop.members.values()) {
			if (m.mobile.equals(mobile)) {
				return m;
			}
		}
		return null;
	}

	/** Checks the SMS code of this session against the phone; the code is used up. */
	private void checkCode(ShopServer.Req q, String mobile, String code) {
		Shop.Sms sms = shop.sms.get(q.session);
		if (sms == null || !sms.mobile.equals(mobile) || !sms.code.equals(code)) {
			throw fail("验证码错误");
		}
		shop.sms.remove(q.session);
	}

	private Object sendCode(ShopServer.Req q, String mobile) {
		Shop.Sms sms = shop.newSms(mobile);
		q.setCookie = sms.session;
		return ok(obj("sessionid", sms.session));
	}

	/** member!getCode {mobile}: an SMS code for phone registration. */
	private Object getCode(ShopServer.Req q) {
		if (!q.get("mobile").matches(PHONE)) {
			throw fail("手机号码格式不正确");
		}
		if (byMobile(q.get("mobile")) != null || shop.members.containsKey(q.get("mobile"))) {
			throw fail("该手机号已注册");
		}
		return sendCode(q, q.get("mobile"));
	}

	/** member!reg {username | validateMobile + mobilepwd (SMS code, JSESSIONID cookie), password, reg_pswCon} (MD5s). */
	private Object register(ShopServer.Req q) {
		String mobile = q.get("validateMobile"), username = mobile.isEmpty() ? q.get("username") : mobile;
		if (username.isEmpty()) {
			throw fail("请输入用户名");
		}
		if (shop.members.containsKey(username) || (!mobile.isEmpty() && byMobile(mobile) != null)) {
			throw fail("该用户名已被注册");
		}
		if (q.get("password").isEmpty() || !q.get("password").equals(q.get("reg_pswCon"))) {
			throw fail("两次输入的密码不一致");
		}
		if (!mobile.isEmpty()) {
			checkCode(q, mobile, q.get("mobilepwd"));
		}
		Member m = shop.register(username, q.get("password"));
		m.mobile = mobile;
		if (!mobile.isEmpty()) {
			m.profile.put("mobile", mobile);
		}
		return ok(member(m));
	}

	/** member!login {username, password = MD5(MD5(plain) + salt)}. */
	private Object login(ShopServer.Req q) {
		Member m = shop.members.get(q.get("username"));
		if (m == null || !q.get("password").equals(Shop.md5(m.passwordMd5 + ShopServer.LOGIN_SALT))) {
			throw fail("用户名或密码错误");
		}
		return ok(member(m));
	}

	/** member!center: the member, whether signed in today, and the order counts by list. */
	private Object center(ShopServer.Req q) {
		Member m = q.member();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String state : new String[] { "unpaid", "unshipped", "paid", "completed" }) {
			counts.put(state, 0);
		}
		for (Order o : shop.orders) {
			if (o.username.equals(m.username) && counts.containsKey(Shop.state(o))) {
				counts.put(Shop.state(o), counts.get(Shop.state(o)) + 1);
			}
		}
		JSONObject answer = member(m);
		try {
			answer.put("sing", String.valueOf(m.signDate.equals(Shop.now().substring(0, 10))));
			answer.put("unpaid", String.valueOf(counts.get("unpaid")));
			answer.put("unshipped", String.valueOf(counts.get("unshipped")));
			answer.put("shipped", String.valueOf(counts.get("paid")));
			answer.put("completed", String.valueOf(counts.get("completed")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return ok(answer);
	}

	/** sign!day: once a day, for points. */
	private Object sign(ShopServer.Req q) {
		Member m = q.member();
		String today = Shop.now().substring(0, 10);
		if (m.signDate.equals(today)) {
			throw fail("今日已签到");
		}
		int points = shop.seed.optInt("signPoints");
		m.signDate = today;
		m.point += points;
		return ok("签到成功，获得" + points + "积分");
	}

	/** password!update {AUTH, oldpassword, password, newpassword} (MD5s). */
	private Object changePassword(ShopServer.Req q) {
		Member m = q.member();
		if (!q.get("oldpassword").equals(m.passwordMd5)) {
			throw fail("原密码错误");
		}
		if (q.get("password").isEmpty() || !q.get("password").equals(q.get("newpassword"))) {
			throw fail("两次输入的密码不一致");
		}
		m.passwordMd5 = q.get("password");
		return ok("密码修改成功，请重新登录");
	}

	/** password!getidentCode {mobile}: an SMS code to reset the password of the member bound to that phone. */
	private Object resetCode(ShopServer.Req q) {
		if (byMobile(q.get("mobile")) == null) {
			throw fail("该手机号未绑定任何账号");
		}
		return sendCode(q, q.get("mobile"));
	}

	/** password!updatepass {mobile, mobilepwd, password, newpassword} with the JSESSIONID cookie. */
	private Object resetPassword(ShopServer.Req q) {
		Member m = byMobile(q.get("mobile"));
		if (m == null) {
			throw fail("该手机号未绑定任何账号");
		}
		if (q.get("password").isEmpty() || !q.get("password").equals(q.get("newpassword"))) {
			throw fail("两次输入的密码不一致");
		}
		checkCode(q, q.get("mobile"), q.get("mobilepwd"));
		m.passwordMd5 = q.get("password");
		return ok("密码重置成功");
	}

	/** password!getMima {AUTH, mobile}: an SMS code to bind a phone. */
	private Object bindCode(ShopServer.Req q) {
		Member m = q.member();
		if (!q.get("mobile").matches(PHONE)) {
			throw fail("手机号码格式不正确");
		}
		Member owner = byMobile(q.get("mobile"));
		if (owner != null && owner != m) {
			throw fail("该手机号已被其他账号绑定");
		}
		return sendCode(q, q.get("mobile"));
	}

	/** password!mobilebands {AUTH, mobile, password = the SMS code} with the JSESSIONID cookie. */
	private Object bind(ShopServer.Req q) {
		Member m = q.member();
		checkCode(q, q.get("mobile"), q.get("password"));
		m.mobile = q.get("mobile");
		return ok("绑定成功");
	}

	/** center!edit: the profile; unset fields are null. */
	private Object profile(ShopServer.Req q) {
		Member m = q.member();
		JSONObject answer = obj("username", m.username);
		for (String field : PROFILE) {
			try {
				answer.put(field, m.profile.containsKey(field) ? m.profile.get(field) : JSONObject.NULL);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return ok(answer);
	}

	/** center!update {AUTH, nickname, realname, email, mobile, address, sex, age, idcardface, idcardback, idnumber?}. */
	private Object updateProfile(ShopServer.Req q) {
		Member m = q.member();
		if (!q.get("email").isEmpty() && !q.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw fail("邮箱格式不正确");
		}
		if (!q.get("age").isEmpty() && !q.get("age").matches("\\d{1,3}")) {
			throw fail("年龄格式不正确");
		}
		for (String field : PROFILE) {
			if (q.p.containsKey(field)) {
				m.profile.put(field, q.get(field));
			}
		}
		return ok("修改成功");
	}

	/** center!collect: the member's favourites. */
	private Object favourites(ShopServer.Req q) {
		JSONArray list = new JSONArray();
		for (String id : q.member().favourites) {
			Product p = shop.products.get(id);
			list.put(obj("id", p.id, "price", Shop.money(p.price), "name", p.name, "image", s.img(p.images.get(0))));
		}
		return ok(list);
	}

	/** center!add {AUTH, id}: the app reads message == "success". */
	private Object favour(ShopServer.Req q) {
		Member m = q.member();
		Product p = shop.products.get(q.get("id"));
		if (p == null) {
			throw fail("商品不存在");
		}
		if (m.favourites.contains(p.id)) {
			throw fail("已收藏过该商品");
		}
		m.favourites.add(0, p.id);
		p.keep++;
		return ok("success");
	}

	/** center!delete {AUTH, id}: the app reads message == "success". */
	private Object unfavour(ShopServer.Req q) {
		Member m = q.member();
		if (!m.favourites.remove(q.get("id"))) {
			throw fail("未收藏该商品");
		}
		shop.products.get(q.get("id")).keep--;
		return ok("success");
	}

	JSONObject address(Address a) {
		return obj("id", a.id, "name", a.name, "mobile", a.mobile, "phone", a.phone, "areaPath", a.areaPath,
				"areaName", shop.areaName(a.areaPath), "address", a.address, "zipCode", a.zipCode, "idnumber", a.idnumber,
				"isDefault", String.valueOf(a.isDefault));
	}

	static Address address(Member m, String id) {
		for (Address a : m.addresses) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		throw fail("收货地址不存在");
	}

	/** The default address, else the first, else null. */
	static Address defaultAddress(Member m) {
		for (Address a : m.addresses) {
			if (a.isDefault) {
				return a;
			}
		}
		return m.addresses.isEmpty() ? null : m.addresses.get(0);
	}

	/** One address is the default: the first one when none is marked. */
	private static void keepOneDefault(Member m) {
		boolean any = false;
		for (Address a : m.addresses) {
			any |= a.isDefault;
		}
		if (!any && !m.addresses.isEmpty()) {
			m.addresses.get(0).isDefault = true;
		}
	}

	private Object addresses(ShopServer.Req q) {
		JSONArray list = new JSONArray();
		for (Address a : q.member().addresses) {
			list.put(address(a));
		}
		return ok(list);
	}

	private Object address(ShopServer.Req q) {
		return ok(address(address(q.member(), q.get("id"))));
	}

	/** receiver!save / receiver!update {AUTH, [id], name, mobile, phone, areaPath (a city value), address, zipCode, idnumber, isDefault}. */
	private Object saveAddress(ShopServer.Req q, Address a) {
		Member m = q.member();
		if (q.get("name").isEmpty() || q.get("mobile").isEmpty() || q.get("address").isEmpty()) {
			throw fail("请填写收货人、手机号码和详细地址");
		}
		if (!shop.areaName(q.get("areaPath")).contains(" ")) {
			throw fail("请选择所在地区");
		}
		a.name = q.get("name");
		a.mobile = q.get("mobile");
		a.phone = q.get("phone");
		a.areaPath = q.get("areaPath");
		a.address = q.get("address");
		a.zipCode = q.get("zipCode");
		a.idnumber = q.get("idnumber");
		a.isDefault = q.get("isDefault").equals("true");
		if (a.id == null) {
			a.id = shop.nextId("a");
			m.addresses.add(a);
		}
		for (Address other : m.addresses) {
			other.isDefault = other == a ? a.isDefault : other.isDefault && !a.isDefault;
		}
		keepOneDefault(m);
		return ok("success");
	}

	/** receiver!delete {AUTH, id}: the app reads message == "success". */
	private Object deleteAddress(ShopServer.Req q) {
		Member m = q.member();
		Address a = address(m, q.get("id"));
		m.addresses.remove(a);
		keepOneDefault(m);
		return ok("success");
	}

	/** area!ChildrenArea {species, path?}: provinces, or the cities of province "path" (value "&lt;province&gt;,&lt;city&gt;"). */
	private Object areas(ShopServer.Req q) {
		JSONArray list = new JSONArray();
		JSONArray provinces = shop.seed.optJSONArray("provinces");
		if (q.get("path").isEmpty()) {
			for (int i = 0; i < provinces.length(); i++) {
				list.put(obj("title", provinces.optJSONObject(i).optString("title"), "value", provinces.optJSONObject(i).optString("value")));
			}
			return ok(list);
		}
		JSONObject province = shop.province(q.get("path"));
		if (province == null) {
			throw fail("地区不存在");
		}
		JSONArray cities = province.optJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			list.put(obj("title", cities.optJSONObject(i).optString("title"),
					"value", province.optString("value") + "," + cities.optJSONObject(i).optString("value")));
		}
		return ok(list);
	}

	/** suggest!save {type, content, mobile, AUTH?}. */
	private Object suggest(ShopServer.Req q) {
		if (q.get("content").isEmpty()) {
			throw fail("请输入反馈内容");
		}
		Member m = q.memberOrNull();
		Map<String, String> s = new LinkedHashMap<String, String>();
		s.put("type", q.get("type"));
		s.put("content", q.get("content"));
		s.put("mobile", q.get("mobile"));
		s.put("username", m == null ? "" : m.username);
		s.put("time", Shop.now());
		shop.suggestions.add(s);
		return ok("感谢您的反馈");
	}

	/** imgupload {AUTH, image (a file)}: stores the picture, answers its address. */
	private Object upload(ShopServer.Req q) {
		q.member();
		byte[] image = q.files.get("image");
		if (image == null || image.length == 0) {
			throw fail("请选择图片");
		}
		String name = shop.nextId("u") + ".png";
		shop.uploads.put(name, image);
		return ok(s.url() + "/upload/" + name);
	}
}
