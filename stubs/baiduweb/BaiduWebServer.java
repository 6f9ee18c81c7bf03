/*
 * Answers geocoder/v2 and place/v2/search requests on a local HttpServer from the places list read
 * in the constructor. Every result therefore comes from that fixed list, not from Baidu's own
 * data, and the ak key and any parameter not read below are ignored.
 */
package baiduweb;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Baidu's web APIs that Nearby, SearchNearby and the GeoCoder stand-in call:
 * geocoder/v2 (reverse geocoding by location, geocoding by address) and place/v2/search
 * (keyword within a radius, nearest first, paged, with the total). Answers are computed from
 * places.json beside this file. The app reaches it through system property tsou.baidu.api,
 * e.g. "http://127.0.0.1:PORT/".
 */
public class BaiduWebServer {

	static class Place {
		String uid, name, tag, address, telephone;
		double lat, lng;
	}

	private HttpServer mServer;
	private List<Place> mPlaces;

	public BaiduWebServer() throws IOException {
		InputStream in = BaiduWebServer.class.getResourceAsStream("places.json");
		if (in == null) {
			in = new FileInputStream("stubs/baiduweb/places.json");
		}
		mPlaces = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
				new TypeToken<List<Place>>() {}.getType());
		in.close();
	}

	/** @param port 0 取空闲端口 */
	public BaiduWebServer start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/geocoder/v2/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = params(exchange);
				String json = params.containsKey("location") ? reverseGeocode(params)
						: geocode(params);
				String callback = params.get("callback");
				if (callback != null) {
					json = callback + "&&" + callback + "(" + json + ")";
				}
				send(exchange, json);
			}
		});
		mServer.createContext("/place/v2/search", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, search(params(exchange)));
			}
		});
		mServer.start();
		return this;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	// 逆地理编码：离坐标最近的地点的地址
	String reverseGeocode(Map<String, String> params) {
		double[] ll = latLng(params.get("location"));
		Place nearest = null;
		for (Place p : mPlaces) {
			if (nearest == null || distance(ll, p) < distance(ll, nearest)) {
				nearest = p;
			}
		}
		// The reverse result here carries only location and formatted_address, and the address is
		// that of the nearest listed place however far away it is, where Baidu's reverse geocoder
		// also returns address components.
		JsonObject result = new JsonObject();
		result.add("location", location(ll[0], ll[1]));
		result.addProperty("formatted_address", nearest.address);
		JsonObject json = new JsonObject();
		json.addProperty("status", 0);
		json.add("result", result);
		return json.toString();
	}

	// 地理编码：地址（或名称）相符、且在该城市的地点
	String geocode(Map<String, String> params) {
		String address = params.get("address");
		String city = params.get("city");
		JsonObject json = new JsonObject();
		for (Place p : mPlaces) {
			if (address != null && (p.address.contains(address) || p.name.equals(address))
					&& (city == null || p.address.contains(city))) {
				JsonObject result = new JsonObject();
				result.add("location", location(p.lat, p.lng));
				// precise and confidence are fixed here for every match, where Baidu's geocoder
				// sets them per result.
				result.addProperty("precise", 1);
				result.addProperty("confidence", 80);
				json.addProperty("status", 0);
				json.add("result", result);
				return json.toString();
			}
		}
		json.addProperty("status", 1);
		json.addProperty("msg", "Internal Service Error:无相关结果");
		json.add("results", new JsonArray());
		return json.toString();
	}

	String search(Map<String, String> params) {
		JsonObject json = new JsonObject();
		String query = params.get("query");
		if (query == null || !params.containsKey("location")) {
			json.addProperty("status", 2);
			json.addProperty("message", "Parameter Invalid");
			return json.toString();
		}
		final double[] ll = latLng(params.get("location"));
		int radius = intParam(params, "radius", 1000);
		int pageSize = Math.min(intParam(params, "page_size", 10), 20);
		int pageNum = intParam(params, "page_num", 0);
		boolean detail = "2".equals(params.get("scope"));

		List<Place> found = new ArrayList<Place>();
		for (Place p : mPlaces) {
			if ((p.name.contains(query) || p.tag.contains(query)) && distance(ll, p) <= radius) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(ll, a), distance(ll, b));
			}
		});
		JsonArray results = new JsonArray();
		for (int i = pageNum * pageSize; i < found.size() && i < (pageNum + 1) * pageSize; i++) {
			Place p = found.get(i);
			JsonObject item = new JsonObject();
			item.addProperty("name", p.name);
			item.add("location", location(p.lat, p.lng));
			item.addProperty("address", p.address);
			item.addProperty("telephone", p.telephone);
			item.addProperty("uid", p.uid);
			item.addProperty("detail", 1);
			if (detail) {
				JsonObject info = new JsonObject();
				info.addProperty("tag", p.tag);
				info.addProperty("distance", Math.round(distance(ll, p)));
				info.addProperty("detail_url", "http://api.map.baidu.com/place/detail?uid=" + p.uid
						+ "&output=html&source=placeapi_v2");
				item.add("detail_info", info);
			}
			results.add(item);
		}
		json.addProperty("status", 0);
		json.addProperty("message", "ok");
		json.addProperty("total", found.size());
		json.add("results", results);
		return json.toString();
	}

	// 半正矢公式，单位米
	static double distance(double[] ll, Place p) {
		double dLat = Math.toRadians(p.lat - ll[0]);
		double dLng = Math.toRadians(p.lng - ll[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(ll[0])) * Math.cos(Math.toRadians(p.lat))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static double[] latLng(String location) {
		String[] parts = location.split(",");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}

	private static JsonObject location(double lat, double lng) {
		JsonObject location = new JsonObject();
		location.addProperty("lng", lng);
		location.addProperty("lat", lat);
		return location;
	}

	private static int intParam(Map<String, String> params, String name, int def) {
		return params.containsKey(name) ? Integer.parseInt(params.get(name)) : def;
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/javascript;charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		BaiduWebServer server = new BaiduWebServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("http://127.0.0.1:" + server.port() + "/");
	}
}
