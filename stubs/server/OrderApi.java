/*
 * Stand-in for the shop's server: the cart (by store and warehouse), checkout from the cart and
 * buy-now (tax, delivery fees by warehouse and address), orders and their states, the payment
 * page, and reviews by members who bought the product.
 */
package stubs.server;

import static stubs.server.ShopServer.fail;
import static stubs.server.ShopServer.obj;
import static stubs.server.ShopServer.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.Shop.Address;
import stubs.server.Shop.CartItem;
import stubs.server.Shop.Line;
import stubs.server.Shop.Member;
import stubs.server.Shop.Order;
import stubs.server.Shop.Product;
import stubs.server.Shop.Review;
import stubs.server.Shop.Warehouse;

class OrderApi {
	private final ShopServer s;
	private final Shop shop;

	OrderApi(ShopServer server) {
		s = server;
		shop = server.shop;
		s.routes.put("cart_item!add", this::add);
		s.routes.put("cart_item!list", this::cart);
		s.routes.put("cart_item!Edit", this::edit);
		s.routes.put("cart_item!Check", this::tick);
		s.routes.put("cart_item!checkall", this::tickAll);
		s.routes.put("cart_item!Delete", this::delete);
		s.routes.put("order!info", q -> info(q.member(), ticked(q.member())));
		s.routes.put("order!nowbuyinfo", q -> info(q.member(), nowBuy(q)));
		s.routes.put("order!ajaxDeliveryfee", q -> fees(q, ticked(q.member())));
		s.routes.put("order!nowbuyDeliveryfee", q -> fees(q, nowBuy(q)));
		s.routes.put("order!save", q -> save(q, ticked(q.member()), q.get("memo"), true));
		s.routes.put("order!nowbuysave", q -> save(q, nowBuy(q), q.get("storesMemo"), false));
		s.routes.put("order!list", this::orders);
		s.routes.put("order!view", this::view);
		s.routes.put("order!deleteorder", this::deleteOrder);
		s.routes.put("payment!confirm", this::pay);
		s.routes.put("experience!isbbs", q -> ok(mayReview(q.member(), q.get("id"))));
		s.routes.put("experience!save", this::review);
	}

	// ---------------------------------------------------------------- cart

	private CartItem item(Member m, String productId) {
		for (CartItem c : m.cart) {
			if (c.productId.equals(productId)) {
				return c;
			}
		}
		throw fail("购物车中没有该商品");
	}

	private static void checkStock(Product p, int quantity) {
		if (quantity < 1) {
			throw fail("商品数量不正确");
		}
		if (p.stock <= 0) {
			throw fail("该商品暂时无货");
		}
		if (quantity > p.stock) {
			throw fail("库存不足，仅剩" + p.stock + "件");
		}
	}

	/** Ticked goods' total (tax and delivery come at checkout). */
	private JSONObject total(Member m) {
		double total = 0;
		for (CartItem c : m.cart) {
			total += c.checked ? shop.products.get(c.productId).price * c.quantity : 0;
		}
		return obj("totalPrice", Shop.money(total));
	}

	/** cart_item!add {AUTH, id, quantity, quickbuy, extid}: a ticked line, or more of a line already there. */
	private Object add(ShopServer.Req q) {
		Member m = q.member();
		Product p = shop.products.get(q.get("id"));
		if (p == null) {
			throw fail("商品不存在");
		}
		CartItem line = null;
		for (CartItem c : m.cart) {
			line = c.productId.equals(p.id) ? c : line;
		}
		int quantity = q.num("quantity", 1);
		checkStock(p, quantity + (line == null ? 0 : line.quantity));
		if (line == null) {
			line = new CartItem();
			line.productId = p.id;
			m.cart.add(line);
		}
		line.quantity += quantity;
		line.checked = true;
		return ok("加入购物车成功");
	}

	/** cart_item!list: {totalPrice, store[stname, storeid, warehore[warehouseid, warehousename, type, productList]]}. */
	private Object cart(ShopServer.Req q) {
		Member m = q.member();
		JSONArray stores = new JSONArray();
		for (JSONObject store : shop.stores.values()) {
			JSONArray groups = new JSONArray();
			for (Warehouse w : shop.warehouses.values()) {
				JSONArray products = new JSONArray();
				for (CartItem c : m.cart) {
					Product p = shop.products.get(c.productId);
					if (w.store.equals(store.optString("id")) && p.warehouse.equals(w.id)) {
						products.put(obj("id", p.id, "price", Shop.money(p.price), "image", s.img(p.images.get(0)),
								"brandname", shop.brands.get(p.brand).optString("name"), "proname", p.name,
								"proquantity", String.valueOf(c.quantity), "productsn", p.sn, "preferentialScale", "1",
								"checked", String.valueOf(c.checked), "discount", "0", "i", String.valueOf(products.length())));
					}
				}
				if (products.length() > 0) {
					groups.put(obj("warehouseid", w.id, "warehousename", w.name, "type", w.type, "productList", products));
				}
			}
			if (groups.length() > 0) {
				stores.put(obj("storeid", store.optString("id"), "stname", store.optString("name"), "warehore", groups));
			}
		}
		JSONObject answer = total(m);
		try {
			answer.put("store", stores);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return ok(answer);
	}

	/** cart_item!Edit {AUTH, id (the product), quantity}. */
	private Object edit(ShopServer.Req q) {
		Member m = q.member();
		CartItem c = item(m, q.get("id"));
		int quantity = q.num("quantity", 0);
		checkStock(shop.products.get(c.productId), quantity);
		c.quantity = quantity;
		return ok(total(m));
	}

	/** cart_item!Check {AUTH, id}: flips the tick. */
	private Object tick(ShopServer.Req q) {
		Member m = q.member();
		CartItem c = item(m, q.get("id"));
		c.checked = !c.checked;
		return ok(total(m));
	}

	/** cart_item!checkall {AUTH, checked=true|false}. */
	private Object tickAll(ShopServer.Req q) {
		Member m = q.member();
		for (CartItem c : m.cart) {
			c.checked = q.get("checked").equals("true");
		}
		return ok(total(m));
	}

	/** cart_item!Delete {AUTH, ids} (comma-separated product ids). */
	private Object delete(ShopServer.Req q) {
		Member m = q.member();
		List<String> ids = Arrays.asList(q.get("ids").split("\\s*,\\s*"));
		boolean removed = false;
		for (CartItem c : new ArrayList<CartItem>(m.cart)) {
			if (ids.contains(c.productId)) {
				removed |= m.cart.remove(c);
			}
		}
		if (!removed) {
			throw fail("购物车中没有该商品");
		}
		return ok(total(m));
	}

	// ---------------------------------------------------------------- checkout

	/** The ticked cart lines as order lines. */
	private List<Line> ticked(Member m) {
		List<Line> lines = new ArrayList<Line>();
		for (CartItem c : m.cart) {
			if (c.checked) {
				lines.add(line(shop.products.get(c.productId), c.quantity));
			}
		}
		if (lines.isEmpty()) {
			throw fail("请先在购物车中勾选商品");
		}
		return lines;
	}

	/** The buy-now line {productid, quantity}. */
	private List<Line> nowBuy(ShopServer.Req q) {
		q.member();
		Product p = shop.products.get(q.get("productid"));
		if (p == null) {
			throw fail("商品不存在");
		}
		return new ArrayList<Line>(Arrays.asList(line(p, q.num("quantity", 1))));
	}

	private Line line(Product p, int quantity) {
		Line l = new Line();
		l.productId = p.id;
		l.name = p.name;
		l.image = s.img(p.images.get(0));
		l.brandname = shop.brands.get(p.brand).optString("name");
		l.price = p.price;
		l.quantity = quantity;
		return l;
	}

	/** The lines of one warehouse. */
	private List<Line> of(Warehouse w, List<Line> lines) {
		List<Line> mine = new ArrayList<Line>();
		for (Line l : lines) {
			if (shop.products.get(l.productId).warehouse.equals(w.id)) {
				mine.add(l);
			}
		}
		return mine;
	}

	private double goods(List<Line> lines) {
		double sum = 0;
		for (Line l : lines) {
			sum += l.price * l.quantity;
		}
		return sum;
	}

	private double tax(List<Line> lines) {
		double sum = 0;
		for (Line l : lines) {
			sum += l.price * l.quantity * shop.products.get(l.productId).tax;
		}
		return sum;
	}

	/** The warehouse's delivery options for these lines and address: the base fee plus the province's surcharge; free if every product ships free. */
	private JSONArray deliveries(Warehouse w, List<Line> lines, Address a) {
		boolean free = true;
		for (Line l : lines) {
			free &= shop.products.get(l.productId).freeShipping;
		}
		JSONObject province = a == null ? null : shop.province(a.areaPath);
		double extra = province == null ? 0 : province.optDouble("extra", 0);
		JSONArray list = new JSONArray();
		for (int i = 0; i < w.deliveries.length(); i++) {
			JSONObject d = w.deliveries.optJSONObject(i);
			list.put(obj("id", d.optString("id"), "name", d.optString("name"),
					"price", Shop.money(free ? 0 : d.optDouble("price") + extra)));
		}
		return list;
	}

	/** order!info / order!nowbuyinfo: {address|{}, best, storeproduct[id, name, warehouse[id, name, type, waretariff, wareprice, productList, deliveryList]]}. */
	private Object info(Member m, List<Line> lines) {
		for (Line l : lines) {
			checkStock(shop.products.get(l.productId), l.quantity);
		}
		Address a = MemberApi.defaultAddress(m);
		JSONArray stores = new JSONArray();
		for (JSONObject store : shop.stores.values()) {
			JSONArray warehouses = new JSONArray();
			for (Warehouse w : shop.warehouses.values()) {
				List<Line> mine = of(w, lines);
				if (w.store.equals(store.optString("id")) && !mine.isEmpty()) {
					JSONArray products = new JSONArray();
					for (Line l : mine) {
						products.put(obj("id", l.productId, "price", Shop.money(l.price), "name", l.name, "image", l.image,
								"number", String.valueOf(l.quantity)));
					}
					warehouses.put(obj("id", w.id, "name", w.name, "type", w.type, "waretariff", Shop.money(tax(mine)),
							"wareprice", Shop.money(goods(mine) + tax(mine)), "productList", products,
							"deliveryList", deliveries(w, mine, a)));
				}
			}
			if (warehouses.length() > 0) {
				stores.put(obj("id", store.optString("id"), "name", store.optString("name"), "warehouse", warehouses));
			}
		}
		JSONObject address = a == null ? new JSONObject()
				: obj("id", a.id, "name", a.name, "mobile", a.mobile, "address", a.address, "areaName", shop.areaName(a.areaPath),
						"areaPath", a.areaPath);
		return ok(obj("address", address, "best", "", "storeproduct", stores));
	}

	/** order!ajaxDeliveryfee / order!nowbuyDeliveryfee {AUTH, id = address id}: [{id, name, warehouseList[id, deliveryList]}]. */
	private Object fees(ShopServer.Req q, List<Line> lines) {
		Address a = MemberApi.address(q.member(), q.get("id"));
		JSONArray stores = new JSONArray();
		for (JSONObject store : shop.stores.values()) {
			JSONArray warehouses = new JSONArray();
			for (Warehouse w : shop.warehouses.values()) {
				List<Line> mine = of(w, lines);
				if (w.store.equals(store.optString("id")) && !mine.isEmpty()) {
					warehouses.put(obj("id", w.id, "name", w.name, "deliveryList", deliveries(w, mine, a)));
				}
			}
			if (warehouses.length() > 0) {
				stores.put(obj("id", store.optString("id"), "name", store.optString("name"), "warehouseList", warehouses));
			}
		}
		return ok(stores);
	}

	/**
	 * order!save / order!nowbuysave {AUTH, receiverid, storesDeliveryType['&lt;storeId&gt;&lt;warehouseId&gt;'] = delivery id,
	 * storesCards[..], memo | storesMemo}: one order per warehouse; stock is taken and ordered cart lines leave the cart.
	 */
	private Object save(ShopServer.Req q, List<Line> lines, String memo, boolean fromCart) {
		Member m = q.member();
		if (q.get("receiverid").isEmpty()) {
			throw fail("请选择收货地址");
		}
		Address a = MemberApi.address(m, q.get("receiverid"));
		for (Line l : lines) {
			checkStock(shop.products.get(l.productId), l.quantity);
		}
		List<Order> made = new ArrayList<Order>();
		for (Warehouse w : shop.warehouses.values()) {
			List<Line> mine = of(w, lines);
			if (mine.isEmpty()) {
				continue;
			}
			JSONArray options = deliveries(w, mine, a);
			JSONObject delivery = options.optJSONObject(0);
			String chosen = q.get("storesDeliveryType['" + w.store + w.id + "']");
			for (int i = 0; i < options.length(); i++) {
				delivery = options.optJSONObject(i).optString("id").equals(chosen) ? options.optJSONObject(i) : delivery;
			}
			if (!chosen.isEmpty() && !delivery.optString("id").equals(chosen)) {
				throw fail("配送方式不正确");
			}
			Order o = new Order();
			o.id = shop.nextId("o");
			o.sn = Shop.now().replaceAll("\\D", "").substring(0, 8) + o.id.substring(1);
			o.username = m.username;
			o.store = w.store;
			o.warehouse = w.id;
			o.createDate = Shop.now();
			o.memo = memo;
			o.lines.addAll(mine);
			o.goods = goods(mine);
			o.tariff = tax(mine);
			o.deliveryName = delivery.optString("name");
			o.deliveryFee = Double.parseDouble(delivery.optString("price"));
			o.total = o.goods + o.tariff + o.deliveryFee;
			o.shipName = a.name;
			o.shipMobile = a.mobile;
			o.shipAddress = shop.areaName(a.areaPath) + " " + a.address;
			made.add(o);
		}
		JSONArray answer = new JSONArray();
		for (Order o : made) {
			shop.orders.add(o);
			for (Line l : o.lines) {
				Product p = shop.products.get(l.productId);
				p.stock -= l.quantity;
				p.sales += l.quantity;
			}
			answer.put(obj("orderid", o.id, "ordersn", o.sn, "warehousename", shop.warehouses.get(o.warehouse).name,
					"storename", shop.stores.get(o.store).optString("name"), "ordertotal", Shop.money(o.total),
					"paymentConfig", o.paymentConfig, "delicerytypename", o.deliveryName));
		}
		if (fromCart) {
			for (CartItem c : new ArrayList<CartItem>(m.cart)) {
				if (c.checked) {
					m.cart.remove(c);
				}
			}
		}
		return ok(answer);
	}

	// ---------------------------------------------------------------- orders

	private Order mine(Member m, String id) {
		Order o = shop.order(id);
		if (o == null || !o.username.equals(m.username)) {
			throw fail("订单不存在");
		}
		return o;
	}

	/** order!list {AUTH, id = unpaid | unshipped | paid (shipped, to receive) | completed}, newest first. */
	private Object orders(ShopServer.Req q) {
		Member m = q.member();
		if (!Arrays.asList("unpaid", "unshipped", "paid", "completed").contains(q.get("id"))) {
			throw fail("订单类型不正确");
		}
		JSONArray list = new JSONArray();
		for (int i = shop.orders.size() - 1; i >= 0; i--) {
			Order o = shop.orders.get(i);
			if (o.username.equals(m.username) && Shop.state(o).equals(q.get("id"))) {
				JSONArray products = new JSONArray();
				int count = 0;
				for (Line l : o.lines) {
					products.put(obj("productid", l.productId, "image", l.image, "productname", l.name, "brandname", l.brandname,
							"quantity", String.valueOf(l.quantity), "price", Shop.money(l.price)));
					count += l.quantity;
				}
				list.put(obj("orderid", o.id, "orderSn", o.sn, "orderStatus", o.orderStatus, "paymentStatus", o.paymentStatus,
						"shippingStatus", o.shippingStatus, "totalAmount", Shop.money(o.total), "paidAmount", Shop.money(o.paid),
						"createDate", o.createDate, "productTotalQuantity", String.valueOf(count), "products", products));
			}
		}
		return ok(list);
	}

	/** order!view {AUTH, id}. */
	private Object view(ShopServer.Req q) {
		Order o = mine(q.member(), q.get("id"));
		JSONArray products = new JSONArray();
		for (Line l : o.lines) {
			products.put(obj("productid", l.productId, "productImage", l.image, "productname", l.name,
					"price", Shop.money(l.price), "productQuantity", String.valueOf(l.quantity)));
		}
		return ok(obj("orderid", o.id, "orderSn", o.sn, "totalAmount", Shop.money(o.total), "createdate", o.createDate,
				"orderStatus", o.orderStatus, "paymentStatus", o.paymentStatus, "shippingStatus", o.shippingStatus,
				"paymentConfigName", o.paymentConfig, "productTotalPrice", Shop.money(o.goods), "decreaseFee", "0.00",
				"deliveryFee", Shop.money(o.deliveryFee), "deliveryTypeName", o.deliveryName, "tariff", Shop.money(o.tariff),
				"shipName", o.shipName, "shipMobile", o.shipMobile, "shipAddress", o.shipAddress, "memo", o.memo,
				"cardName", null, "cardCode", null, "productList", products));
	}

	/** order!deleteorder {AUTH, id}: only a completed or closed order. */
	private Object deleteOrder(ShopServer.Req q) {
		Order o = mine(q.member(), q.get("id"));
		if (!Shop.state(o).equals("completed") && !o.orderStatus.equals("invalid")) {
			throw fail("订单未完成，不能删除");
		}
		shop.orders.remove(o);
		return ok("删除成功");
	}

	/** payment!confirm {AUTH, orderid}: the amount still to pay and the payment methods. */
	private Object pay(ShopServer.Req q) {
		Order o = mine(q.member(), q.get("orderid"));
		if (!Shop.state(o).equals("unpaid")) {
			throw fail(o.orderStatus.equals("invalid") ? "订单已关闭" : "该订单已支付");
		}
		return ok(obj("orderid", o.id, "ordersn", o.sn, "amountPayable", Shop.money(o.total - o.paid), "paymentFee", "0.00",
				"paymentList", s.expand(shop.seed.optJSONArray("payments"))));
	}

	// ---------------------------------------------------------------- reviews

	/** A member may review a product once, after ordering it (experience!isbbs). */
	private String mayReview(Member m, String productId) {
		if (!shop.products.containsKey(productId)) {
			throw fail("商品不存在");
		}
		boolean bought = false;
		for (Order o : shop.orders) {
			for (Line l : o.lines) {
				bought |= o.username.equals(m.username) && !o.orderStatus.equals("invalid") && l.productId.equals(productId);
			}
		}
		if (!bought) {
			throw fail("购买过该商品后才能评价");
		}
		for (Review r : shop.reviews) {
			if (r.productId.equals(productId) && r.username.equals(m.username)) {
				throw fail("您已评价过该商品");
			}
		}
		return "可以评价";
	}

	/** experience!save {AUTH, id, content, bbsSource = 1..5}. */
	private Object review(ShopServer.Req q) {
		Member m = q.member();
		mayReview(m, q.get("id"));
		int score = q.num("bbsSource", 0);
		if (score < 1 || score > 5) {
			throw fail("商品评分为1到5分");
		}
		if (q.get("content").isEmpty()) {
			throw fail("请填写评价内容");
		}
		Review r = new Review();
		r.productId = q.get("id");
		r.username = m.username;
		r.name = m.profile.get("nickname") == null || m.profile.get("nickname").isEmpty() ? m.username : m.profile.get("nickname");
		r.content = q.get("content");
		r.source = score;
		r.time = Shop.now();
		shop.reviews.add(r);
		Product p = shop.products.get(r.productId);
		p.score = (p.score * p.scoreCount + score) / (p.scoreCount + 1);
		p.scoreCount++;
		return ok("评价成功");
	}
}
