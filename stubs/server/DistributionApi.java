/*
 * Stand-in for the shop's server: the distribution store — applying as a distributor, the
 * distributable products, putting products on and taking them off one's store, and the
 * distributor's funds, sub-distributors and orders (records from the seed).
 */
package stubs.server;

import static stubs.server.ShopServer.fail;
import static stubs.server.ShopServer.obj;
import static stubs.server.ShopServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.Shop.Member;
import stubs.server.Shop.Product;

class DistributionApi {
	private final ShopServer s;
	private final Shop shop;

	DistributionApi(ShopServer server) {
		s = server;
		shop = server.shop;
		s.routes.put("distribution!input", this::apply);
		s.routes.put("distribution!list", this::list);
		s.routes.put("distribution!storesproducts", this::store);
		s.routes.put("distribution!add", this::putOn);
		s.routes.put("distribution!delete", this::takeOff);
		s.routes.put("distribution!money", this::money);
		s.routes.put("distribution!next", q -> ok(record(q).optJSONArray("next")));
		s.routes.put("distribution!orders", q -> ok(record(q).optJSONArray("orders")));
	}

	private static Member distributor(ShopServer.Req q, String status) {
		Member m = q.member();
		if (!m.iscom) {
			throw new ShopServer.Fail(status, "您还不是分销商");
		}
		return m;
	}

	/** distribution!input {AUTH, rank (1 company, 2 person), realname, mobile, idnumber, phone, bankMaster, bankName, bankCard}. */
	private Object apply(ShopServer.Req q) {
		Member m = q.member();
		if (m.iscom) {
			throw fail("您已经是分销商");
		}
		for (String field : new String[] { "realname", "mobile", "idnumber", "bankMaster", "bankName", "bankCard" }) {
			if (q.get(field).isEmpty()) {
				throw fail("请填写完整的申请信息");
			}
		}
		m.application = new LinkedHashMap<String, String>(q.p);
		m.application.remove("token");
		m.iscom = true;
		return ok("申请成功，您已成为分销商");
	}

	private JSONObject item(Product p, Member m) {
		return obj("id", p.id, "name", p.name, "sn", p.sn, "image", s.img(p.images.get(0)), "price", Shop.money(p.price),
				"commission", Shop.money(p.price * p.commission), "sales", String.valueOf(p.sales), "keepnum", String.valueOf(p.keep),
				"isshelves", String.valueOf(m.storeProducts.contains(p.id)));
	}

	/** distribution!list {AUTH, orderType = date|sales|keepnum|commission + Asc|Desc}: products that pay a commission. */
	private Object list(ShopServer.Req q) {
		Member m = q.member();
		List<Product> list = new ArrayList<Product>();
		for (Product p : shop.products.values()) {
			if (p.commission > 0) {
				list.add(p);
			}
		}
		return ok(sorted(list, q, m));
	}

	private JSONArray sorted(List<Product> list, ShopServer.Req q, Member m) {
		CatalogApi.sort(list, q.get("orderType").isEmpty() ? "dateDesc" : q.get("orderType"));
		JSONArray answer = new JSONArray();
		for (Product p : list) {
			answer.put(item(p, m));
		}
		return answer;
	}

	/** distribution!storesproducts {AUTH, orderType}: the distributor's own store. */
	private Object store(ShopServer.Req q) {
		Member m = distributor(q, "error");
		List<Product> list = new ArrayList<Product>();
		for (String id : m.storeProducts) {
			list.add(shop.products.get(id));
		}
		return ok(sorted(list, q, m));
	}

	/** distribution!add {AUTH, id}: puts a product on the distributor's store (success; warn if already there or not a distributor). */
	private Object putOn(ShopServer.Req q) {
		Member m = q.member();
		Product p = shop.products.get(q.get("id"));
		if (p == null || p.commission <= 0) {
			throw fail(p == null ? "商品不存在" : "该商品不参与分销");
		}
		distributor(q, "warn");
		if (m.storeProducts.contains(p.id)) {
			throw new ShopServer.Fail("warn", "该商品已上架");
		}
		m.storeProducts.add(p.id);
		return ok("上架成功");
	}

	/** distribution!delete {AUTH, Id}: takes a product off the store (status success, or warn). */
	private Object takeOff(ShopServer.Req q) {
		Member m = distributor(q, "warn");
		if (!m.storeProducts.remove(q.get("Id").isEmpty() ? q.get("id") : q.get("Id"))) {
			throw new ShopServer.Fail("warn", "该商品不在店铺中");
		}
		return ok("下架成功");
	}

	/** The distributor's record (funds, next, orders); a distributor without one has nothing. */
	private JSONObject record(ShopServer.Req q) {
		JSONObject record = shop.distribution.get(distributor(q, "error").username);
		return record != null ? record : obj("totalbalance", 0, "hascash", 0, "cashin", 0, "cancash", 0,
				"next", new JSONArray(), "orders", new JSONArray());
	}

	/** distribution!money: balance = totalbalance - hascash; amounts with 2 decimals. */
	private Object money(ShopServer.Req q) {
		JSONObject r = record(q);
		Map<String, Double> v = new LinkedHashMap<String, Double>();
		for (String key : new String[] { "totalbalance", "hascash", "cashin", "cancash" }) {
			v.put(key, r.optDouble(key, 0));
		}
		double balance = v.get("totalbalance") - v.get("hascash");
		return ok(obj("balance", Shop.money(balance), "totalbalance", Shop.money(v.get("totalbalance")),
				"cancash", Shop.money(Math.min(v.get("cancash"), balance)), "cashin", Shop.money(v.get("cashin")),
				"hascash", Shop.money(v.get("hascash"))));
	}
}
