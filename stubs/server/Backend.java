// Backend stand-in for the driver app's servers (AlvilixForDriver.svc over HTTP :80 and HTTPS :443, the location socket
// :9994), for tests and local runs; JDK only. Usage: java stubs/server/Backend.java [datafile] [bindAddress]
// (defaults stubs/server/data.txt, 127.0.0.1; run from the project root). Keeps the data file in memory; every reply is
// computed from that store and the request. POST /reset reloads the data file. Makes stubs/server/keystore.p12 when missing.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public class Backend {
	static final String SVC = "/AlvilixForDriver.svc/";
	static final String[] DRIVER = { "Id", "UserCode", "RealName", "Mobile", "Amount", "Photo", "LicenseNumber", "State",
			"IssueDate", "DriveCount", "Star", "Distance", "Longitude", "Latitude", "Origin", "UpdateSiteIntervalMinute",
			"UpdateSiteIntervalRunning", "Score", "LastNoticeId", "OrderAmount", "Motto", "Speed" };
	static final String[] ORDER = { "Id", "OrderStatus", "AddTime", "UserCode", "OrderNo", "WaitFeeUnit", "InitPrice",
			"Destination", "PricePerTenMile", "CarNo", "CarType", "ConsumerName", "ConsumerMobile", "DeparturePlace",
			"AllowDistance", "StartMeter", "OrderSource", "CardInfo", "CardAmount", "OrderRemark", "DriverLeaderMobile",
			"SettlementType", "StartLat", "StartLng", "PayMoney", "OrderStartTime" };
	static Path dataFile;
	static Map<String, List<Map<String, String>>> db;
	static Map<String, String> cfg;

	static class Err extends RuntimeException {
		Err(String m) { super(m, null, false, false); }
	}

	public static void main(String[] args) throws Exception {
		dataFile = Path.of(args.length > 0 ? args[0] : "stubs/server/data.txt");
		InetAddress ip = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
		load();
		HttpServer httpServer = HttpServer.create(new InetSocketAddress(ip, 80), 50);
		HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl()));
		for (HttpServer s : List.of(httpServer, httpsServer)) {
			s.createContext("/", Backend::http);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		ServerSocket ss = new ServerSocket(9994, 50, ip);
		System.out.println("ready " + ip.getHostAddress());
		while (true) {
			Socket s = ss.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static SSLContext ssl() throws Exception {
		Path ks = Path.of("stubs/server/keystore.p12");
		if (!Files.exists(ks)) {
			Path tmp = ks.resolveSibling("keystore." + ProcessHandle.current().pid() + ".tmp");
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=appservice.example",
					"-ext", "SAN=dns:appservice.example,dns:service.example,dns:api.driverapp.example", "-storetype", "PKCS12",
					"-keystore", tmp.toString(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
			Files.move(tmp, ks, StandardCopyOption.ATOMIC_MOVE);
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	// ---------------------------------------------------------------- store
	static synchronized void load() throws IOException {
		db = new HashMap<>();
		for (String line : Files.readAllLines(dataFile, UTF_8)) {
			line = line.strip();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split(";");
			Map<String, String> m = new LinkedHashMap<>();
			for (int i = 1; i < f.length; i++) {
				int e = f[i].indexOf('=');
				m.put(f[i].substring(0, e), f[i].substring(e + 1));
			}
			table(f[0]).add(m);
		}
		cfg = table("config").get(0);
		for (Map<String, String> o : table("order")) {
			for (String k : List.of("WaitFeeUnit", "PricePerTenMile", "AllowDistance", "StartMeter")) o.putIfAbsent(k, cfg.get(k));
			o.putIfAbsent("InitPrice", cfg.get("StartPrice"));
			for (String k : List.of("UserCode", "PrivateFor", "CardInfo", "OrderRemark", "DriverLeaderMobile", "Remark")) o.putIfAbsent(k, "");
			for (String k : List.of("CardAmount", "PayMoney", "SettlementType", "OrderAmountReal")) o.putIfAbsent(k, "0");
		}
	}

	static List<Map<String, String>> table(String type) {
		return db.computeIfAbsent(type, k -> new ArrayList<>());
	}

	static Stream<Map<String, String>> all(String type, String key, String value) {
		return table(type).stream().filter(m -> Objects.equals(m.get(key), value));
	}

	static Map<String, String> first(String type, String key, String value) {
		return all(type, key, value).findFirst().orElse(null);
	}

	static Map<String, String> driver(String userCode) {
		Map<String, String> d = first("driver", "UserCode", userCode);
		if (d == null) throw new Err("工号不存在");
		return d;
	}

	static Map<String, String> order(String orderNo) {
		Map<String, String> o = first("order", "OrderNo", orderNo);
		if (o == null) throw new Err("没有获取到订单");
		return o;
	}

	static boolean open(Map<String, String> o) {
		return o.get("OrderStatus").equals("1") || o.get("OrderStatus").equals("2");
	}

	static double num(String s, String msg) {
		try {
			double v = Double.parseDouble(s.trim());
			if (v >= 0 && v < 1e7) return v;
		} catch (RuntimeException e) {
		}
		throw new Err(msg);
	}

	static double money(String s) {
		double v = num(s == null ? "" : s, "金额不正确");
		if (v <= 0) throw new Err("金额不正确");
		return v;
	}

	static String fmt(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static double km(String lng1, String lat1, String lng2, String lat2) {
		double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
		double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
		double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static void lngLat(String lng, String lat) {
		try {
			km(lng, lat, "0", "0");
		} catch (RuntimeException e) {
			throw new Err("坐标不正确");
		}
	}

	// a balance movement of a driver, written to the water list
	static void water(Map<String, String> d, double value, String type, String orderNo, String remark) {
		d.put("Amount", fmt(Double.parseDouble(d.get("Amount")) + value));
		table("water").add(new LinkedHashMap<>(Map.of("UserCode", d.get("UserCode"), "AddTime", now(), "OrderNo", orderNo,
				"WaterType", type, "WaterValue", fmt(value), "AllAmount", d.get("Amount"), "Remark", remark)));
	}

	// ---------------------------------------------------------------- JSON
	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray())
			b.append(c < 0x20 || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' ? String.format("\\u%04x", (int) c) : c);
		return b.append('"').toString();
	}

	static String obj(Map<String, String> m, String... keys) {
		return "{" + Arrays.stream(keys).map(k -> quote(k) + ":" + quote(m.getOrDefault(k, ""))).collect(Collectors.joining(",")) + "}";
	}

	static String arr(Stream<Map<String, String>> s, String... keys) {
		return "[" + s.map(m -> obj(m, keys)).collect(Collectors.joining(",")) + "]";
	}

	static String error(String msg) {
		return "{\"IsError\":true,\"ErrorMsg\":" + quote(msg) + "}";
	}

	// the app strips the first and last character and every backslash: a JSON string literal wrapping the JSON
	static String wrap(String json) {
		return "\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// ---------------------------------------------------------------- methods
	static String call(String m, Map<String, String> p) {
		Map<String, String> d, o;
		switch (m) {
		case "DriverLogin":
			d = driver(p.get("userCode"));
			if (!d.get("Mobile").equals(p.get("mobile"))) throw new Err("手机号与工号不匹配");
			return driverInfo(d);
		case "DriverInfo":
			return driverInfo(driver(p.get("userCode")));
		case "UpdateDriverState":
			d = driver(p.get("userCode"));
			if (!String.valueOf(p.get("state")).matches("[0-5]")) throw new Err("司机状态不正确");
			d.put("State", p.get("state"));
			return obj(d, "State", "UpdateSiteIntervalMinute", "UpdateSiteIntervalRunning");
		case "UpdateDriverSite":
			d = driver(p.get("userCode"));
			lngLat(p.get("longitude"), p.get("latitude"));
			d.put("Longitude", p.get("longitude"));
			d.put("Latitude", p.get("latitude"));
			return obj(d, "State", "Longitude", "Latitude");
		case "GetCurrentOrder":
			d = driver(p.get("userCode"));
			o = all("order", "UserCode", d.get("UserCode")).filter(Backend::open).findFirst().orElse(null);
			if (o == null) throw new Err("没有获取到订单");
			return obj(o, ORDER);
		case "UpdateArriveTime":
		case "UpdateCallCustomerTime":
		case "UpdateStartTime":
			o = order(p.get("orderNo"));
			if (!open(o)) throw new Err("没有获取到订单");
			String key = m.substring("Update".length());
			o.put(key, now());
			return obj(o, "OrderNo", key);
		case "RecordOrderTrace":
			o = order(p.get("orderNo"));
			o.put("LocationTrace", p.getOrDefault("locationTrace", ""));
			return obj(o, "OrderNo");
		case "ReportOrder":
			return report(p);
		case "GetStartPrice":
			return obj(cfg, "StartPrice");
		case "GetOrderLearderMobile":
			o = order(p.get("orderNo"));
			d = first("driver", "UserCode", o.get("UserCode"));
			String leader = d != null && !d.get("DriverLeaderMobile").isEmpty() ? d.get("DriverLeaderMobile") : o.get("DriverLeaderMobile");
			if (leader.isEmpty()) throw new Err("该订单没有司机组长");
			return obj(Map.of("DriverLeaderMobile", leader), "DriverLeaderMobile");
		case "GetOrderCardInfo":
			o = order(p.get("orderNo"));
			String mobile = p.getOrDefault("consumerMobile", "").isEmpty() ? o.get("ConsumerMobile") : p.get("consumerMobile");
			Map<String, String> c = all("card", "Mobile", mobile).filter(k -> Double.parseDouble(k.get("Amount")) > 0)
					.reduce((x, y) -> y).orElse(null);
			if (c == null) throw new Err("该客户没有可用的卡");
			o.put("CardNo", c.get("CardNo"));
			o.put("CardAmount", c.get("Amount"));
			o.put("CardInfo", "卡号：" + c.get("CardNo") + "，余额：" + c.get("Amount") + "元");
			return obj(o, "OrderNo", "CardNo", "CardAmount", "CardInfo");
		case "GetLastNotice":
			driver(p.get("userCode"));
			o = first("notice", "Id", p.get("noticeId"));
			if (o == null) o = table("notice").stream().max(Comparator.comparingInt(n -> Integer.parseInt(n.get("Id")))).orElse(null);
			if (o == null) throw new Err("暂无公告");
			return obj(o, "Id", "Title", "Contents", "AddTime");
		case "GetNoticeList":
			driver(p.get("userCode"));
			return arr(table("notice").stream().sorted(Comparator.comparingInt(n -> -Integer.parseInt(n.get("Id")))), "Id", "Title", "AddTime", "Contents");
		case "GetBillboard":
			return billboard();
		case "GetDriverCommentList":
			if (first("driver", "Id", p.get("driverId")) == null) throw new Err("司机不存在");
			return arr(all("comment", "DriverId", p.get("driverId")).sorted(Comparator.comparing((Map<String, String> n) -> n.get("AddTime")).reversed()),
					"Id", "OrderId", "Comment", "Star", "AddTime");
		case "GetAwardAmount":
			d = driver(p.get("userCode"));
			double award = all("water", "UserCode", d.get("UserCode")).filter(w -> w.get("WaterType").equals("奖励"))
					.mapToDouble(w -> Double.parseDouble(w.get("WaterValue"))).sum();
			return obj(Map.of("amount", fmt(award)), "amount");
		case "GetNewEdition":
			return obj(cfg, "VersionCode", "VersionName", "AppUrl");
		case "DriverOnline":
			String lng = p.get("longitude"), lat = p.get("latitude");
			lngLat(lng, lat);
			return arr(table("driver").stream().filter(x -> !x.get("State").equals("0")).map(x -> {
				Map<String, String> y = new LinkedHashMap<>(x);
				y.put("Distance", String.format(Locale.ROOT, "%.1f", km(lng, lat, x.get("Longitude"), x.get("Latitude"))));
				return y;
			}).sorted(Comparator.comparingDouble(y -> Double.parseDouble(y.get("Distance")))), DRIVER);
		case "OrderList":
			d = driver(p.get("userCode"));
			return arr(all("order", "UserCode", d.get("UserCode")).sorted(Comparator.comparing((Map<String, String> n) -> n.get("AddTime")).reversed()),
					"Id", "AddTime", "OrderStatus", "OrderNo", "CarNo", "CarType", "ConsumerName", "ConsumerMobile",
					"DeparturePlace", "Destination", "OrderSource", "OrderAmountReal");
		case "DriverWaterList":
			d = driver(p.get("userCode"));
			return arr(newest(all("water", "UserCode", d.get("UserCode"))), "OrderNo", "WaterType", "WaterValue", "AllAmount", "Remark", "AddTime");
		case "GetWithdrawList":
			d = driver(p.get("userCode"));
			return arr(newest(all("withdraw", "UserCode", d.get("UserCode"))), "Amount", "AddTime", "Status");
		case "Feedback":
			d = driver(p.get("userCode"));
			if (p.getOrDefault("content", "").isBlank()) throw new Err("请输入反馈内容");
			table("feedback").add(Map.of("UserCode", d.get("UserCode"), "Content", p.get("content"), "AddTime", now()));
			return "{}";
		case "SellCard":
			d = driver(p.get("userCode"));
			c = first("card", "CardNo", p.get("cardNo"));
			if (c == null) throw new Err("卡号不存在");
			if (!c.get("Mobile").isEmpty()) throw new Err("该卡已售出");
			double money = money(p.get("money"));
			if (!String.valueOf(p.get("consumer")).matches("1\\d{10}")) throw new Err("客户手机号不正确");
			c.putAll(Map.of("Mobile", p.get("consumer"), "Amount", fmt(money), "SoldBy", d.get("UserCode"), "AddTime", now()));
			return "{}";
		case "Withdraw":
			d = driver(p.get("userCode"));
			double amount = money(p.get("amount"));
			if (amount > Double.parseDouble(d.get("Amount"))) throw new Err("余额不足");
			water(d, -amount, "提现", "", "提现申请");
			table("withdraw").add(new LinkedHashMap<>(Map.of("UserCode", d.get("UserCode"), "AddTime", now(), "Amount", fmt(amount), "Status", "1")));
			return "{}";
		case "Transfer":
			d = driver(p.get("userCode"));
			Map<String, String> to = first("driver", "UserCode", p.get("toUserCode"));
			if (to == null) throw new Err("对方工号不存在");
			if (to == d) throw new Err("不能转账给自己");
			amount = money(p.get("amount"));
			if (amount > Double.parseDouble(d.get("Amount"))) throw new Err("余额不足");
			water(d, -amount, "转出", "", "转账给" + to.get("UserCode"));
			water(to, amount, "转入", "", "来自" + d.get("UserCode") + "的转账");
			return "{}";
		default:
			throw new Err("不支持的方法：" + m);
		}
	}

	static Stream<Map<String, String>> newest(Stream<Map<String, String>> s) {
		List<Map<String, String>> l = s.collect(Collectors.toList());
		Collections.reverse(l);
		return l.stream();
	}

	static String driverInfo(Map<String, String> d) {
		Map<String, String> y = new LinkedHashMap<>(d);
		y.put("Distance", "0");
		return obj(y, DRIVER);
	}

	// orderStatus 1 completes the order, 0 cancels it; either way the driver is free again
	static String report(Map<String, String> p) {
		Map<String, String> o = order(p.get("orderNo"));
		if (!open(o)) throw new Err("没有获取到订单");
		String status = String.valueOf(p.get("orderStatus"));
		if (!status.equals("0") && !status.equals("1")) throw new Err("订单状态不正确");
		double amount = status.equals("1") ? num(p.getOrDefault("orderAmountReal", ""), "金额不正确") : 0;
		String[][] fields = { { "consumerName", "ConsumerName" }, { "carNo", "CarNo" }, { "carType", "CarType" },
				{ "departure", "DeparturePlace" }, { "destination", "Destination" }, { "orderAmountReal", "OrderAmountReal" },
				{ "tip", "Tip" }, { "cash", "Cash" }, { "mileage", "Mileage" }, { "waitStartTime", "WaitStartTime" },
				{ "waitFee", "WaitFee" }, { "waitTime", "WaitTime" }, { "driveStartTime", "DriveStartTime" },
				{ "orderEndTime", "OrderEndTime" }, { "remark", "Remark" }, { "isNeedInvoice", "IsNeedInvoice" } };
		for (String[] f : fields)
			if (!p.getOrDefault(f[0], "").isEmpty()) o.put(f[1], p.get(f[0]));
		if (o.getOrDefault("OrderEndTime", "").isEmpty()) o.put("OrderEndTime", now());
		o.put("OrderStatus", status.equals("1") ? "4" : "3");
		Map<String, String> d = first("driver", "UserCode", o.get("UserCode"));
		if (d != null) {
			d.put("State", "1");
			if (status.equals("1")) {
				d.put("DriveCount", String.valueOf(Integer.parseInt(d.get("DriveCount")) + 1));
				d.put("OrderAmount", fmt(Double.parseDouble(d.get("OrderAmount")) + amount));
				water(d, -Math.round(amount * Double.parseDouble(cfg.get("InfoFeeRate")) * 100) / 100.0, "信息费", o.get("OrderNo"), "订单信息费");
			}
		}
		Map<String, String> c = first("card", "CardNo", o.get("CardNo"));
		if (c != null && status.equals("1"))
			c.put("Amount", fmt(Math.max(0, Double.parseDouble(c.get("Amount")) - amount)));
		return obj(o, "OrderNo", "OrderStatus");
	}

	// top three drivers by completed orders, per month (newest month first)
	static String billboard() {
		Map<String, Map<String, Integer>> months = new TreeMap<>(Comparator.reverseOrder());
		for (Map<String, String> o : table("order"))
			if (o.get("OrderStatus").equals("4") && !o.get("UserCode").isEmpty())
				months.computeIfAbsent(o.get("AddTime").substring(0, 7), k -> new HashMap<>()).merge(o.get("UserCode"), 1, Integer::sum);
		List<Map<String, String>> rows = new ArrayList<>();
		months.forEach((month, counts) -> table("driver").stream()
				.sorted(Comparator.comparingInt((Map<String, String> x) -> -counts.getOrDefault(x.get("UserCode"), 0))
						.thenComparingInt(x -> Integer.parseInt(x.get("Id"))))
				.limit(3).forEach(x -> rows.add(Map.of("OrderTime", month.replace("-", "年") + "月", "DriverName", x.get("RealName"),
						"OrderCount", String.valueOf(counts.getOrDefault(x.get("UserCode"), 0))))));
		return arr(rows.stream(), "OrderTime", "DriverName", "OrderCount");
	}

	// ---------------------------------------------------------------- HTTP
	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&")) {
				if (kv.isEmpty()) continue;
				int e = kv.indexOf('=');
				m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
			}
		return m;
	}

	static void http(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8", json;
		int code = 200;
		byte[] out;
		try {
			Map<String, String> p = form(x.getRequestURI().getRawQuery());
			p.putAll(form(new String(x.getRequestBody().readAllBytes(), UTF_8)));
			synchronized (Backend.class) {
				Map<String, String> f = first("file", "Path", path);
				if (f != null) {
					type = "application/vnd.android.package-archive";
					json = null;
				} else if (path.equals("/reset")) {
					load();
					json = "{\"Reset\":\"OK\"}";
				} else if (path.startsWith(SVC)) {
					try {
						json = call(path.substring(SVC.length()), p);
					} catch (Err e) {
						json = error(e.getMessage());
					}
				} else {
					code = 404;
					json = error("地址不存在");
				}
				out = json == null ? f.get("Text").getBytes(UTF_8) : wrap(json).getBytes(UTF_8);
				System.out.println(path + " " + p + " -> " + (json == null ? out.length + " bytes" : json));
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = wrap(error("服务器错误")).getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	// ---------------------------------------------------------------- socket
	// a free driver with a private call waiting gets it; otherwise a free driver is given the nearest waiting order
	static List<String> site(String[] f) {
		if (f.length < 3) throw new Err("参数不正确");
		Map<String, String> d = driver(f[0]);
		lngLat(f[1], f[2]);
		d.put("Longitude", f[1]);
		d.put("Latitude", f[2]);
		List<String> r = new ArrayList<>(List.of(d.get("State")));
		if (!d.get("State").equals("1") && !d.get("State").equals("4")) return r;
		Map<String, String> o = all("order", "PrivateFor", f[0]).filter(k -> open(k) && k.get("UserCode").isEmpty()).findFirst().orElse(null);
		if (o != null) {
			for (String k : List.of("OrderNo", "ConsumerMobile", "DeparturePlace", "Destination", "OrderStartTime", "OrderRemark")) r.add(o.get(k));
			return r;
		}
		o = table("order").stream().filter(k -> open(k) && k.get("UserCode").isEmpty() && k.get("PrivateFor").isEmpty())
				.min(Comparator.comparingDouble(k -> km(f[1], f[2], k.get("StartLng"), k.get("StartLat")))).orElse(null);
		if (o != null) {
			o.put("UserCode", f[0]);
			d.put("State", "2");
			r.set(0, "2");
		}
		return r;
	}

	static void serve(Socket s) {
		try (s; DataInputStream in = new DataInputStream(s.getInputStream()); DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
			byte[] header = new byte[24];
			while (true) {
				try {
					in.readFully(header);
				} catch (EOFException e) {
					return;
				}
				byte[] body = new byte[((header[1] & 255) << 8) | (header[2] & 255)];
				in.readFully(body);
				String svc = new String(header, 18, 4, US_ASCII), status = "00";
				String[] f = new String(body, UTF_8).split("\u0003");
				List<String> r;
				synchronized (Backend.class) {
					try {
						if (!svc.equals("SITE")) throw new Err("不支持的服务：" + svc);
						r = site(f);
					} catch (RuntimeException e) {
						status = "01";
						r = List.of(e instanceof Err ? e.getMessage() : "参数不正确");
					}
					System.out.println("socket " + svc + " " + Arrays.toString(f) + " -> " + status + " " + r);
				}
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (String v : r) {
					b.write(v.getBytes(UTF_8));
					b.write(3);
				}
				out.writeShort(b.size());
				out.write(status.getBytes(US_ASCII));
				b.writeTo(out);
				out.flush();
			}
		} catch (IOException e) {
			System.out.println("socket closed: " + e);
		}
	}
}
