// Stand-in for the platform server (sdk-api.example) and the ad-sdk host (adsdk.example): one small stateful HTTPS server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the SDK's form posts with the JSON its callers parse, keeping accounts, sessions (cookie
 * DYSID), SMS codes, captchas and orders in memory. Test-only GET endpoints under /_standin/:
 * sms?mobile=P (last code sent to P), set?k=v&.. (switches, see CONF), user?account=A&password=&phone=
 * &paypwd=&coins=&fcm=&birth=yyyyMMdd (create or change an account; answers it), order?id=X&paid=1
 * (read or settle an order; no id: the last one), captcha (last target "x,y"), reset (forget everything).
 */
public class Server implements HttpHandler {
	static final String SDK = "https://sdk-api.example/", SALT = "YOUR_SIGN_SALT";
	/** Switches with their defaults; /_standin/set changes them. */
	static final String[] CONF = {"init", "1", "xzs", "1", "ad", "0", "update", "0", "sdk_tips", "", "yyb_cutover_login", "0", "yyb_cutover_pay", "0", "captcha", "1", "fcm", "ok", "need_fcm", "1", "need_bind", "0",
			"is_ptb", "0", "is_sign", "1", "shanyan", "1", "shanyan_phone", "", "check_time", "90", "s_hour", "22",
			"e_hour", "8", "pay_16_one", "50", "pay_16_mon", "200", "pay_18_one", "100", "pay_18_mon", "400"};
	static final SecureRandom rnd = new SecureRandom();

	static class Acct {
		String name, pwd, phone = "", payPwd = "", pi = "", did = "";
		int uid, fcm, coins, vipNum, monthPay, online;
		List<Integer> games = new ArrayList<>();
	}

	static class Sess {
		String id;
		Acct user;
		boolean inited, captchaOk, bindOk, payPwdOk;
		int[] captcha;
		String resetPhone = "";
	}

	static class Order {
		String id, type, kind;
		Acct user;
		int amount, currency, status;
	}

	final Map<String, String> conf = new HashMap<>();
	final Map<String, Acct> accts = new LinkedHashMap<>();
	final Map<String, Sess> sessions = new HashMap<>();
	final Map<String, String> sms = new HashMap<>();
	final Map<String, Long> smsAt = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, String> pendingFcm = new HashMap<>();
	int nextUid = 10001, nextOrder = 1;
	String lastOrder = "", lastCaptcha = "", gidOf = "1";

	Server() { reset(); }

	void reset() {
		conf.clear();
		for (int i = 0; i < CONF.length; i += 2) conf.put(CONF[i], CONF[i + 1]);
		accts.clear(); sessions.clear(); sms.clear(); smsAt.clear(); orders.clear(); pendingFcm.clear();
	}

	public static void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperty("standin.port") != null) return;
			try {
				start(System.getProperty("standin.keystore", "target/standin/server.p12"));
			} catch (BindException e) {
				System.setProperty("standin.port", "443");
			} catch (Exception e) {
				throw new IllegalStateException("standin server did not start", e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : System.getProperty("standin.keystore", "target/standin/server.p12"));
		Thread.currentThread().join();
	}

	static void start(String keystore) throws Exception {
		char[] pw = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(keystore)) { ks.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("sdk-api.example"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/", new Server());
		server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
		Thread starter = new Thread(server::start); // the dispatcher inherits daemon, so tests' JVMs can end
		starter.setDaemon(true);
		starter.start();
		starter.join();
		System.setProperty("standin.port", "443");
		System.out.println("[standin] listening on 443");
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			Object body;
			String type = "application/json; charset=utf-8";
			if (path.equals(conf.get("stall"))) Thread.sleep(20_000); // takes the request, answers late
			synchronized (this) {
				Sess s = session(ex.getRequestHeaders().getFirst("Cookie"));
				ex.getResponseHeaders().add("Set-Cookie", "DYSID=" + s.id + "; Path=/");
				if (host.startsWith("adsdk.example")) {
					body = adsdk(path, p);
				} else if (path.startsWith("_standin/")) {
					body = test(path.substring(9), p);
					type = "text/plain; charset=utf-8";
				} else if (path.equals("captcha") && "get".equals(p.get("type"))) {
					body = captchaImage(s);
					type = "image/png";
				} else if ("GET".equals(ex.getRequestMethod())) {
					body = path.endsWith(".png") ? png(s, false) : page(path, p);
					type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
				} else {
					body = api(path, p, s);
				}
			}
			byte[] out = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	static void parse(String s, Map<String, String> into) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			try { v = URLDecoder.decode(v, "UTF-8"); } catch (Exception ignored) { } // raw values stay as sent
			into.put(k, v);
		}
	}

	Sess session(String cookie) {
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				c = c.trim();
				if (c.startsWith("DYSID=") && sessions.containsKey(c.substring(6))) return sessions.get(c.substring(6));
			}
		}
		Sess s = new Sess();
		s.id = hex(16);
		sessions.put(s.id, s);
		return s;
	}

	// ---- the platform API ----

	Object api(String path, Map<String, String> p, Sess s) throws Exception {
		String t = p.getOrDefault("type", "");
		Acct u = s.user;
		gidOf = p.getOrDefault("gid", "1");
		switch (path) {
			case "init":
				return init(s);
			case "login":
				if (!s.inited) return msg(-22, "请先初始化");
				if ("auto".equals(t)) return u == null ? msg(-23, "请登录") : login(s, u, null);
				if ("phone".equals(t)) {
					if (p.getOrDefault("token", "").isEmpty()) return msg(-1, "一键登录失败");
					String phone = conf.get("shanyan_phone");
					if (phone.isEmpty()) phone = "139" + String.format("%08d", Math.abs(p.get("token").hashCode()) % 100000000);
					for (Acct a : accts.values()) if (phone.equals(a.phone)) return login(s, a, null);
					return phoneUser(s, phone, hex(4), p);
				}
				Acct a = accts.get(p.getOrDefault("userAccount", ""));
				if (a == null) return msg(-1, "账号不存在");
				if (!a.pwd.equals(p.get("userPassword"))) return msg(-1, "密码错误");
				return login(s, a, null);
			case "reg": {
				if (!s.inited) return msg(-22, "请先初始化");
				String name = p.getOrDefault("userAccount", ""), pwd = p.getOrDefault("userPassword", "");
				if (!name.matches("[A-Za-z0-9_]{4,20}") || pwd.length() < 6) return msg(-1, "账号或密码格式不正确");
				if (accts.containsKey(name)) return msg(-1, "账号已存在");
				a = newAcct(name, pwd, did(p));
				return login(s, a, null);
			}
			case "gdt": {
				String id = p.getOrDefault("open_id", "");
				if (id.isEmpty() || p.getOrDefault("access_token", "").isEmpty()) return msg(-1, "验证失败");
				String name = "gdt" + p.getOrDefault("platform", "") + "_" + id;
				a = accts.get(name);
				return a != null ? login(s, a, null) : login(s, newAcct(name, hex(4), did(p)), name);
			}
			case "phonereg": {
				String phone = p.getOrDefault("phoneAccount", ""), pwd = p.getOrDefault("userPassword", "");
				if (!p.containsKey("phonePassword")) return sendSms(s, phone, false);
				if (!smsOk(phone, p.get("phonePassword"))) return msg(-1, "验证码错误");
				if (pwd.length() < 6 || pwd.length() > 20) return msg(-1, "密码长度为6-20位");
				for (Acct x : accts.values()) if (phone.equals(x.phone)) return msg(-1, "该手机已注册");
				return phoneUser(s, phone, pwd, p);
			}
			case "logout":
				s.user = null;
				return msg(1, "退出成功");
			case "gamelog": {
				String sign = md5(p.getOrDefault("uid", "") + p.getOrDefault("server_id", "") + p.getOrDefault("time", "") + SALT);
				if (!sign.equalsIgnoreCase(p.getOrDefault("sign", ""))) return msg(-1, "签名错误");
				System.out.println("[standin] gamelog uid=" + p.get("uid") + " type=" + t + " data=" + p.get("data"));
				return msg(1, "ok");
			}
			case "captcha":
				if (s.captcha == null) return msg(-1, "请先获取验证码");
				if (Math.abs(num(p.get("x")) - s.captcha[0]) > 15 || Math.abs(num(p.get("y")) - s.captcha[1]) > 15)
					return msg(-1, "验证失败，请重试");
				s.captcha = null;
				s.captchaOk = true;
				return msg(1, "验证通过");
			case "get":
				if ("smscode".equals(t)) return sendSms(s, p.getOrDefault("phoneAccount", ""), true);
				if ("reguser".equals(t)) {
					String name;
					do name = "dy" + (100000 + rnd.nextInt(900000)); while (accts.containsKey(name));
					return J.o("code", 1, "result", J.o("user", name, "pwd", hex(4)));
				}
				if ("mysmscode".equals(t)) return u == null ? msg(-23, "请先登录") : u.phone.isEmpty() ? msg(-1, "你还未绑定手机") : sendSms(s, u.phone, false);
				if ("vippay".equals(t)) return u == null ? msg(-23, "请先登录")
						: J.o("code", 1, "result", u.vipNum, "discount_info", J.o("moneys", J.a(100, 500, 1000), "discounts", J.a(0.9, 0.8, 0.7)));
				break;
			case "edit":
				return edit(t, p, s);
			case "verified":
				return verified(t, p, s);
			case "pay":
				return pay(t, p, s);
			case "signin":
			case "signin2":
				if ("payinfo".equals(t)) {
					Order o = orders.get(p.getOrDefault("orderid", ""));
					return o == null ? msg(-1, "订单不存在") : J.o("code", 1, "result", o.status);
				}
				return box(path, t, p, s);
		}
		return msg(-1, "未知请求 " + path + " " + t);
	}

	Object init(Sess s) {
		if (!"1".equals(conf.get("init"))) return msg(-1, "初始化失败");
		s.inited = true;
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : new String[] {"need_bind", "need_fcm", "is_ptb", "is_sign", "yyb_cutover_login", "yyb_cutover_pay"})
			r.put(k, num(conf.get(k)));
		r.put("xzs", "1".equals(conf.get("xzs")) ? J.a(J.o("title", "盒子", "icon", "\ue6a0", "url", SDK + "box"),
				J.o("title", "试炼", "icon", "\ue6a1", "url", SDK + "trial"), J.o("title", "分享", "icon", "\ue6a2", "url", SDK + "share")) : J.a());
		r.put("kefu", J.o("qq_url", "mqqwpa://im/chat?chat_type=wpa&uin=800000000", "phone", "4000000000", "gzh_url", SDK + "gzh"));
		r.put("sdk_tips", conf.get("sdk_tips"));
		r.put("is_login", s.user != null ? 1 : 0);
		if ("1".equals(conf.get("ad")))
			r.put("ad", J.a(J.o("img_url", SDK + "ad.png", "img_width", 300, "img_height", 150, "event_url", SDK + "signin?type=sign")));
		if ("1".equals(conf.get("update"))) r.put("update", J.o("url", SDK + "game.apk", "name", "game.apk", "msg", "发现新版本，请更新"));
		return J.o("code", 1, "result", J.m(r));
	}

	Object login(Sess s, Acct a, String newName) {
		s.user = a;
		s.inited = true;
		long now = Instant.now().getEpochSecond();
		int gid = num(gidOf);
		boolean first = !a.games.contains(gid);
		if (first) a.games.add(gid);
		int didUsers = 0;
		for (Acct o : accts.values()) if (o != a && !a.did.isEmpty() && a.did.equals(o.did)) didUsers++;
		String token = md5(a.uid + ":" + now + ":" + s.id);
		Map<String, Object> res = new LinkedHashMap<>();
		res.put("url", SDK + "user?uid=" + a.uid + "&token=" + token);
		res.put("did_user_num", didUsers);
		res.put("new_login_user_num", first ? 0 : 1);
		if (newName != null) {
			res.put("user", newName);
			res.put("pwd", a.pwd);
		}
		return J.o("code", 1, "result", J.m(res),
				"userInfo", J.o("uid", a.uid, "uname", a.name, "gid", gid, "bind_phone", a.phone, "fcm", a.fcm, "user_pi", a.pi),
				"tokenInfo", J.o("token", token, "time", now, "uid", a.uid, "out_time", now + 7 * 86400));
	}

	Object phoneUser(Sess s, String phone, String pwd, Map<String, String> p) {
		String name = "m" + phone;
		while (accts.containsKey(name)) name = name + rnd.nextInt(10);
		Acct a = newAcct(name, pwd, did(p));
		a.phone = phone;
		return login(s, a, name);
	}

	Acct newAcct(String name, String pwd, String did) {
		Acct a = new Acct();
		a.name = name;
		a.pwd = pwd;
		a.uid = nextUid++;
		a.did = did;
		accts.put(name, a);
		return a;
	}

	static String did(Map<String, String> p) {
		for (String k : new String[] {"imei", "android_id", "oaid", "mac"})
			if (!p.getOrDefault(k, "").isEmpty()) return p.get(k);
		return "";
	}

	Object sendSms(Sess s, String phone, boolean needCaptcha) {
		if (!phone.matches("1\\d{10}")) return msg(-1, "手机号格式不正确");
		long now = Instant.now().toEpochMilli(), wait = 60 - (now - smsAt.getOrDefault(phone, 0L)) / 1000;
		if (wait > 0) return J.o("code", -44, "result", wait);
		if (needCaptcha && "1".equals(conf.get("captcha")) && !s.captchaOk) return msg(-100, "请先完成图片验证");
		s.captchaOk = false;
		String code = String.format("%06d", rnd.nextInt(1000000));
		sms.put(phone, code);
		smsAt.put(phone, now);
		System.out.println("[standin] SMS to " + phone + ": " + code);
		return J.o("code", 0, "result", 60);
	}

	boolean smsOk(String phone, String code) {
		return !phone.isEmpty() && code != null && code.equals(sms.get(phone));
	}

	Object edit(String t, Map<String, String> p, Sess s) {
		Acct u = s.user;
		boolean step1 = "1".equals(p.get("stup"));
		String phone = p.getOrDefault("phoneAccount", ""), code = p.get("phonePassword"), pwd = p.getOrDefault("userPassword", "");
		if ("editpwd".equals(t)) {
			if (step1) {
				if (!smsOk(phone, code)) return msg(-1, "验证码错误");
				List<Object> names = new ArrayList<>();
				for (Acct a : accts.values()) if (phone.equals(a.phone)) names.add(a.name);
				if (names.isEmpty()) return msg(-1, "该手机未绑定任何账号");
				s.resetPhone = phone;
				return J.o("code", 1, "result", J.o("status", 1, "users", J.a(names.toArray())));
			}
			Acct a = accts.get(p.getOrDefault("userAccount", ""));
			if (phone.isEmpty() || !phone.equals(s.resetPhone)) return msg(-1, "请先验证手机");
			if (a == null || !phone.equals(a.phone)) return msg(-1, "账号不存在");
			if (pwd.length() < 6 || pwd.length() > 20) return msg(-1, "密码长度为6-20位");
			a.pwd = pwd;
			s.resetPhone = "";
			return msg(1, "修改成功");
		}
		if (u == null) return msg(-23, "请先登录");
		if ("bindphoneplus".equals(t)) {
			if (step1) {
				if (u.phone.isEmpty()) return msg(-1, "你还未绑定手机");
				if (!smsOk(u.phone, code)) return msg(-1, "验证码错误");
				s.bindOk = true;
				return msg(1, "验证成功");
			}
			if (!u.phone.isEmpty() && !s.bindOk) return msg(-1, "请先验证已绑定的手机");
			if (!smsOk(phone, code)) return msg(-1, "验证码错误");
			u.phone = phone;
			s.bindOk = false;
			return msg(1, "绑定成功");
		}
		if ("editpaypwd".equals(t)) {
			if (step1) {
				if (u.phone.isEmpty()) return msg(-1, "你还未绑定手机");
				if (!smsOk(u.phone, code)) return msg(-1, "验证码错误");
				s.payPwdOk = true;
				return msg(1, "验证成功");
			}
			if (!s.payPwdOk) return msg(-1, "请先验证手机");
			if (!pwd.matches("\\d{6}")) return msg(-1, "支付密码为6位数字");
			u.payPwd = pwd;
			s.payPwdOk = false;
			return msg(1, "设置成功");
		}
		return msg(-1, "未知请求 edit " + t);
	}

	Object verified(String t, Map<String, String> p, Sess s) {
		Acct u = s.user;
		for (Acct a : accts.values()) if (String.valueOf(a.uid).equals(p.get("uid"))) u = a;
		if (u == null) return msg(-23, "请先登录");
		switch (t) {
			case "check": {
				String name = p.getOrDefault("name", ""), id = p.getOrDefault("code", "").toUpperCase();
				if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) return msg(-1, "姓名不正确");
				int birth = birth(id);
				if (birth == 0) return msg(-1, "身份证号码不正确");
				String ai = p.getOrDefault("ai", "");
				if ("fail".equals(conf.get("fcm"))) return J.o("code", -100, "result", "实名信息不匹配", "ai", ai.isEmpty() ? hex(8) : ai);
				if ("pending".equals(conf.get("fcm")) && !(u.name + id).equals(pendingFcm.get(ai))) {
					ai = hex(8);
					pendingFcm.put(ai, u.name + id);
					return J.o("code", 1, "result", "认证中", "ai", ai);
				}
				pendingFcm.remove(ai);
				u.fcm = 1;
				u.pi = Integer.toString(birth, 26) + String.format("%06d", u.uid);
				return J.o("code", 0, "result", u.pi);
			}
			case "get":
				return J.o("code", 1, "result", J.o("limit", J.o("check_time", num(conf.get("check_time")),
						"s_hour", num(conf.get("s_hour")), "e_hour", num(conf.get("e_hour")),
						"pay_16_one", num(conf.get("pay_16_one")), "pay_16_mon", num(conf.get("pay_16_mon")),
						"pay_18_one", num(conf.get("pay_18_one")), "pay_18_mon", num(conf.get("pay_18_mon"))),
						"my", J.o("online", u.online, "paynum", u.monthPay)));
			case "online":
				u.online++;
				return msg(1, "ok");
			case "paynum":
				u.monthPay = num(p.get("money"));
				return msg(1, "ok");
			case "report":
				System.out.println("[standin] report uid=" + u.uid + " ct=" + p.get("ct") + " bt=" + p.get("bt"));
				return msg(1, "ok");
		}
		return msg(-1, "未知请求 verified " + t);
	}

	/** yyyyMMdd from a valid 18-digit (with check digit) or 15-digit ID number, else 0. */
	static int birth(String id) {
		String d;
		if (id.matches("\\d{17}[\\dX]")) {
			int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
			int sum = 0;
			for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
			if (id.charAt(17) != "10X98765432".charAt(sum % 11)) return 0;
			d = id.substring(6, 14);
		} else if (id.matches("\\d{15}")) {
			d = "19" + id.substring(6, 12);
		} else {
			return 0;
		}
		try {
			LocalDate b = LocalDate.parse(d, DateTimeFormatter.BASIC_ISO_DATE);
			return b.isAfter(LocalDate.now()) || b.getYear() < 1900 ? 0 : Integer.parseInt(d);
		} catch (Exception e) { return 0; }
	}

	Order order(Sess s, String type, String kind, int amount, int currency) {
		Order o = new Order();
		o.id = String.format("DY%d%04d", Instant.now().getEpochSecond(), nextOrder++);
		o.type = type;
		o.kind = kind;
		o.user = s.user;
		o.amount = amount;
		o.currency = currency;
		orders.put(o.id, o);
		lastOrder = o.id;
		System.out.println("[standin] order " + o.id + " " + type + " " + amount + " uid=" + o.user.uid);
		return o;
	}

	Object pay(String t, Map<String, String> p, Sess s) {
		Acct u = s.user;
		if (u == null) return msg(-23, "请先登录");
		if ("dypaypwd".equals(t)) {
			Order o = orders.get(p.getOrDefault("orderid", ""));
			if (o == null || o.user != u || !"dypay".equals(o.type) || o.status != 0) return msg(-1, "订单不存在");
			if (u.payPwd.isEmpty() || !u.payPwd.equals(p.get("payPassword"))) return msg(-1, "支付密码错误");
			if (u.coins < o.amount) return msg(-1, "余额不足");
			u.coins -= o.amount;
			o.status = 1;
			return msg(1, "支付成功");
		}
		if (!String.valueOf(u.uid).equals(p.get("uid"))) return msg(-1, "用户信息不一致");
		int amount = num(p.get("amount"));
		if (amount <= 0) return msg(-1, "金额错误");
		if ("dypay".equals(t)) {
			if (u.phone.isEmpty()) return msg(-1, "你还未绑定手机");
			if (u.payPwd.isEmpty()) return msg(2, "请先设置支付密码");
			if (u.coins < amount) return msg(-1, "余额不足");
			return J.o("code", 1, "result", order(s, t, "game", amount, amount).id);
		}
		Order o = order(s, t, "game", amount, amount);
		Object reyun = J.o("orderId", o.id);
		switch (t) {
			case "wxpay":
				return J.o("code", 1, "result", J.o("mweb_url", SDK + "h5pay?orderid=" + o.id, "safe_url", "sdk-api.example"), "reyun", reyun);
			case "wxpayqrcode":
				return J.o("code", 1, "result", J.o("code_url", "weixin://wxpay/bizpayurl?pr=" + o.id), "reyun", reyun);
			case "alipay":
				return J.o("code", 1, "result", aliOrder(o, p.getOrDefault("payname", "")), "reyun", reyun);
			case "alih5pay":
				return J.o("code", 1, "result", SDK + "h5pay?orderid=" + o.id, "reyun", reyun);
		}
		orders.remove(o.id);
		return msg(-1, "不支持的支付方式");
	}

	static String aliOrder(Order o, String subject) {
		return "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + o.id + "&total_amount=" + o.amount + "&subject=" + subject;
	}

	/** signin vip&lt;box&gt; (vip pay) and signin2 &lt;box&gt; (platform coins). */
	Object box(String path, String t, Map<String, String> p, Sess s) {
		Acct u = s.user;
		if (u == null) return msg(-23, "请先登录");
		boolean vip = path.equals("signin");
		String b = vip && t.startsWith("vip") ? t.substring(3) : t;
		if (!b.matches("wxpaybox|alipaybox|alih5paybox") || vip == t.equals(b)) return msg(-1, "未知请求 " + path + " " + t);
		int money = num(p.get("pay_money")), cur = num(p.get("pay_currency")), dis = num(p.get("pay_discount"));
		if (money <= 0 || money > 100000) return msg(-1, "充值金额不正确");
		if (vip) {
			int ec = money, ed = 100;
			if (u.vipNum < 3 && money >= 100) {
				ec = money * 3;
				ed = 300;
			} else {
				int[] m = {100, 500, 1000};
				double[] d = {0.9, 0.8, 0.7};
				for (int i = 0; i < m.length; i++) if (money >= m[i]) {
					ec = (int) Math.ceil(money / d[i]);
					ed = (int) Math.floor(d[i] * 100);
				}
			}
			if (num(p.get("pay_num")) != u.vipNum || cur != ec || dis != ed) return J.o("code", -36, "result", "折扣不正确", "pay_num", u.vipNum);
		} else if (dis <= 0 || cur != (dis == 100 ? money : (int) Math.ceil(money / (dis / 100.0f)))) {
			return msg(-1, "折扣不正确");
		}
		Order o = order(s, t, vip ? "vip" : "coins", money, cur);
		Object reyun = J.o("orderId", o.id);
		if (b.equals("wxpaybox"))
			return J.o("code", 1, "result", J.o("mweb_url", SDK + "h5pay?orderid=" + o.id, "safe_url", "sdk-api.example"), "reyun", reyun);
		return J.o("code", 1, "result", b.equals("alipaybox") ? aliOrder(o, cur + "") : SDK + "h5pay?orderid=" + o.id, "reyun", reyun);
	}

	/** Web pages: phone registration (posts phonereg through the page bridge, then asks for autoLogin), pay pages, others. */
	String page(String path, Map<String, String> p) {
		String head = "<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'></head><body>";
		if (path.equals("phonereg"))
			return head + "<input id='m' placeholder='手机号'><button onclick=\"alert(JSON.parse(prompt('httpPost','phonereg@@@phoneAccount='+m.value)).result)\">获取验证码</button>"
					+ "<br><input id='c' placeholder='验证码'><br><input id='w' type='password' placeholder='密码'><br>"
					+ "<button onclick=\"var r=JSON.parse(prompt('httpPost','phonereg@@@phoneAccount='+m.value+'&phonePassword='+c.value+'&userPassword='+w.value));"
					+ "if(r.code==1)prompt('autoLogin');else alert(r.result)\">注册</button></body></html>";
		Order o = orders.get(p.getOrDefault("orderid", ""));
		if (path.equals("h5pay") && o != null)
			return head + "<h3>订单 " + o.id + "</h3><p>" + o.amount + " 元</p><p>" + (o.status > 0 ? "已支付" : "未支付")
					+ "</p><a href='" + SDK + "startapp?orderid=" + o.id + "'>返回</a></body></html>";
		if (path.equals("signin") && "ptb".equals(p.get("type")))
			return head + "<button onclick=\"prompt('signin','pay@@@@90@@@@100')\">充值平台币</button></body></html>";
		return head + "<h3>" + path + "</h3><p>" + J.v(p.toString()) + "</p></body></html>";
	}

	// ---- the ad-sdk host ----

	Object adsdk(String path, Map<String, String> p) {
		if (path.equals("get") && "shanyan".equals(p.get("type")))
			return "1".equals(conf.get("shanyan")) ? J.o("code", 1, "result", "standin-app-" + p.getOrDefault("gid", "0")) : msg(-1, "未开通");
		return msg(-1, "未知请求 " + path);
	}

	// ---- captcha image ----

	byte[] captchaImage(Sess s) throws Exception {
		s.captcha = new int[] {40 + rnd.nextInt(220), 30 + rnd.nextInt(90)};
		s.captchaOk = false;
		lastCaptcha = s.captcha[0] + "," + s.captcha[1];
		return png(s, true);
	}

	static byte[] png(Sess s, boolean mark) throws Exception {
		BufferedImage img = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 150; y++) {
				boolean in = mark && Math.abs(x - s.captcha[0]) < 10 && Math.abs(y - s.captcha[1]) < 10;
				img.setRGB(x, y, in ? 0x202020 : 0xE0E8F0 ^ ((x / 15 + y / 15) % 2) * 0x101010);
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- test endpoints ----

	Object test(String what, Map<String, String> p) {
		switch (what) {
			case "sms":
				return sms.getOrDefault(p.getOrDefault("mobile", ""), "");
			case "set":
				conf.putAll(p);
				return "ok";
			case "captcha":
				return lastCaptcha;
			case "reset":
				reset();
				return "ok";
			case "user": {
				String name = p.getOrDefault("account", "");
				Acct a = accts.get(name);
				if (a == null) a = newAcct(name, p.getOrDefault("password", "123456"), "");
				if (p.containsKey("password")) a.pwd = p.get("password");
				if (p.containsKey("phone")) a.phone = p.get("phone");
				if (p.containsKey("paypwd")) a.payPwd = p.get("paypwd");
				if (p.containsKey("coins")) a.coins = num(p.get("coins"));
				if (p.containsKey("fcm")) a.fcm = num(p.get("fcm"));
				if (p.containsKey("birth")) {
					a.pi = p.get("birth").isEmpty() ? "" : Integer.toString(num(p.get("birth")), 26) + String.format("%06d", a.uid);
					a.fcm = a.pi.isEmpty() ? 0 : 1;
				}
				return J.o("uid", a.uid, "account", a.name, "password", a.pwd, "phone", a.phone, "paypwd", a.payPwd,
						"coins", a.coins, "fcm", a.fcm, "pi", a.pi, "vip_num", a.vipNum, "online", a.online, "paynum", a.monthPay);
			}
			case "order": {
				Order o = orders.get(p.getOrDefault("id", lastOrder));
				if (o == null) return "";
				if ("1".equals(p.get("paid")) && o.status == 0) {
					o.status = 1;
					if (!o.kind.equals("game")) o.user.coins += o.currency;
					if (o.kind.equals("vip")) o.user.vipNum++;
				}
				return J.o("id", o.id, "type", o.type, "amount", o.amount, "currency", o.currency, "status", o.status, "uid", o.user.uid);
			}
		}
		return "unknown";
	}

	// ---- helpers ----

	static Object msg(int code, String result) {
		return J.o("code", code, "result", result);
	}

	static int num(String s) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
	}

	static String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", rnd.nextInt(256)));
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A tiny JSON writer: o(k, v, ...) objects, a(v, ...) arrays; strings are quoted, J values nest. */
	static final class J {
		final String s;

		J(String s) { this.s = s; }

		public String toString() { return s; }

		static J o(Object... kv) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
			return m(m);
		}

		static J m(Map<String, Object> m) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<String, Object> e : m.entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(v(e.getKey())).append(':').append(v(e.getValue()));
			return new J(sb.append('}').toString());
		}

		static J a(Object... vs) {
			StringBuilder sb = new StringBuilder("[");
			for (Object v : vs) sb.append(sb.length() > 1 ? "," : "").append(v(v));
			return new J(sb.append(']').toString());
		}

		static String v(Object v) {
			if (v == null) return "null";
			if (v instanceof J || v instanceof Number || v instanceof Boolean) return v.toString();
			StringBuilder sb = new StringBuilder("\"");
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20 || c == '<' || c == '>') sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			return sb.append('"').toString();
		}
	}
}
