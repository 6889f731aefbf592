/*
 * Stand-in for the shop's server: the catalogue — home feed, warehouse pages, discover, topics,
 * articles, categories, brands, product lists, product pages, reviews, QR codes and the app version.
 */
package stubs.server;

import static stubs.server.ShopServer.fail;
import static stubs.server.ShopServer.obj;
import static stubs.server.ShopServer.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.Shop.Member;
import stubs.server.Shop.Product;
import stubs.server.Shop.Review;

class CatalogApi {
	static final int PAGE_SIZE = 6;
	private final ShopServer s;
	private final Shop shop;

	CatalogApi(ShopServer server) {
		s = server;
		shop = server.shop;
		s.routes.put("first!firstv2", q -> ok(s.expand(shop.seed.optJSONObject("home"))));
		s.routes.put("first!type", this::typePage);
		s.routes.put("first!discover", q -> ok(s.expand(shop.seed.optJSONArray("discover"))));
		s.routes.put("first!sweep", this::sweep);
		s.routes.put("act", this::subject);
		s.routes.put("article!view", this::article);
		s.routes.put("product!classfy", this::categories);
		s.routes.put("product!scendclassfy", this::subcategories);
		s.routes.put("product!list", this::list);
		s.routes.put("product!threeclassfy", this::list);
		s.routes.put("product!view", this::view);
		s.routes.put("product!detail", this::detail);
		s.routes.put("product!discuss", this::discuss);
		s.routes.put("brand!all", this::brands);
		s.routes.put("apk!apkinfo", this::apk);
	}

	/** first!type {type=S02|S03}: the warehouse page's header: [0] routes by info/text, [1..3] are products (text = id). */
	private Object typePage(ShopServer.Req q) {
		JSONArray page = shop.seed.optJSONObject("typePages").optJSONArray(q.get("type"));
		if (page == null) {
			throw fail("没有该类型");
		}
		return ok(s.expand(page));
	}

	/** first!sweep {url}: a scanned product (…/products/&lt;sn or id&gt;.html) or topic (…?no=&lt;no&gt; or …/subject/&lt;no&gt;). */
	private Object sweep(ShopServer.Req q) {
		String url = q.get("url");
		String last = url.replaceAll("[?#].*$", "").replaceAll("^.*/", "").replaceAll("\\.html?$", "");
		if (url.contains("/products/")) {
			for (Product p : shop.products.values()) {
				if (p.sn.equals(last) || p.id.equals(last)) {
					return ok(obj("type", "products", "value", p.id));
				}
			}
		}
		String no = url.contains("no=") ? url.replaceAll("^.*[?&]no=([^&#]*).*$", "$1") : url.contains("/subject/") ? last : null;
		if (no != null && subjectNo(no) != null) {
			return ok(obj("type", "subjects", "value", no));
		}
		throw fail("无法识别的二维码");
	}

	private JSONObject subjectNo(String no) {
		JSONArray subjects = shop.seed.optJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			if (subjects.optJSONObject(i).optString("no").equals(no)) {
				return subjects.optJSONObject(i);
			}
		}
		return null;
	}

	/** act.action {no}: a topic's picture and products. */
	private Object subject(ShopServer.Req q) {
		JSONObject subject = subjectNo(q.get("no"));
		if (subject == null) {
			throw fail("专题不存在");
		}
		JSONArray list = new JSONArray();
		JSONArray ids = subject.optJSONArray("products");
		for (int i = 0; i < ids.length(); i++) {
			Product p = shop.products.get(ids.optString(i));
			list.put(obj("productSn", p.sn, "id", p.id, "marketPrice", Shop.money(p.marketPrice),
					"price", Shop.money(p.price), "name", p.name, "image", s.img(p.images.get(0))));
		}
		return ok(obj("no", subject.optString("no"), "title", subject.optString("title"),
				"img", s.img(subject.optString("img")), "productList", list));
	}

	/** article!view {id}: the article as an HTML page. */
	private Object article(ShopServer.Req q) {
		JSONArray articles = shop.seed.optJSONArray("articles");
		for (int i = 0; i < articles.length(); i++) {
			JSONObject a = articles.optJSONObject(i);
			if (a.optString("id").equals(q.get("id"))) {
				return page(a.optString("title"), a.optString("content"));
			}
		}
		return page("文章不存在", "");
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	/** product!classfy: the top categories (the app hides the last one, 其他). */
	private Object categories(ShopServer.Req q) {
		JSONArray list = new JSONArray();
		JSONArray cats = shop.seed.optJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			list.put(obj("id", cats.optJSONObject(i).optString("id"), "name", cats.optJSONObject(i).optString("name")));
		}
		return ok(list);
	}

	/** product!scendclassfy {id}: the subcategories of a category. */
	private Object subcategories(ShopServer.Req q) {
		JSONObject category = shop.categories.get(q.get("id"));
		if (category == null) {
			throw fail("分类不存在");
		}
		JSONArray list = new JSONArray();
		JSONArray children = category.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject c = children.optJSONObject(i);
			list.put(obj("id", c.optString("id"), "name", c.optString("name"), "imagePath", s.img(c.optString("image"))));
		}
		return ok(list);
	}

	/**
	 * product!list (and product!threeclassfy): filters id (category or subcategory), brandId, areaId,
	 * keyword, propertyName (isBest/isHot), type (S02/S03); orderType date|price|hot|score + Asc|Desc;
	 * pageNumber from 1. The last element is the page info {pagenumber, listname, totalpage, total}.
	 */
	private Object list(ShopServer.Req q) {
		Member member = q.memberOrNull();
		String keyword = q.get("keyword").toLowerCase();
		List<Product> found = new ArrayList<Product>();
		for (Product p : shop.products.values()) {
			String brandName = shop.brands.get(p.brand).optString("name");
			if ((q.get("id").isEmpty() || q.get("id").equals(p.category) || q.get("id").equals(shop.parents.get(p.category)))
					&& (q.get("brandId").isEmpty() || q.get("brandId").equals(p.brand))
					&& (q.get("areaId").isEmpty() || q.get("areaId").equals(p.area))
					&& (q.get("type").isEmpty() || q.get("type").equals(shop.warehouses.get(p.warehouse).code))
					&& (!q.get("propertyName").equals("isBest") || p.isBest)
					&& (!q.get("propertyName").equals("isHot") || p.isHot)
					&& (keyword.isEmpty() || (p.name + " " + brandName).toLowerCase().contains(keyword))) {
				found.add(p);
			}
		}
		sort(found, q.get("orderType"));
		int pageNumber = Math.max(1, q.num("pageNumber", 1)), size = PAGE_SIZE;
		JSONArray list = new JSONArray();
		for (int i = (pageNumber - 1) * size; i < found.size() && i < pageNumber * size; i++) {
			list.put(item(found.get(i), member));
		}
		list.put(obj("pagenumber", String.valueOf(pageNumber), "listname", listName(q),
				"totalpage", String.valueOf((found.size() + size - 1) / size), "total", String.valueOf(found.size())));
		return ok(list);
	}

	static void sort(List<Product> list, String orderType) {
		Comparator<Product> by;
		if (orderType.startsWith("price")) {
			by = Comparator.comparingDouble(p -> p.price);
		} else if (orderType.startsWith("hot")) {
			by = Comparator.comparingInt(p -> p.hits);
		} else if (orderType.startsWith("score")) {
			by = Comparator.comparingDouble(p -> p.score);
		} else if (orderType.startsWith("sales")) {
			by = Comparator.comparingInt(p -> p.sales);
		} else if (orderType.startsWith("keepnum")) {
			by = Comparator.comparingInt(p -> p.keep);
		} else if (orderType.startsWith("commission")) {
			by = Comparator.comparingDouble(p -> p.price * p.commission);
		} else {
			by = Comparator.comparing(p -> p.date);
		}
		by = by.thenComparing(p -> p.id);
		Collections.sort(list, orderType.endsWith("Asc") ? by : by.reversed());
	}

	private String listName(ShopServer.Req q) {
		if (!q.get("brandId").isEmpty() && shop.brands.containsKey(q.get("brandId"))) {
			return shop.brands.get(q.get("brandId")).optString("name");
		}
		if (!q.get("areaId").isEmpty() && shop.areas.containsKey(q.get("areaId"))) {
			return shop.areas.get(q.get("areaId")).optString("name");
		}
		if (!q.get("id").isEmpty() && shop.categories.containsKey(q.get("id"))) {
			return shop.categories.get(q.get("id")).optString("name");
		}
		if (!q.get("keyword").isEmpty()) {
			return q.get("keyword");
		}
		if (!q.get("propertyName").isEmpty()) {
			return q.get("propertyName").equals("isHot") ? "热卖商品" : "精品推荐";
		}
		for (Shop.Warehouse w : shop.warehouses.values()) {
			if (w.code.equals(q.get("type"))) {
				return w.type;
			}
		}
		return "全部商品";
	}

	JSONObject item(Product p, Member member) {
		return obj("id", p.id, "name", p.name, "price", Shop.money(p.price), "marketPrice", Shop.money(p.marketPrice),
				"image", s.img(p.images.get(0)), "hits", String.valueOf(p.hits), "sales", String.valueOf(p.sales),
				"bbsize", String.valueOf(reviews(p.id).size()), "score", String.format(java.util.Locale.ROOT, "%.1f", p.score),
				"collection", String.valueOf(member != null && member.favourites.contains(p.id)),
				"warehousetype", shop.warehouses.get(p.warehouse).type);
	}

	List<Review> reviews(String productId) {
		List<Review> list = new ArrayList<Review>();
		for (Review r : shop.reviews) {
			if (r.productId.equals(productId)) {
				list.add(0, r);
			}
		}
		return list;
	}

	Product product(ShopServer.Req q, String param) {
		Product p = shop.products.get(q.get(param));
		if (p == null) {
			throw fail("商品不存在");
		}
		return p;
	}

	/** product!view {id, AUTH?}: the product page (counts a hit). */
	private Object view(ShopServer.Req q) {
		Product p = product(q, "id");
		Member member = q.memberOrNull();
		p.hits++;
		JSONObject brand = shop.brands.get(p.brand);
		Shop.Warehouse w = shop.warehouses.get(p.warehouse);
		JSONArray images = new JSONArray();
		for (String image : p.images) {
			images.put(s.img(image));
		}
		JSONObject product = obj("id", p.id, "name", p.name, "productsn", p.sn, "price", Shop.money(p.price),
				"marketPrice", Shop.money(p.marketPrice), "arrive", String.valueOf(p.stock > 0), "stock", String.valueOf(p.stock),
				"info", p.info, "summary", p.summary, "type", p.type, "taiffprice", Shop.money(p.price * p.tax),
				"taiffinfo", p.tax > 0 ? "本商品适用综合税率" + Math.round(p.tax * 1000) / 10.0 + "%，每件税费￥" + Shop.money(p.price * p.tax)
						: "本商品免税",
				"warehousetype", w.type, "warehousename", w.name, "warehousecustoms", w.customs,
				"isFreeShipping", String.valueOf(p.freeShipping), "brandid", p.brand, "brandname", brand.optString("name"),
				"brandimg", s.img(brand.optString("image")), "introduction", brand.optString("introduction"),
				"collection", String.valueOf(member != null && member.favourites.contains(p.id)),
				"bbssize", String.valueOf(reviews(p.id).size()), "image", images);
		JSONArray same = new JSONArray();
		int count = 0;
		for (Product o : shop.products.values()) {
			if (o.brand.equals(p.brand)) {
				count++;
				if (!o.id.equals(p.id)) {
					same.put(obj("id", o.id, "price", Shop.money(o.price), "name", o.name, "image", s.img(o.images.get(0))));
				}
			}
		}
		JSONArray bbs = new JSONArray();
		for (Review r : reviews(p.id)) {
			if (bbs.length() < 3) {
				bbs.put(review(r));
			}
		}
		return ok(obj("product", product, "totalCount", String.valueOf(count), "brandproduct", same, "bbslist", bbs));
	}

	static JSONObject review(Review r) {
		return obj("content", r.content, "name", r.name, "time", r.time, "source", String.valueOf(r.source));
	}

	/** product!detail {id}: the picture-and-text page as HTML. */
	private Object detail(ShopServer.Req q) {
		Product p = shop.products.get(q.get("id"));
		if (p == null) {
			return page("商品不存在", "");
		}
		StringBuilder body = new StringBuilder("<p>" + p.detail + "</p>");
		for (String image : p.images) {
			body.append("<img src=\"").append(s.img(image)).append("\" width=\"100%\"/>");
		}
		return page(p.name, body.toString());
	}

	/** product!discuss {id, pageNumber}: reviews, newest first, 10 a page. */
	private Object discuss(ShopServer.Req q) {
		List<Review> all = reviews(product(q, "id").id);
		int page = Math.max(1, q.num("pageNumber", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * 10; i < all.size() && i < page * 10; i++) {
			list.put(review(all.get(i)));
		}
		return ok(list);
	}

	/** brand!all: brands with their index letter, A–Z. */
	private Object brands(ShopServer.Req q) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(shop.brands.values());
		Collections.sort(sorted, Comparator.comparing(b -> b.optString("orderby")));
		JSONArray list = new JSONArray();
		for (JSONObject b : sorted) {
			list.put(obj("brandid", b.optString("id"), "name", b.optString("name"), "orderby", b.optString("orderby"),
					"image", s.img(b.optString("image"))));
		}
		return ok(list);
	}

	/** apk!apkinfo {appSystem, appVersion}: whether the server holds a newer version than the app's. */
	private Object apk(ShopServer.Req q) {
		JSONObject apk = shop.seed.optJSONObject("apk");
		return ok(obj("newversion", String.valueOf(shop.appVersion > q.num("appVersion", 0)),
				"description", apk.optString("description"), "appIsFirst", String.valueOf(apk.optBoolean("force")),
				"url", s.url() + "/files/update.apk", "version", String.valueOf(shop.appVersion)));
	}
}
