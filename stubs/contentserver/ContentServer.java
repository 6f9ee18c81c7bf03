/*
 * Stand-in for the app's content server, which can't be had here: the MobiSoft/ API that
 * tsou.lib.config.NetworkConstant.sPortServe() points at (reached through tsou.lib.protocol.Protocol,
 * tsou.lib.util.ServersPort and tsou.lib.common.Async), the upload/ image folders (NetworkConstant.url_image*)
 * and the Weather/ service (NetworkConstant.urlWeather_*).
 * It answers the requests the app makes, computed from the request and the data file
 * content.json (system property contentserver.data, or main's second argument); writes
 * (users, comments, collections, votes, cart, orders, bookings, posts, feedback) stay in memory
 * and are seen by later reads. Images are a blank PNG. Lists are paged 10 to a page, pages from 1.
 * Point the app at it with the system properties tsou.server, tsou.image and tsou.weather
 * (see setSystemProperties()). Listens on 127.0.0.1 only.
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ContentServer {
	static final int PAGE_SIZE = 10;
	static final String DATA = "stubs/contentserver/content.json";
	/** Tables of content served by <Table>_List, _Json and _Content. */
	static final List<String> CONTENT = Arrays.asList("news", "pro", "company", "needs", "blog", "group", "show");

	private final HttpServer mServer;
	private final JsonObject mData;
	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private final byte[] mPng;
	private int mNextId = 10000;

	private ContentServer(int port, String dataFile) throws IOException {
		mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
		mPng = png.toByteArray();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		mServer.start();
	}

	/** port 0: a free port */
	public static ContentServer start(int port) throws IOException {
		return new ContentServer(port, System.getProperty("contentserver.data", DATA));
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** Points NetworkConstant (server, images, weather) of this JVM at this server. */
	public void setSystemProperties() {
		System.setProperty("tsou.server", base() + "MobiSoft/");
		System.setProperty("tsou.image", base() + "MobiSoftManage/upload/");
		System.setProperty("tsou.weather", base() + "Weather/");
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 1) {
			System.setProperty("contentserver.data", args[1]);
		}
		ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.port());
		System.out.println("-Dtsou.server=" + s.base() + "MobiSoft/ -Dtsou.image=" + s.base()
				+ "MobiSoftManage/upload/ -Dtsou.weather=" + s.base() + "Weather/");
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] body = null;
		String type = "text/plain; charset=utf-8";
		if (path.startsWith("/MobiSoftManage/upload/") || path.startsWith("/MobiSoft/upload/")) {
			body = mPng;
			type = "image/png";
		} else {
			String answer = null;
			if (path.equals("/Weather/")) {
				answer = weather(q);
			} else if (path.startsWith("/MobiSoft/")) {
				answer = answer(path.substring("/MobiSoft/".length()), q);
			}
			if (answer != null) {
				if (answer.startsWith("<html>")) {
					type = "text/html; charset=utf-8";
				}
				body = answer.getBytes(StandardCharsets.UTF_8);
			}
		}
		if (body == null) {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(404, body.length);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
		}
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** The answer to MobiSoft/<name>?<q>, null for a request the app never makes. */
	private String answer(String name, Map<String, String> q) {
		boolean app = mData.get("cid").getAsString().equals(q.get("cid"));
		String uid = q.containsKey("uid") ? q.get("uid") : q.get("obj.uid");
		JsonObject user = find("users", "id", uid);
		if (name.equals("Function_Json")) {
			return app ? json(mData.get("function")) : "null";
		} else if (name.equals("Channel_List")) {
			String id = q.get("id");
			boolean top = id == null || id.isEmpty() || id.equals("0");
			return app ? json(filter("channels", top ? "chstep" : "chid1", top ? "1" : id)) : "[]";
		} else if (name.equals("Adv_List")) {
			String chid = q.get("chid") == null || q.get("chid").isEmpty() ? "0" : q.get("chid");
			return app ? json(filter("ads", "chid", chid)) : "[]";
		} else if (name.equals("Adv_Page")) {
			return page(find("ads", "id", q.get("id")));
		} else if (name.equals("Help_List")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : app ? array("help") : new JsonArray()) {
				JsonObject o = new JsonObject();
				o.add("id", e.getAsJsonObject().get("id"));
				o.add("title", e.getAsJsonObject().get("title"));
				list.add(o);
			}
			return json(list);
		} else if (name.equals("Help_Page")) {
			return page(find("help", "id", q.get("id")));
		} else if (name.equals("Ver_Android")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : app ? array("versions") : new JsonArray()) {
				JsonObject v = e.getAsJsonObject().deepCopy();
				// Each version's url is moved onto this server's upload folder, which serves only
				// the blank PNG, so an update download gets that image and no installable package.
				v.addProperty("url", base() + "MobiSoftManage/upload/" + str(v, "url"));
				list.add(v);
			}
			return json(list);
		} else if (name.equals("Company_MapCid")) {
			return mData.get("cid").getAsString().equals(q.get("id")) ? json(nearCompanies(q)) : "[]";
		} else if (name.equals("ImagePick")) {
			JsonArray urls = new JsonArray();
			JsonObject item = find(section(q.get("type")), "id", q.get("id"));
			for (JsonElement e : item == null || !item.has("pics") ? new JsonArray() : item.getAsJsonArray("pics")) {
				urls.add(base() + "MobiSoftManage/upload/" + e.getAsString());
			}
			return json(urls);
		} else if (name.equals("Vote_Opinion")) {
			return json(filter("votes", "iid", q.get("id")));
		} else if (name.equals("Vote_Answer")) {
			return vote(user, q.get("obj.iid"), q.get("obj.answerid"));
		} else if (name.equals("BlogRe_List")) {
			return json(page(filter(filter("comments", "iid", q.get("iid")), "type", q.get("type")), q.get("page")));
		} else if (name.equals("BlogRe_Count")) {
			return String.valueOf(filter(filter("comments", "iid", q.get("iid")), "type", q.get("type")).size());
		} else if (name.equals("BlogRe_Local")) {
			String content = q.get("obj.content");
			if (user == null || content == null || content.trim().isEmpty()) {
				return "0";
			}
			add("comments", "uid", uid, "iid", q.get("obj.iid"), "type", q.get("obj.type"), "title", q.get("obj.title"),
					"content", content);
			return "1";
		} else if (name.equals("Comment_List")) {
			return json(filter("comments", "uid", uid));
		} else if (name.equals("User_Login")) {
			JsonObject u = find("users", "name", q.get("name"));
			return u != null && u.get("pass").getAsString().equals(q.get("pass")) ? u.get("id").getAsString() : "0";
		} else if (name.equals("User_Reg")) {
			String n = q.get("name"), pass = q.get("pass");
			if (n == null || n.trim().isEmpty() || pass == null || pass.isEmpty() || find("users", "name", n) != null) {
				return "0";
			}
			return add("users", "name", n, "pass", pass, "email", q.get("email"), "realname", n, "logo", "")
					.get("id").getAsString();
		} else if (name.equals("User_Json")) {
			JsonObject u = find("users", "id", q.get("id"));
			if (u == null) {
				return "[]";
			}
			u = u.deepCopy();
			u.remove("pass");
			return json(u);
		} else if (name.equals("User_Logo")) {
			JsonObject u = find("users", "id", q.get("id"));
			// Every user whose logo field is non-empty gets the same blank PNG in Base64 rather
			// than a picture of their own; an unknown id or an empty logo gives an empty answer.
			return u == null || u.get("logo").getAsString().isEmpty() ? "" : Base64.getEncoder().encodeToString(mPng);
		} else if (name.equals("Collect_Add")) {
			JsonObject item = find(section(q.get("obj.infotype")), "id", q.get("obj.infoid"));
			if (user == null || item == null) {
				return "0";
			}
			for (JsonElement e : filter("collects", "uid", uid)) {
				if (e.getAsJsonObject().get("infoid").getAsString().equals(q.get("obj.infoid"))
						&& e.getAsJsonObject().get("infotype").getAsString().equals(q.get("obj.infotype"))) {
					return "-1";
				}
			}
			add("collects", "uid", uid, "infoid", q.get("obj.infoid"), "infotype", q.get("obj.infotype"), "infotitle",
					str(item, "title"), "infologo", str(item, "logo"));
			return "1";
		} else if (name.equals("Collect_List")) {
			return json(filter("collects", "uid", uid));
		} else if (name.equals("Cart_Add")) {
			return cartAdd(user, q.get("obj.iid"), q.get("obj.isgroup"));
		} else if (name.equals("Cart_List")) {
			return json(filter("cart", "uid", uid));
		} else if (name.equals("Cart_Del")) {
			JsonObject line = find("cart", "id", q.get("id"));
			return line != null && str(line, "uid").equals(uid) && array("cart").remove(line) ? "1" : "0";
		} else if (name.equals("Order_Add")) {
			return orderAdd(user);
		} else if (name.equals("Order_List")) {
			return json(filter("orders", "uid", uid));
		} else if (name.equals("OrderDetail_List")) {
			JsonObject order = find("orders", "ordernum", q.get("ordernum"));
			return order == null ? "[]" : json(order.get("items"));
		} else if (name.equals("Order_Status")) {
			JsonObject order = find("orders", "id", q.get("id"));
			if (order == null || !str(order, "payStatus").equals("1") || !str(order, "sendStatus").equals("2")) {
				return "0";
			}
			order.addProperty("sendStatus", "11");
			return "1";
		} else if (name.equals("Alipay_Send")) {
			JsonObject order = find("orders", "ordernum", q.get("str"));
			if (order == null) {
				return null;
			}
			// This page only reports the stored payStatus and takes no payment. Nothing in this
			// server sets payStatus to 1, because orderAdd writes 0, so an order shows 未付款 unless
			// content.json already marks it paid. An unknown ordernum returns null, which serve
			// sends as a 404.
			return html("支付宝", "订单号：" + str(order, "ordernum") + "<br>金额：￥" + str(order, "price")
					+ "<br>" + (str(order, "payStatus").equals("1") ? "已付款" : "未付款"));
		} else if (name.equals("Book_Add")) {
			JsonObject product = find(section("product"), "id", q.get("obj.iid"));
			if (user == null || product == null) {
				return "0";
			}
			add("books", "uid", uid, "iid", q.get("obj.iid"), "chid", q.get("obj.chid"), "title", str(product, "title"),
					"name", q.get("obj.name"), "tel", q.get("obj.tel"), "status", "待处理").add("items", new JsonArray());
			return "1";
		} else if (name.equals("Book_List")) {
			// 频道的预订：数据里的和 Book_Add 存下的，最新的在前
			return json(page(filter("books", "chid", q.get("chid")), q.get("page")));
		} else if (name.equals("Needs_Add") || name.equals("Blog_Add")) {
			String title = q.get("obj.title");
			if (user == null || title == null || title.trim().isEmpty()) {
				return "0";
			}
			String table = name.equals("Blog_Add") ? "blog" : "needs";
			JsonObject item = add(table, "uid", uid, "chid", q.get("obj.chid"), "type", table, "typeid",
					table.equals("needs") ? q.get("obj.infotype") : "0", "title", title, "content", q.get("obj.content"),
					"des", q.get("obj.content"), "logo", "0.gif");
			item.add("iid", item.get("id"));
			return "1";
		} else if (name.equals("Feedback_Add")) {
			String content = q.get("obj.content");
			if (!mData.get("cid").getAsString().equals(q.get("obj.cid")) || content == null || content.trim().isEmpty()) {
				return "0";
			}
			add("feedback", "uid", uid, "content", content);
			return "1";
		} else if (name.equals("Search_List")) {
			String key = q.get("key") == null ? "" : q.get("key");
			JsonArray found = new JsonArray();
			for (String table : CONTENT) {
				if (app && (!CONTENT.contains(section(q.get("type"))) || table.equals(section(q.get("type"))))) {
					for (JsonElement e : array(table)) {
						JsonObject o = e.getAsJsonObject();
						JsonObject channel = find("channels", "chid", str(o, "chid"));
						boolean inChannel = q.get("chid") == null || q.get("chid").isEmpty() || str(o, "chid").equals(q.get("chid"))
								|| channel != null && str(channel, "chid1").equals(q.get("chid")); // 菜单频道含其子频道
						if (inChannel && (str(o, "title").contains(key) || str(o, "des").contains(key))) {
							found.add(e);
						}
					}
				}
			}
			return json(page(found, q.get("page")));
		} else if (name.equals("Share_List")) {
			// 我的分享：该用户发布的供求与帖子
			JsonArray mine = filter("needs", "uid", q.get("extra"));
			mine.addAll(filter("blog", "uid", q.get("extra")));
			return json(page(mine, q.get("page")));
		}
		int i = name.indexOf('_');
		String table = i < 0 ? "" : name.substring(0, i).toLowerCase();
		if (!CONTENT.contains(table)) {
			return null;
		}
		String op = name.substring(i + 1);
		if (op.equals("List")) {
			JsonArray list = filter(table, "chid", q.get("chid"));
			if (table.equals("needs")) {
				list = filter(list, "typeid", q.get("extra")); // 1 供应 2 求购
			}
			list = page(list, q.get("page"));
			while (q.containsKey("num") && list.size() > Integer.parseInt(q.get("num"))) {
				list.remove(list.size() - 1); // 首页推荐企业：前 num 家
			}
			return json(list);
		} else if (op.equals("Json")) {
			JsonObject item = find(table, "id", q.get("id"));
			return item == null ? "[]" : json(item);
		} else if (op.equals("Content")) {
			return page(find(table, "id", q.get("id")));
		}
		return null;
	}

	/** Table of a content type: image lives in news, product in pro. */
	private String section(String type) {
		return "image".equals(type) ? "news" : "product".equals(type) ? "pro" : type == null ? "" : type;
	}

	private String vote(JsonObject user, String iid, String answerid) {
		JsonObject option = find("votes", "id", answerid);
		if (user == null || option == null || !str(option, "iid").equals(iid) || option.get("isopen").getAsInt() == 0) {
			return "0";
		}
		for (JsonElement e : filter("voted", "iid", iid)) {
			if (str(e.getAsJsonObject(), "uid").equals(str(user, "id"))) {
				return "-1";
			}
		}
		option.addProperty("click", option.get("click").getAsInt() + 1);
		add("voted", "uid", str(user, "id"), "iid", iid, "answerid", answerid);
		return "1";
	}

	private String cartAdd(JsonObject user, String iid, String isGroup) {
		JsonObject item = find("1".equals(isGroup) ? "group" : "pro", "id", iid);
		if (user == null || item == null || item.get("price2").getAsDouble() < 0.001) {
			return "0";
		}
		for (JsonElement e : filter("cart", "uid", str(user, "id"))) {
			JsonObject line = e.getAsJsonObject();
			if (str(line, "iid").equals(iid) && str(line, "isgroup").equals(isGroup)) {
				line.addProperty("num", String.valueOf(Integer.parseInt(str(line, "num")) + 1));
				return "1";
			}
		}
		add("cart", "uid", str(user, "id"), "iid", iid, "isgroup", isGroup, "title", str(item, "title"), "logo",
				str(item, "logo"), "price", String.format("%.2f", item.get("price2").getAsDouble()), "num", "1");
		return "1";
	}

	/** 结算：把用户的购物车变成一张未付款订单 */
	private String orderAdd(JsonObject user) {
		JsonArray lines = user == null ? new JsonArray() : filter("cart", "uid", str(user, "id"));
		if (lines.size() == 0) {
			return "0";
		}
		double total = 0;
		int num = 0;
		StringBuilder title = new StringBuilder();
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			total += Double.parseDouble(str(line, "price")) * Integer.parseInt(str(line, "num"));
			num += Integer.parseInt(str(line, "num"));
			title.append(title.length() == 0 ? "" : "，").append(str(line, "title"));
			array("cart").remove(line);
		}
		JsonObject order = add("orders", "uid", str(user, "id"), "title", title.toString(), "price",
				String.format("%.2f", total), "num", String.valueOf(num), "payStatus", "0", "sendStatus", "0");
		order.addProperty("ordernum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + str(order, "id"));
		order.add("items", lines);
		return "1";
	}

	/** 地图：km 公里内、标题或地址含 str 的企业 */
	private JsonArray nearCompanies(Map<String, String> q) {
		JsonArray list = new JsonArray();
		double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
		double km = q.get("km") == null || q.get("km").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(q.get("km"));
		String s = q.get("str") == null ? "" : q.get("str");
		for (JsonElement e : array("company")) {
			JsonObject c = e.getAsJsonObject();
			double dLat = Math.toRadians(c.get("maplat").getAsDouble() - lat);
			double dLng = Math.toRadians(c.get("maplng").getAsDouble() - lng);
			double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians(c.get("maplat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
			double d = 6371 * 2 * Math.asin(Math.sqrt(a));
			if (d <= km && (str(c, "title").contains(s) || str(c, "address").contains(s))) {
				list.add(c);
			}
		}
		return list;
	}

	private String weather(Map<String, String> q) {
		String city = q.containsKey("str") ? q.get("str") : q.get("id");
		for (JsonElement e : array("weather")) {
			JsonObject w = e.getAsJsonObject();
			// Weather is not live: it is read only from the data file's weather table and matched
			// on the city name (str) or the cityId (id). An unknown city answers the text null.
			if (str(w.getAsJsonObject("city"), "city").equals(city) || str(w, "cityId").equals(city)) {
				return json(w);
			}
		}
		return "null";
	}

	private JsonArray array(String table) {
		if (!mData.has(table)) {
			mData.add(table, new JsonArray());
		}
		return mData.getAsJsonArray(table);
	}

	private JsonObject find(String table, String key, String value) {
		for (JsonElement e : array(table)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray filter(String table, String key, String value) {
		return filter(array(table), key, value);
	}

	/** Items whose key equals value; an empty or missing value keeps all. */
	private static JsonArray filter(JsonArray list, String key, String value) {
		JsonArray result = new JsonArray();
		for (JsonElement e : list) {
			if (value == null || value.isEmpty() || str(e.getAsJsonObject(), key).equals(value)) {
				result.add(e);
			}
		}
		return result;
	}

	private static JsonArray page(JsonArray list, String page) {
		int p = page == null || page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
		JsonArray result = new JsonArray();
		for (int i = (p - 1) * PAGE_SIZE; i < Math.min(list.size(), p * PAGE_SIZE); i++) {
			result.add(list.get(i));
		}
		return result;
	}

	/** A new row, newest first, with id and regtime. */
	private JsonObject add(String table, String... keyValues) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(mNextId++));
		for (int i = 0; i < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		o.addProperty("regtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		JsonArray rows = new JsonArray();
		rows.add(o);
		rows.addAll(array(table));
		mData.add(table, rows);
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e instanceof JsonNull ? "" : e.getAsString();
	}

	private String json(JsonElement e) {
		return mGson.toJson(e);
	}

	private String page(JsonObject item) {
		if (item == null) {
			return null;
		}
		StringBuilder body = new StringBuilder(str(item, "content"));
		int i = 0;
		for (JsonElement e : item.has("pics") ? item.getAsJsonArray("pics") : new JsonArray()) {
			body.append("<p><img width=\"100%\" src=\"").append(base()).append("MobiSoftManage/upload/").append(e.getAsString())
					.append("\" onclick=\"window.js2java.imageIndex(").append(i++).append(")\"></p>");
		}
		return html(str(item, "title"), body.toString());
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}
}
