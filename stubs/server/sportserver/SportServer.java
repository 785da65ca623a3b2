/*
 * SportServer: a small in-memory replacement of the app's server (the "TyjPhone" actions of
 * com.alnevia.sportrecord), for runs and tests. It is NOT the real server: it was written from
 * the app's own calls and keeps everything in memory, so all users, sports, points, follows,
 * sign-ups, reports and pictures are lost when it stops.
 *
 * Run:   java stubs/server/sportserver/SportServer.java [port]   (from the project root; default port 8989)
 * Tests: SportServer s = SportServer.start(0); ... s.port() ... s.stop();   (binds 127.0.0.1)
 *
 * What the real server's staff would have entered (user kinds, notices, medical-check slots, air
 * quality, the virtual route, the CO2 factor, the login tip and the newest app version) is read at
 * start from a UTF-8 seed file: system property "sportserver.seed", default "stubs/server/seed.txt"
 * relative to the working directory. Its format is described at the top of that file. No users are
 * seeded: they come from userRegister.
 *
 * Served: http://HOST/TyjPhone/<action>.action (GET query or POST form/multipart), answers in JSON
 * with "result" "1" (success) or "0"; http://HOST/html/notice/ewm.html (the session user's code page);
 * http://HOST/TyjPhone/notice/<id>.html (notice pages); http://HOST/TyjPhone/pic/<name> (uploaded
 * pictures). The session is the JSESSIONID cookie set by userLogin. Distances are km as decimal
 * strings with at most 2 decimals, trailing zeros stripped ("12.5", "0", "1.23").
 */
package sportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;

/**
 * Serves the app's JSON actions on the JDK HttpServer. handle turns each request into a Req
 * holding query, form or multipart fields, uploaded file parts and JSESSIONID cookies. route then
 * runs under the instance lock and dispatches on the path to one action method, which reads or
 * changes the in-memory users, sports, points, reports and pictures and returns a map that toJson
 * writes as the body. The seed tables are filled once by loadSeed before the port is bound and are
 * only read afterwards. Totals, ranks and route positions are not stored: totals, order and
 * position recompute them from the finished sports on every call.
 */
public final class SportServer {
	/**
	 * DT is both the parse pattern for request dates and the output pattern. A request time with a
	 * one-digit month or without seconds fails dateTime, and the action answers with its
	 * time-format failure.
	 */
	private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
	private static final String JSON = "application/json;charset=UTF-8";
	private static final String HTML = "text/html;charset=UTF-8";
	private static final String PIC_PATH = "/TyjPhone/pic/";
	private static final String NOTICE_PATH = "/TyjPhone/notice/";

	/**
	 * follows holds the ids this user follows; the set rejects duplicates, which lets attention
	 * refuse a second follow. head and brev are picture names under PIC_PATH, null until updatePic
	 * stores one, and picUrl turns null into "".
	 */
	private static final class User {
		String id, name, password, sex = "", kind = "", birthday = "", height = "", weight = "", unit = "", head, brev;
		final Set<String> follows = new LinkedHashSet<>();
	}

	/**
	 * Each user has at most one open sport, because dataUpload with flag 0 removes the open one
	 * before adding a new one.
	 */
	private static final class Sport { // end == null: still open; km kept to 2 decimals
		String user;
		LocalDateTime start, end;
		BigDecimal km = BigDecimal.ZERO;
	}

	/**
	 * places is the capacity and joined holds the ids of users signed up. signUp keeps each user
	 * in at most one slot across all slots.
	 */
	private static final class Slot {
		String id, date, time;
		int places;
		final Set<String> joined = new LinkedHashSet<>();
	}

	/**
	 * A single track record from bpup, not linked to any Sport; gpsLocation selects these by user
	 * and time window only.
	 */
	private static final class Point {
		String user;
		LocalDateTime time;
		double lng, lat;
	}

	private static final class Notice {
		String id, publisher, title, text;
		LocalDateTime date;
	}

	/**
	 * seq comes from the same counter as picture names and serves only to order reports with equal
	 * dates, later ones first.
	 */
	private static final class Report {
		String user, name;
		LocalDateTime date;
		int seq;
		final List<String> pics = new ArrayList<>();
	}

	private static final class Resp { // also a stored picture: 200, its type, its bytes
		final int code;
		final String type;
		final byte[] body;

		Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
	}

	/**
	 * A non-null filename marks a file part, even when it is empty; multipart turns parts without
	 * one into ordinary params. type is the part's own Content-Type and may be null.
	 */
	private static final class Part { String name, filename, type; byte[] data; }

	/** One parsed request: query and body fields, file parts, session cookies, base URL. */
	private static final class Req {
		/**
		 * A key may repeat. get returns the first value, and query values come before body values
		 * because parse reads the query first.
		 */
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final List<Part> files = new ArrayList<>();
		/**
		 * Every JSESSIONID cookie value, in order; sessionUser takes the first one that maps to an
		 * existing user.
		 */
		final List<String> sessionIds = new ArrayList<>();
		String base, setCookie;

		String get(String k) { List<String> v = params.get(k); return v == null ? null : v.get(0); }

		String str(String k) { String v = get(k); return v == null ? "" : v.trim(); } // "" when missing

		void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }
	}

	// seed data, read-only after start
	private final List<String[]> kinds = new ArrayList<>(); // {kind_id, name}
	private final List<Notice> notices = new ArrayList<>();
	private final List<Slot> slots = new ArrayList<>();
	/**
	 * cities and cityKm are parallel lists: cityKm[i] is the total distance at which cities[i] is
	 * reached. loadSeed keeps the values non-decreasing, which position relies on.
	 */
	private final List<String> cities = new ArrayList<>();
	private final List<BigDecimal> cityKm = new ArrayList<>();
	/**
	 * Multiplied by a user's total km to give the emissions figure; it stays zero when the seed
	 * has no co2 line.
	 */
	private BigDecimal co2 = BigDecimal.ZERO;
	private String airQuality = "", airMemo = "", tipTitle = "", version = "", versionMemo = "", downloadUrl = "";

	// state, guarded by this
	private final Map<String, User> users = new LinkedHashMap<>();
	/**
	 * Kept in insertion order; finished, latest and the list sorts below depend on that order for
	 * ties.
	 */
	private final List<Sport> sports = new ArrayList<>();
	private final List<Point> points = new ArrayList<>();
	private final List<Report> reports = new ArrayList<>();
	/**
	 * Keyed by the generated name "p<seq>.<ext>"; route serves the stored Resp as it is.
	 */
	private final Map<String, Resp> pics = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>(); // JSESSIONID -> userid
	private final SecureRandom random = new SecureRandom();
	/**
	 * One counter for picture names and report order. It only increases and is touched only under
	 * the lock.
	 */
	private int seq;

	private HttpServer server;
	private ExecutorService pool;

	private SportServer() {
	}

	public static void main(String[] args) throws IOException {
		// A non-numeric port argument throws NumberFormatException before anything is bound.
		SportServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8989);
		System.out.println("SportServer (stand-in for the TyjPhone server) listening on http://127.0.0.1:" + s.port() + "/TyjPhone/");
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port), seeded from the seed file. */
	public static SportServer start(int port) throws IOException {
		SportServer s = new SportServer();
		// The seed is read before binding, so a bad seed file makes start throw an IOException
		// naming the file and line, with no port left open.
		s.loadSeed(Paths.get(System.getProperty("sportserver.seed", "stubs/server/seed.txt")));
		// Listens on loopback only; a backlog of 0 asks for the system default.
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		// Eight daemon threads run the handlers, and as daemons they do not keep the JVM alive.
		// State access is still serialised by the lock in handle.
		s.pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "sportserver");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		// A single context on "/" sends every path to handle; route alone decides what is served.
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		// After start(0), this gives the port the system actually chose.
		return server.getAddress().getPort();
	}

	public void stop() {
		// stop(0) does not wait for exchanges in progress, and shutdownNow interrupts the pool
		// threads.
		server.stop(0);
		pool.shutdownNow();
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			Resp r;
			Req q = null;
			// Reading and parsing the body happen outside the lock, so a slow upload does not
			// block other requests. Only route, which touches the shared state, runs synchronised.
			try {
				q = parse(ex);
				synchronized (this) {
					r = route(ex.getRequestURI().getPath(), q);
				}
			} catch (Exception e) {
				r = new Resp(500, JSON, utf8(toJson(fail("服务器错误"))));
			}
			if (q != null && q.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", q.setCookie);
			ex.getResponseHeaders().set("Content-Type", r.type);
			// A length of -1 tells HttpServer that no body follows; a positive length becomes a
			// fixed Content-Length.
			ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
			if (r.body.length > 0) ex.getResponseBody().write(r.body);
		} finally {
			ex.close();
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req q = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		// Without a Host header, URLs fall back to loopback and the bound port.
		q.base = "http://" + (host == null || host.trim().isEmpty() ? "127.0.0.1:" + port() : host.trim());
		// Cookies from every Cookie header are split on ';' and ','. Quotes are removed, so "a=1;
		// JSESSIONID=\"AB\"" yields the id AB.
		for (String c : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
			for (String kv : c.split("[;,]")) {
				int i = kv.indexOf('=');
				if (i > 0 && kv.substring(0, i).trim().equals("JSESSIONID"))
					q.sessionIds.add(kv.substring(i + 1).trim().replace("\"", ""));
			}
		}
		// The query is parsed first, so its values stay first in params.
		form(q, ex.getRequestURI().getRawQuery());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
		byte[] body = buf.toByteArray();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		// The multipart test ignores case. Any other non-empty body is read as URL-encoded form
		// data, whatever its Content-Type says.
		if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(q, body, ct);
		else if (body.length > 0) form(q, new String(body, StandardCharsets.UTF_8));
		return q;
	}

	/** key=value pairs joined by '&'; empty pairs (as in "?&a=b") are skipped. */
	private static void form(Req q, String s) {
		if (s == null) return;
		// Example: "a&=x&b=1" gives a="" and b="1"; the pair with an empty key is dropped.
		for (String pair : s.split("&")) {
			if (pair.trim().isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = decode(i < 0 ? pair : pair.substring(0, i));
			if (!k.isEmpty()) q.add(k, i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		// '+' decodes to a space. A malformed percent escape makes URLDecoder throw, and the raw
		// text is kept instead.
		try { return URLDecoder.decode(s, "UTF-8"); } catch (IllegalArgumentException | UnsupportedEncodingException e) { return s; }
	}

	/**
	 * multipart/form-data, binary-safe: parts between "--boundary" lines; a missing closing
	 * "--boundary--" is accepted (the last part then runs to the end, less one trailing CRLF).
	 */
	private static void multipart(Req q, byte[] body, String ct) {
		String b = null;
		// The boundary comes from the Content-Type parameters with quotes removed. Without one,
		// the body adds nothing to q.
		for (String p : ct.split(";")) {
			p = p.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) b = p.substring(9).replace("\"", "");
		}
		if (b == null || b.isEmpty()) return;
		// ISO-8859-1 maps each char to one byte, so the delimiter can be matched against the raw
		// bytes.
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = {'\r', '\n', '\r', '\n'};
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			// "--" right after a delimiter is the closing marker and ends the scan.
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			int end = next < 0 ? body.length : next;
			// Drops the CRLF that follows the delimiter line and the CRLF that belongs to the next
			// delimiter. For "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nxy\r\n--B"
			// the data is "xy".
			if (start + 1 < end && body[start] == '\r' && body[start + 1] == '\n') start += 2;
			if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
			// Headers end at the first blank line. A part whose blank line lies beyond its end is
			// skipped.
			int h = indexOf(body, blank, start);
			if (h >= 0 && h + 2 <= end) {
				Part part = new Part();
				for (String line : new String(body, start, h - start, StandardCharsets.UTF_8).split("\r?\n")) {
					int c = line.indexOf(':');
					if (c < 0) continue;
					String name = line.substring(0, c).trim().toLowerCase(Locale.ROOT), value = line.substring(c + 1).trim();
					if (name.equals("content-disposition")) {
						part.name = attr(value, "name");
						part.filename = attr(value, "filename");
					} else if (name.equals("content-type")) {
						part.type = value;
					}
				}
				// Math.min keeps the range valid when the blank line ends exactly at end, which
				// gives empty data.
				part.data = Arrays.copyOfRange(body, Math.min(h + 4, end), end);
				if (part.name != null) {
					// Plain fields are added after the query and form values, so a query value
					// with the same key is still the one get returns.
					if (part.filename != null) q.files.add(part);
					else q.add(part.name, new String(part.data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String header, String key) {
		// The key must follow the start of the header or a ';', so looking up "name" skips the
		// "name" inside "filename". The match ignores case, and the value may be quoted or run to
		// the next ';'.
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + key + "\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))").matcher(header);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2).trim()) : null;
	}

	/**
	 * A plain byte search; -1 when the pattern does not occur or is longer than what remains.
	 */
	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	private Resp route(String path, Req q) {
		if (path.startsWith("/TyjPhone/") && path.endsWith(".action")) {
			Map<String, Object> m;
			// Cuts "/TyjPhone/" (10 chars) and ".action" (7 chars), leaving the action name;
			// "/TyjPhone/.action" leaves "" and falls to default.
			switch (path.substring(10, path.length() - 7)) {
				case "userLogin": m = login(q); break;
				case "userRegister": m = register(q); break;
				case "userLogOut": m = logout(q); break;
				case "getUserKindList": m = kindList(); break;
				case "getInfo": m = info(q); break;
				case "updateUser": m = updateUser(q); break;
				case "updatePwd": m = updatePwd(q); break;
				case "updatePic": m = updatePic(q); break;
				case "dataUpload": m = dataUpload(q); break;
				case "bpup": m = bpup(q); break;
				case "getMySportsData": m = mySportsData(q); break;
				case "hisSport": m = hisSport(q); break;
				case "getUserTrack": m = userTrack(q); break;
				case "yyGpsLocation": m = gpsLocation(q); break;
				case "userRanking": m = ranking(q); break;
				case "userAttention": m = attention(q, true); break;
				case "userCancleAttention": m = attention(q, false); break;
				case "noticeList": m = noticeList(q); break;
				case "getBaoMingList": m = slotList(q); break;
				case "signUp": m = signUp(q); break;
				case "cancleSignUp": m = cancelSignUp(q); break;
				case "addMyReportData": m = addReport(q); break;
				case "getMyReportListData": m = reportList(q); break;
				case "appver": m = appver(q); break;
				default: m = null;
			}
			// Only an unknown action gives 404; actions report their own failures with 200 and
			// "result" "0".
			return m == null ? notFound() : new Resp(200, JSON, utf8(toJson(m)));
		}
		if (path.equals("/html/notice/ewm.html")) {
			User me = sessionUser(q);
			// Both the name and the id are escaped because page inserts the body as given.
			return me == null ? page("请先登录", "<p>请先登录后再查看我的二维码。</p>")
					: page("我的二维码", "<p>用户：" + esc(me.name) + "</p><p>账号：<span id=\"userid\">" + esc(me.id) + "</span></p>");
		}
		if (path.startsWith(NOTICE_PATH) && path.endsWith(".html")) {
			String id = path.substring(NOTICE_PATH.length(), path.length() - 5);
			for (Notice n : notices) {
				if (!n.id.equals(id)) continue;
				StringBuilder sb = new StringBuilder("<p>" + esc(n.publisher) + " " + DT.format(n.date) + "</p>");
				// The regex matches the two characters backslash and n, since a seed line cannot
				// hold a real newline. Each piece becomes an escaped paragraph.
				for (String para : n.text.split("\\\\n")) sb.append("<p>").append(esc(para)).append("</p>");
				return page(n.title, sb.toString());
			}
		}
		if (path.startsWith(PIC_PATH)) {
			// An unknown picture or notice name falls through to the 404 below.
			Resp p = pics.get(path.substring(PIC_PATH.length()));
			if (p != null) return p;
		}
		return notFound();
	}

	private static Resp notFound() {
		return new Resp(404, JSON, utf8(toJson(fail("未知接口"))));
	}

	private static Resp page(String title, String body) {
		// Only the title is escaped here; callers must escape their own body text.
		return new Resp(200, HTML, utf8("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head>\n<body><h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n"));
	}

	// ------------------------------------------------------------------ actions

	private Map<String, Object> login(Req q) {
		// userid is trimmed but the password is compared exactly; a missing password never matches
		// because equals(null) is false.
		User u = users.get(q.str("userid"));
		if (u == null || !u.password.equals(q.get("password"))) return fail("用户名或密码错误");
		// 16 random bytes give 32 uppercase hex chars. Earlier sessions of the same user remain
		// valid, since each login adds an entry.
		byte[] token = new byte[16];
		random.nextBytes(token);
		StringBuilder sid = new StringBuilder();
		for (byte b : token) sid.append(String.format("%02X", b & 0xff));
		sessions.put(sid.toString(), u.id);
		q.setCookie = "JSESSIONID=" + sid + "; Path=/";
		return ok("message", "登录成功", "tiptitle", tipTitle, "response", Collections.singletonList(obj("userheadpictrue", picUrl(q, u.head),
				"userid", u.id, "username", u.name, "kindid", u.kind)));
	}

	private Map<String, Object> register(Req q) {
		// The id is trimmed and the password is kept as sent. kindid must name a seeded kind and
		// birthday must be yyyy-MM-dd, but only when they are given.
		String id = q.str("userid"), password = q.get("password");
		if (id.isEmpty() || password == null || password.isEmpty()) return fail("账号和密码不能为空");
		if (users.containsKey(id)) return fail("该账号已被注册");
		String kind = q.str("kindid"), birthday = q.str("birthday");
		if (!kind.isEmpty() && kindName(kind) == null) return fail("用户类别不存在");
		if (!birthday.isEmpty() && day(birthday) == null) return fail("生日格式错误");
		User u = new User();
		u.id = id;
		u.password = password;
		// An empty username falls back to the id; sexWord maps "1" and "0" and turns anything else
		// into "".
		u.name = q.str("username").isEmpty() ? id : q.str("username");
		u.sex = sexWord(q.str("sex"));
		u.kind = kind;
		u.birthday = birthday;
		u.height = q.str("height");
		u.weight = q.str("weight");
		u.unit = q.str("unit");
		users.put(id, u);
		return ok("message", "注册成功");
	}

	private Map<String, Object> logout(Req q) {
		// Removes every session named in the cookies and clears the cookie. It succeeds even when
		// there is no session.
		for (String sid : q.sessionIds) sessions.remove(sid);
		q.setCookie = "JSESSIONID=; Path=/; Max-Age=0";
		return ok("message", "已退出登录");
	}

	private Map<String, Object> kindList() {
		List<Object> out = new ArrayList<>();
		for (String[] k : kinds) out.add(obj("kind_id", k[0], "name", k[1]));
		return ok("response", out);
	}

	private Map<String, Object> info(Req q) {
		User u = userOf(q, "userid");
		if (u == null) return fail("用户不存在");
		// totals holds an entry for every user, so total is never null here. cn is the 1-based
		// place in the full order.
		Map<String, BigDecimal> totals = totals();
		BigDecimal total = totals.get(u.id);
		String[] at = position(total);
		Sport last = latest(u.id);
		String kindName = kindName(u.kind);
		return ok("totalkilometre", km(total), "city", obj("fromcity", at[0], "tocity", at[1]), "response", obj(
				"age", age(u.birthday), "breviarypictrue", picUrl(q, u.brev),
				"cn", String.valueOf(order(totals).indexOf(u.id) + 1), "count", km(total),
				"mileage", last == null ? "" : km(last.km), "time", last == null ? "" : DT.format(last.end),
				"sex", u.sex, "userbirthday", u.birthday, "userheadpictrue", picUrl(q, u.head),
				"userid", u.id, "username", u.name, "kindname", kindName == null ? "" : kindName,
				"height", u.height, "weight", u.weight, "unit", u.unit));
	}

	private Map<String, Object> updateUser(Req q) {
		User u = userOf(q, "userid");
		if (u == null) return fail("用户不存在");
		String name = q.get("username"), unit = q.get("unit"), sex = q.get("sex"), birthday = q.get("birthday"),
				height = q.get("height"), weight = q.get("weight");
		// The request fails only when all six fields are absent. An empty unit, height, weight or
		// birthday clears the value; an empty name or sex is rejected.
		if (name == null && unit == null && sex == null && birthday == null && height == null && weight == null)
			return fail("没有要修改的内容");
		// All checks run before any assignment, so a rejected request changes nothing.
		if (name != null && name.trim().isEmpty()) return fail("用户名不能为空");
		if (sex != null && sexWord(sex.trim()).isEmpty()) return fail("性别错误");
		if (birthday != null && !birthday.trim().isEmpty() && day(birthday.trim()) == null) return fail("生日格式错误");
		if (name != null) u.name = name.trim();
		if (unit != null) u.unit = unit.trim();
		if (sex != null) u.sex = sexWord(sex.trim());
		if (birthday != null) u.birthday = birthday.trim();
		if (height != null) u.height = height.trim();
		if (weight != null) u.weight = weight.trim();
		return ok("message", "修改成功");
	}

	private Map<String, Object> updatePwd(Req q) {
		User u = userOf(q, "userid");
		if (u == null) return fail("用户不存在");
		if (!u.password.equals(q.get("password"))) return fail("原密码错误");
		String np = q.get("newpassword");
		if (np == null || np.isEmpty()) return fail("新密码不能为空");
		u.password = np;
		return ok("message", "密码修改成功");
	}

	private Map<String, Object> updatePic(Req q) {
		User u = userOf(q, "userid");
		if (u == null) return fail("用户不存在");
		// Only non-empty file parts with these field names count. Each is stored under a new name,
		// and the previous picture stays in pics.
		Part head = file(q, "headpictrue"), brev = file(q, "breviarypictrue");
		if (head == null && brev == null) return fail("没有收到图片");
		if (head != null) u.head = store(head);
		if (brev != null) u.brev = store(brev);
		return ok("message", "头像上传成功");
	}

	/** flag 0 opens a sport at date (an open one is dropped and replaced); flag 1 closes it with its mileage. */
	private Map<String, Object> dataUpload(Req q) {
		User u = userOf(q, "userid");
		if (u == null) return fail("用户不存在");
		LocalDateTime at = dateTime(q.str("date"));
		if (at == null) return fail("时间格式错误");
		Sport open = null;
		// Picks the user's open sport, of which there is at most one.
		for (Sport s : sports) if (s.user.equals(u.id) && s.end == null) open = s;
		String flag = q.str("flag");
		if (flag.equals("0")) {
			// A restart discards the open sport, and its start time is lost.
			if (open != null) sports.remove(open);
			Sport s = new Sport();
			s.user = u.id;
			s.start = at;
			sports.add(s);
			return ok("message", "运动已开始");
		}
		if (!flag.equals("1")) return fail("参数错误");
		if (open == null) return fail("没有进行中的运动");
		BigDecimal km;
		try {
			// Rounded half up to two decimals: "3.456" becomes 3.46 and "1e2" becomes 100.00. An
			// empty or non-numeric value goes to the catch.
			km = new BigDecimal(q.str("mileage")).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return fail("里程格式错误");
		}
		if (km.signum() < 0) return fail("里程格式错误");
		// An end equal to the start is accepted.
		if (at.isBefore(open.start)) return fail("结束时间早于开始时间");
		open.end = at;
		open.km = km;
		return ok("message", "运动已结束");
	}

	/** data: "time,longitude,latitude,flag" records joined by ';'. All records are stored, or none. */
	private Map<String, Object> bpup(Req q) {
		User u = sessionUser(q);
		// This action signals failure with status 1 beside "result" "0" and has no message.
		Map<String, Object> bad = obj("result", "0", "status", 1);
		if (u == null) return bad;
		List<Point> got = new ArrayList<>();
		for (String rec : q.str("data").split(";")) {
			if (rec.trim().isEmpty()) continue;
			String[] f = rec.split(",");
			// Each non-blank record must have exactly four comma-separated fields.
			if (f.length != 4) return bad;
			LocalDateTime t = dateTime(f[0].trim());
			Point p = new Point();
			try {
				p.lng = Double.parseDouble(f[1].trim());
				p.lat = Double.parseDouble(f[2].trim());
				Integer.parseInt(f[3].trim()); // GPS (0) or network (1) fix: checked, not kept
			} catch (NumberFormatException e) {
				return bad;
			}
			// parseDouble accepts "NaN" and "Infinity", which are refused here; the range is not
			// checked.
			if (t == null || !Double.isFinite(p.lng) || !Double.isFinite(p.lat)) return bad;
			p.user = u.id;
			p.time = t;
			got.add(p);
		}
		// Points are added only after every record has passed, and data with no records fails.
		if (got.isEmpty()) return bad;
		points.addAll(got);
		return obj("result", "1", "status", 0);
	}

	private Map<String, Object> mySportsData(Req q) {
		User u = sessionUser(q);
		if (u == null) return fail("请先登录");
		Map<String, BigDecimal> totals = totals();
		List<String> order = order(totals);
		int i = order.indexOf(u.id);
		BigDecimal mine = totals.get(u.id);
		// gap is the distance to the user ranked just above; the leader gets 0. With totals A=12.5
		// and B=10, B is rank 2 with gap "2.5".
		BigDecimal gap = i == 0 ? BigDecimal.ZERO : totals.get(order.get(i - 1)).subtract(mine);
		String[] at = position(mine);
		return ok("response", obj("rank", obj("ranking", String.valueOf(i + 1), "distencekilometre", km(gap)),
				"emissions", km(mine.multiply(co2)), "pm", obj("quality", airQuality, "memo", airMemo),
				"sportnumber", obj("fromcity", at[0], "tocity", at[1], "totalkilometre", km(mine))));
	}

	private Map<String, Object> hisSport(Req q) {
		User u = userOf(q, "userid");
		if (u == null) return fail("用户不存在");
		long seconds = 0;
		BigDecimal total = BigDecimal.ZERO;
		// daka counts finished sports, time sums their seconds, and daycount counts distinct start
		// days, so two sports on one day count as one day.
		Set<LocalDate> days = new TreeSet<>();
		List<Sport> done = finished(u.id);
		for (Sport s : done) {
			seconds += Duration.between(s.start, s.end).getSeconds();
			total = total.add(s.km);
			days.add(s.start.toLocalDate());
		}
		return ok("response", obj("daka", String.valueOf(done.size()), "time", String.valueOf(seconds),
				"mileage", km(total), "daycount", String.valueOf(days.size())));
	}

	private Map<String, Object> userTrack(Req q) {
		User u = sessionUser(q);
		if (u == null) return fail("请先登录");
		List<Sport> done = finished(u.id);
		// List.sort is stable, so reversing first makes sports with equal starts come out
		// newest-added first.
		Collections.reverse(done);
		done.sort(Comparator.comparing((Sport s) -> s.start).reversed());
		int limit = limit(q);
		List<Object> out = new ArrayList<>();
		// Pages are 1-based here, and a page below 1 reads as 1. The long cast keeps a huge page
		// number from overflowing.
		for (Sport s : slice(done, (long) (Math.max(1, num(q, "page", 1)) - 1) * limit, limit))
			out.add(obj("mileage", km(s.km), "startdate", DT.format(s.start), "enddate", DT.format(s.end),
					"userid", s.user, "month", DT.format(s.start).substring(0, 7)));
		return ok("response", out);
	}

	private Map<String, Object> gpsLocation(Req q) {
		String uid = q.str("user_id");
		// Without user_id the session user is used; with neither, uid stays "" and matches no
		// point, giving the no-data failure.
		if (uid.isEmpty()) {
			User me = sessionUser(q);
			uid = me == null ? "" : me.id;
		}
		LocalDateTime from = dateTime(q.str("start_date")), to = dateTime(q.str("end_date"));
		if (from == null || to == null) return fail("时间格式错误");
		List<Point> found = new ArrayList<>();
		for (Point p : points)
			if (p.user.equals(uid) && !p.time.isBefore(from) && !p.time.isAfter(to)) found.add(p);
		if (found.isEmpty()) return fail("没有轨迹数据");
		// Reverse then stable sort gives newest first, with equal times in reverse order of
		// arrival.
		Collections.reverse(found);
		found.sort((a, b) -> b.time.compareTo(a.time));
		List<Object> out = new ArrayList<>();
		for (Point p : found) out.add(obj("location", Arrays.asList(p.lng, p.lat)));
		// The reported hours are the length of the requested window, not of the points found: 3725
		// seconds gives "01:02:05".
		long s = Math.max(0, Duration.between(from, to).getSeconds());
		return ok("hour", String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60), "response", out);
	}

	/** attention=1: whom the session user follows; userid=X: the page holding X; kindid=K: that kind; else all. */
	private Map<String, Object> ranking(Req q) {
		Map<String, BigDecimal> totals = totals();
		List<String> all = order(totals), list = all;
		User me = sessionUser(q);
		// Unlike the other lists, page here is 0-based and defaults to 0.
		int limit = limit(q), page = num(q, "page", 0);
		String kind = q.str("kindid"), target = q.str("userid");
		if (q.str("attention").equals("1")) {
			if (me == null) return fail("请先登录");
			list = all.stream().filter(me.follows::contains).collect(Collectors.toList());
		} else if (!target.isEmpty()) {
			if (!users.containsKey(target)) return fail("用户不存在");
			// Jumps to the page holding the target: with index 23 and limit 10, page 2 is served
			// and returned in "page".
			page = all.indexOf(target) / limit;
		} else if (!kind.isEmpty()) {
			list = all.stream().filter(id -> users.get(id).kind.equals(kind)).collect(Collectors.toList());
		}
		List<Object> out = new ArrayList<>();
		for (String id : slice(list, (long) page * limit, limit)) {
			User u = users.get(id);
			Sport last = latest(id);
			// cn is the place in the full order even when the list is filtered to follows or a
			// kind.
			out.add(obj("cn", String.valueOf(all.indexOf(id) + 1), "count", km(totals.get(id)),
					"mileage", last == null ? "" : km(last.km), "time", last == null ? "" : DT.format(last.end),
					"sex", u.sex, "userheadpictrue", picUrl(q, u.head), "userid", u.id, "username", u.name,
					"is_attention", me != null && me.follows.contains(id) ? 1 : 0));
		}
		return ok("page", page, "response", out);
	}

	private Map<String, Object> attention(Req q, boolean follow) {
		User me = sessionUser(q);
		if (me == null) return fail("请先登录");
		String id = q.str("attention_userid");
		if (!users.containsKey(id)) return fail("用户不存在");
		if (follow) {
			// Following oneself and following twice are refused, and unfollowing someone who is
			// not followed fails.
			if (id.equals(me.id)) return fail("不能关注自己");
			if (!me.follows.add(id)) return fail("已经关注过了");
			return ok("message", "关注成功");
		}
		if (!me.follows.remove(id)) return fail("尚未关注该用户");
		return ok("message", "已取消关注");
	}

	private Map<String, Object> noticeList(Req q) {
		List<Notice> list = new ArrayList<>(notices);
		// Reverse then stable sort puts the newest notice first, with equal dates in reverse seed
		// order. Pages are 1-based.
		Collections.reverse(list);
		list.sort((a, b) -> b.date.compareTo(a.date));
		int limit = limit(q);
		List<Object> out = new ArrayList<>();
		for (Notice n : slice(list, (long) (Math.max(1, num(q, "page", 1)) - 1) * limit, limit))
			out.add(obj("username", n.publisher, "title", n.title, "create_time", DT.format(n.date),
					"url", q.base + NOTICE_PATH + n.id + ".html"));
		return ok("response", out);
	}

	private Map<String, Object> slotList(Req q) {
		User u = userOf(q, "userid");
		if (u == null) return fail("用户不存在");
		List<Object> out = new ArrayList<>(), dates = new ArrayList<>();
		// Slots are already sorted by loadSeed. The TreeSet gives distinct dates in ascending
		// order, because zero-padded yyyy-MM-dd strings sort chronologically.
		Set<String> seen = new TreeSet<>();
		for (Slot s : slots) {
			out.add(obj("item_id", s.id, "medical_date", s.date, "medical_time", s.time, "allow_people_number", s.places,
					"registration_number", s.joined.size(), "hasjoin", s.joined.contains(u.id) ? 1 : 0));
			seen.add(s.date);
		}
		for (String d : seen) dates.add(obj("check_date", d));
		return ok("response", out, "check_date", dates);
	}

	private Map<String, Object> signUp(Req q) {
		User me = sessionUser(q);
		if (me == null) return fail("请先登录");
		Slot slot = slot(q.str("item_id"));
		if (slot == null) return fail("体检项目不存在");
		// The checks run in order: already in this slot, in any other slot, then full. A slot with
		// 0 places is always full.
		if (slot.joined.contains(me.id)) return fail("已报名该项目");
		for (Slot s : slots) if (s.joined.contains(me.id)) return fail("请先取消已报名的项目");
		if (slot.joined.size() >= slot.places) return fail("人数已满");
		slot.joined.add(me.id);
		return ok("message", "报名成功");
	}

	private Map<String, Object> cancelSignUp(Req q) {
		User me = sessionUser(q);
		if (me == null) return fail("请先登录");
		Slot slot = slot(q.str("item_id"));
		if (slot == null) return fail("体检项目不存在");
		if (!slot.joined.remove(me.id)) return fail("未报名该项目");
		return ok("message", "已取消报名");
	}

	private Map<String, Object> addReport(Req q) {
		User me = sessionUser(q);
		if (me == null) return fail("请先登录");
		String name = q.str("name");
		if (name.isEmpty()) return fail("请填写报告名称");
		// Only non-empty parts named "file" are kept. The report gets its seq before its pictures
		// get theirs, so its number is lower than their names' numbers.
		List<Part> files = q.files.stream().filter(p -> "file".equals(p.name) && p.data.length > 0).collect(Collectors.toList());
		if (files.isEmpty()) return fail("请至少上传一张图片");
		Report r = new Report();
		r.user = me.id;
		r.name = name;
		// Nanoseconds are dropped, so reports added within one second have equal dates and are
		// ordered by seq.
		r.date = LocalDateTime.now().withNano(0);
		r.seq = ++seq;
		for (Part p : files) r.pics.add(store(p));
		reports.add(r);
		return ok("message", "提交成功");
	}

	private Map<String, Object> reportList(Req q) {
		User me = sessionUser(q);
		if (me == null) return fail("请先登录");
		List<Report> mine = reports.stream().filter(r -> r.user.equals(me.id)).collect(Collectors.toList());
		// Newest date first; equal dates put the higher seq, the later report, first.
		mine.sort((a, b) -> a.date.equals(b.date) ? b.seq - a.seq : b.date.compareTo(a.date));
		int limit = limit(q);
		List<Object> out = new ArrayList<>();
		for (Report r : slice(mine, (long) (Math.max(1, num(q, "page", 1)) - 1) * limit, limit)) {
			List<Object> urls = new ArrayList<>();
			for (String p : r.pics) urls.add(obj("url", picUrl(q, p)));
			out.add(obj("name", r.name, "report_date", DT.format(r.date), "url_attach", urls));
		}
		return ok("response", out);
	}

	private Map<String, Object> appver(Req q) {
		String asked = q.str("version");
		if (asked.isEmpty()) return fail("缺少版本号");
		// Fails when the seeded version is not newer than the one asked. Seed "2.10" against asked
		// "2.9" compares 10 with 9 and offers the update.
		if (compareVersions(version, asked) <= 0) return fail("已是最新版本");
		return ok("version", version, "memo", versionMemo, "download_url", q.base + downloadUrl); // a path on this host
	}

	// ------------------------------------------------------------------ helpers on state

	private User sessionUser(Req q) {
		for (String sid : q.sessionIds) {
			String uid = sessions.get(sid);
			// A session whose user id is not among the users is skipped.
			if (uid != null && users.containsKey(uid)) return users.get(uid);
		}
		return null;
	}

	/** The user named by the parameter, or the session user when the parameter is missing. */
	private User userOf(Req q, String key) {
		String id = q.str(key);
		return id.isEmpty() ? sessionUser(q) : users.get(id);
	}

	private List<Sport> finished(String uid) {
		List<Sport> out = new ArrayList<>();
		// Returns a new list in insertion order, so callers may reorder it.
		for (Sport s : sports) if (s.user.equals(uid) && s.end != null) out.add(s);
		return out;
	}

	private Sport latest(String uid) {
		Sport last = null;
		// !isBefore lets the later-listed sport win ties on end time.
		for (Sport s : finished(uid)) if (last == null || !s.end.isBefore(last.end)) last = s;
		return last;
	}

	private Map<String, BigDecimal> totals() {
		// Every user starts at zero, so totals.get never returns null for a user id; open sports
		// add nothing.
		Map<String, BigDecimal> t = new HashMap<>();
		for (String id : users.keySet()) t.put(id, BigDecimal.ZERO);
		for (Sport s : sports) if (s.end != null) t.merge(s.user, s.km, BigDecimal::add);
		return t;
	}

	/** All user ids by total distance, descending; ties by userid. */
	private List<String> order(Map<String, BigDecimal> totals) {
		List<String> ids = new ArrayList<>(users.keySet());
		// Example: totals A=5, B=5, C=7 give C, A, B.
		ids.sort(Comparator.comparing((String id) -> totals.get(id)).reversed().thenComparing(Comparator.naturalOrder()));
		return ids;
	}

	/** {last city passed, next city} on the virtual route; at the end both are the last city. */
	private String[] position(BigDecimal total) {
		if (cities.isEmpty()) return new String[] {"", ""};
		int i = 0;
		while (i + 1 < cities.size() && cityKm.get(i + 1).compareTo(total) <= 0) i++;
		return new String[] {cities.get(i), cities.get(Math.min(i + 1, cities.size() - 1))};
	}

	private String kindName(String id) {
		for (String[] k : kinds) if (k[0].equals(id)) return k[1];
		return null;
	}

	private Slot slot(String id) {
		for (Slot s : slots) if (s.id.equals(id)) return s;
		return null;
	}

	private static Part file(Req q, String name) {
		for (Part p : q.files) if (name.equals(p.name) && p.data.length > 0) return p;
		return null;
	}

	/** Keeps an uploaded picture; returns its name under /TyjPhone/pic/. */
	private String store(Part p) {
		String ext = "jpg", fn = p.filename == null ? "" : p.filename;
		int dot = fn.lastIndexOf('.');
		// The extension is taken from the filename when it is 1 to 5 letters or digits,
		// lowercased, so "Head.PNG" gives "p7.png" for seq 7; otherwise "jpg".
		if (dot >= 0 && fn.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) ext = fn.substring(dot + 1).toLowerCase(Locale.ROOT);
		String name = "p" + (++seq) + "." + ext;
		String type = p.type != null && p.type.toLowerCase(Locale.ROOT).startsWith("image/") ? p.type : URLConnection.guessContentTypeFromName(name);
		pics.put(name, new Resp(200, type == null ? "application/octet-stream" : type, p.data));
		return name;
	}

	private static String picUrl(Req q, String name) {
		return name == null ? "" : q.base + PIC_PATH + name;
	}

	// ------------------------------------------------------------------ small utilities

	private static String km(BigDecimal v) {
		// 12.50 gives "12.5" and 100.00 gives "100" (toPlainString avoids "1E+2"); any zero gives
		// "0".
		BigDecimal r = v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return r.signum() == 0 ? "0" : r.toPlainString();
	}

	private static String sexWord(String v) {
		return v.equals("1") ? "男" : v.equals("0") ? "女" : "";
	}

	private static String age(String birthday) {
		LocalDate b = day(birthday);
		// An empty or invalid birthday gives "0", and a future one is clamped to 0.
		return b == null ? "0" : String.valueOf(Math.max(0, Period.between(b, LocalDate.now()).getYears()));
	}

	private static LocalDate day(String s) {
		try { return LocalDate.parse(s, DAY); } catch (DateTimeParseException e) { return null; }
	}

	private static LocalDateTime dateTime(String s) {
		try { return LocalDateTime.parse(s, DT); } catch (DateTimeParseException e) { return null; }
	}

	private static int num(Req q, String key, int dflt) {
		// A missing or non-numeric value gives the default.
		try { return Integer.parseInt(q.str(key)); } catch (NumberFormatException e) { return dflt; }
	}

	private static int limit(Req q) {
		int l = num(q, "limit", 10);
		// A limit of 0 or less becomes 10.
		return l > 0 ? l : 10;
	}

	private static <T> List<T> slice(List<T> list, long from, int limit) {
		if (from < 0 || from >= list.size()) return Collections.emptyList();
		// Returns a view of the list. With 25 items, from 20 and limit 10 it gives items 20 to 24;
		// from at or beyond the size gives an empty list.
		return list.subList((int) from, (int) Math.min(list.size(), from + limit));
	}

	/** Compares dotted version numbers ("2.10" > "2.9"); a non-numeric piece counts as its leading digits. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(i < x.length ? lead(x[i]) : 0, i < y.length ? lead(y[i]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	private static long lead(String s) {
		// At most 18 digits are read, so the value fits a long. "3b" gives 3 and "b3" gives 0; a
		// missing piece also counts as 0, so "1.0" equals "1".
		Matcher m = Pattern.compile("^\\s*(\\d{1,18})").matcher(s);
		return m.find() ? Long.parseLong(m.group(1)) : 0;
	}

	/**
	 * Takes keys and values alternately and expects an even count. LinkedHashMap keeps the given
	 * order in the JSON.
	 */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		// "result" is put first, so it leads every success object.
		Map<String, Object> m = obj("result", "1");
		m.putAll(obj(kv));
		return m;
	}

	private static Map<String, Object> fail(String message) {
		return obj("result", "0", "message", message);
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		// "&" is replaced first so the entities added afterwards are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** JSON of maps, collections, strings, numbers and booleans. */
	private static String toJson(Object o) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, o);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) o;
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : m.entrySet()) {
				if (!first) sb.append(',');
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			Collection<?> c = (Collection<?>) o;
			sb.append('[');
			boolean first = true;
			for (Object e : c) {
				if (!first) sb.append(',');
				first = false;
				writeJson(sb, e);
			}
			sb.append(']');
		} else {
			writeString(sb, o.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			int e = "\"\\\n\r\t\b\f".indexOf(c);
			if (e >= 0) sb.append('\\').append("\"\\nrtbf".charAt(e));
			else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		sb.append('"');
	}

	// ------------------------------------------------------------------ seed

	private static final Map<String, Integer> SEED_FIELDS = new HashMap<>();
	static {
		// Maps each record type to its field count including the type itself:
		// "notice|id|publisher|date|title|text" has 6.
		for (String t : new String[] {"kind:3", "notice:6", "slot:5", "air:3", "city:3", "co2:2", "tip:2", "version:4"})
			SEED_FIELDS.put(t.split(":")[0], Integer.valueOf(t.split(":")[1]));
	}

	private void loadSeed(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			// Removes a byte-order mark anywhere in the line; where prefixes every error with the
			// file and the 1-based line.
			String line = lines.get(n).replace("\uFEFF", "").trim(), where = file + ":" + (n + 1) + ": ";
			if (line.isEmpty() || line.startsWith("#")) continue;
			String type = line.split("\\|", 2)[0].trim();
			Integer want = SEED_FIELDS.get(type);
			if (want == null) throw new IOException(where + "unknown record type '" + type + "'");
			// Splitting with a limit lets the last field keep extra '|' chars, so notice text may
			// contain them. Fewer fields than wanted is an error.
			String[] f = line.split("\\|", want);
			if (f.length != want) throw new IOException(where + type + " needs " + want + " fields");
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			// Parse errors such as a bad date or number are rethrown as IOException carrying the
			// line position.
			try {
				if (type.equals("kind")) {
					kinds.add(new String[] {f[1], f[2]});
				} else if (type.equals("notice")) {
					// The notice id becomes part of a URL path, so only letters, digits, '_' and
					// '-' are allowed.
					if (!f[1].matches("[A-Za-z0-9_-]+")) throw new IllegalArgumentException("bad notice id " + f[1]);
					Notice x = new Notice();
					x.id = f[1];
					x.publisher = f[2];
					x.date = LocalDateTime.parse(f[3], DT);
					x.title = f[4];
					x.text = f[5];
					notices.add(x);
				} else if (type.equals("slot")) {
					Slot x = new Slot();
					x.id = f[1];
					// Parsing with the same patterns rejects malformed dates and times before the
					// formatted strings are kept.
					x.date = DAY.format(LocalDate.parse(f[2], DAY));
					x.time = HM.format(LocalTime.parse(f[3], HM));
					x.places = Integer.parseInt(f[4]);
					// 0 places is allowed and makes the slot always full.
					if (x.places < 0) throw new IllegalArgumentException("negative places");
					slots.add(x);
				} else if (type.equals("air")) {
					airQuality = f[1];
					airMemo = f[2];
				} else if (type.equals("city")) {
					BigDecimal k = new BigDecimal(f[2]);
					// Distances must not decrease, because position scans the list forward.
					if (!cityKm.isEmpty() && k.compareTo(cityKm.get(cityKm.size() - 1)) < 0)
						throw new IllegalArgumentException("city km must not decrease");
					cities.add(f[1]);
					cityKm.add(k);
				} else if (type.equals("co2")) {
					co2 = new BigDecimal(f[1]);
				} else if (type.equals("tip")) {
					tipTitle = f[1];
				} else {
					// Only "version" reaches this branch, since SEED_FIELDS holds no other type.
					// downloadUrl is later appended to base.
					version = f[1];
					versionMemo = f[2];
					downloadUrl = f[3];
				}
			} catch (RuntimeException e) {
				throw new IOException(where + e.getMessage(), e);
			}
		}
		// Zero-padded date and time strings sort chronologically, which slotList's output order
		// relies on.
		slots.sort(Comparator.comparing((Slot s) -> s.date).thenComparing(s -> s.time));
	}
}
