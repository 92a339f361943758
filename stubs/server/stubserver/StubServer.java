/*
 * Serves the app's HTTP requests from in-memory records parsed out of seed.txt at construction.
 * handle parses the path, query and framed body into per-request fields and finds the caller by
 * session header or device headers. It then returns a picture, a redirect, a 404 or the XML of the
 * route mapped to that path, adding the version header and, when a caller is known, session and
 * location-city headers. Route handlers read those fields and change shared lists of blogs,
 * actions, messages, follows and favourites. Most actions on another user's blog add a system
 * message, and the message and bulletin lists mark each item they return as delivered, so it
 * reaches that user only once.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import txke.engine.HttpEngine;
import txke.resource.SResources;

/**
 * A stand-in for the app's server, which can't be had. It listens on loopback and answers every
 * path of SResources in the XML the app's parsers read. Its state lives in memory and is seeded at
 * each start from seed.txt beside this class: users, blogs and what users did with them (sign-ups,
 * questions, evaluations, comments, forwards, favourites, follows, private and system messages),
 * and the read-only catalogue (cities, hotels, specials, merchants, sales news, flights, bulletins,
 * ads, the event, software, group types, weather). A caller is known by the session id its sign-in
 * by device gave, else by its device headers; replies carry the session, the caller's location city
 * and X_newVersion as headers. Requests are served one at a time on the server's own thread, so the
 * handlers share the fields of the current request.
 */
public class StubServer {

	/** Sent as X_newVersion with every reply ("version;link;force=N"); "" offers no update. */
	public static volatile String newVersion = "";

	private static HttpServer server;

	/** Starts a freshly seeded server on 127.0.0.1 (port 0 takes any free port), stopping a running one. */
	public static synchronized String start(int port) throws IOException {
		stop();
		StubServer state = new StubServer();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", state::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static final int PAGE = 10;
	/** Origin and block size in degrees of the travellers' grid. */
	private static final double GRID_LAT = 20, GRID_LNG = 100, GRID = 0.02;
	/** News and system-message wording of the action codes 1 to 8. */
	private static final String[] VERB = {"", "报名了你的组团", "询问了你的组团", "评价了你的组团", "评论了你的漂博",
			"转发了你的优惠信息", "为你加了1人气", "向你丢了1个鸡蛋", "转发了你的漂博"};
	/** Fields a post of each blog type carries in its XML, beside text. */
	private static final String[][] POSTED = {{}, {"qq", "mobile", "destination", "maxnum", "overduetime", "groupType"},
			{"specialStar", "specialTitle", "specialId"}, {}, {"scene"}, {"age", "gender", "city", "education", "salary"}, {}};
	private static final Comparator<Map<String, String>> NEWEST = Comparator.comparingLong((Map<String, String> r) -> num(r.get("id"))).reversed();
	/** Seed and stored values that hold a ";"-separated list. */
	private static final Set<String> LISTS = Set.of("detail_pic", "rule", "images");
	private static final Pattern PIC = Pattern.compile("/pic/id_([^_/]+)_\\d+\\.jpg");
	private static volatile byte[] placeholder;

	private final Map<String, List<Map<String, String>>> seed = new HashMap<>();
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	private final List<Map<String, String>> blogs, acts, pms, msgs;
	private final List<String[]> follows = new ArrayList<>(), favs = new ArrayList<>();
	private final Set<String> delivered = new HashSet<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, byte[]> pics = new HashMap<>();
	private final Map<String, Supplier<String>> routes = new HashMap<>();
	private long nextId = 1000;

	// The request being served.
	private HttpExchange hx;
	private Map<String, String> q, me;
	private String postXml;
	private List<byte[]> postJpgs;

	private StubServer() throws IOException {
		InputStream found = StubServer.class.getResourceAsStream("seed.txt");
		long now = now();
		try (InputStream in = found != null ? found : new FileInputStream("stubs/server/stubserver/seed.txt")) {
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				String[] parts = line.trim().split("\\|");
				if (parts[0].isBlank() || parts[0].startsWith("#")) {
					continue;
				}
				Map<String, String> r = new LinkedHashMap<>();
				for (int i = 1; i < parts.length; i++) {
					int eq = parts[i].indexOf('=');
					r.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
				}
				// Times are given relative to the start: minutes ago, or days ahead.
				if (r.containsKey("ago")) r.put("time", String.valueOf(now - 60 * num(r.get("ago"))));
				if (r.containsKey("due")) r.put("overduetime", String.valueOf(endOfDay(num(r.get("due")))));
				if (r.containsKey("days")) r.put("due_time", String.valueOf(endOfDay(num(r.get("days")))));
				if (r.containsKey("id")) nextId = Math.max(nextId, num(r.get("id")) + 1);
				list(parts[0].trim()).add(r);
			}
		}
		for (Map<String, String> u : list("user")) {
			users.put(u.get("username"), withDefaults(u));
		}
		blogs = list("blog");
		acts = list("act");
		pms = list("pm");
		msgs = list("msg");
		for (Map<String, String> r : Stream.of(acts, pms, msgs).flatMap(List::stream).collect(Collectors.toList())) {
			if (!r.containsKey("id")) r.put("id", next());
		}
		for (Map<String, String> f : list("follow")) {
			if (!"*".equals(f.get("username"))) follows.add(new String[] {f.get("username"), f.get("fan")});
		}
		for (Map<String, String> f : list("fav")) {
			favs.add(new String[] {f.get("username"), f.get("blog")});
		}

		routes.put(SResources.LINK_KEuLoginFindUserUrl, this::login);
		routes.put("/3g20/user/get_userinfo.html", () -> userReply(users.get(q("user"))));
		routes.put(SResources.LINK_KEuSetMyInfo, this::setInfo);
		routes.put(SResources.LINK_UPLOADAVATAR, this::uploadAvatar);
		routes.put(SResources.LINK_GETUSERBASICINFO, this::basicInfo);
		routes.put(SResources.LINK_KEuSearchUser, () -> userList(users.values().stream()
				.filter(u -> s(u, "nickname").contains(q("username")) || s(u, "username").contains(q("username")))));
		routes.put(SResources.LINK_GETFELLOWBLOG, this::feed);
		routes.put(SResources.LINK_GETPIAOBLOGCOUNT, this::blogCount);
		routes.put(SResources.LINK_SUMBITBLOG, this::submit);
		routes.put(SResources.LINK_EDITPERSONUSER, this::editBefriend);
		routes.put(SResources.LINK_SEARCHBLOG, this::searchBlog);
		routes.put(SResources.LINK_GETOFFPRICE, () -> numbered(blogs(b -> type(b) == 3
				&& ("最新优惠".equals(q("mainType")) || s(b, "mainType").equals(q("mainType")))), PAGE));
		routes.put(SResources.LINK_SIGNUP, this::signup);
		routes.put(SResources.LINK_SIGNUPLIST, this::groupList);
		routes.put(SResources.LINK_CONSULT, this::consult);
		routes.put(SResources.LINK_ReplyCONSULT, this::answer);
		routes.put(SResources.LINK_GROUPRANK, () -> blogList(blogs(b -> type(b) == 1).stream()
				.sorted(Comparator.comparingLong((Map<String, String> b) -> count(b, "signup", null)).reversed())
				.collect(Collectors.toList()), -1));
		routes.put(SResources.LINK_SPECIALRANK, () -> specialList("", list("special").stream()
				.sorted(Comparator.comparingDouble((Map<String, String> p) -> -stars(p)[0]))));
		// A hotel's evaluations name it by title: the app's hotel form sends no id.
		routes.put(SResources.LINK_GETSPECIALCOMMENT, () -> {
			String hotel = list("hotel").stream().filter(h -> h.get("id").equals(q("product_id")))
					.map(h -> h.get("tag")).findFirst().orElse(null);
			return blogList(blogs(b -> type(b) == 2
					&& (s(b, "specialId").equals(q("product_id")) || s(b, "specialTitle").equals(hotel))), -1);
		});
		routes.put(SResources.LINK_SEARCHSPECIALCLASSIFY, this::classify);
		routes.put(SResources.LINK_REPLYPIAOBO, this::reply);
		routes.put(SResources.LINK_GETCOMMENT, () -> replies(acts(a -> "reply".equals(a.get("kind"))
				&& s(a, "blog").equals(q("topicId")))));
		routes.put(SResources.LINK_FORWARDPIAOBO, this::forward);
		routes.put(SResources.LINK_GETFORWARDLIST, () -> numbered(blogs(b -> s(b, "orig").equals(q("orignalId"))), 0));
		routes.put(SResources.LINK_ADDFAVOR, this::favor);
		routes.put(SResources.LINK_FINDFRIENDS, this::findFriends);
		routes.put(SResources.LINK_GETRANKFRIENDS, this::rankFriends);
		routes.put(SResources.LINK_FOLLOW, this::follow);
		routes.put(SResources.LINK_MYCENTER_ADDFOLLOW, this::follow);
		routes.put(SResources.LINK_GETCONFIG, () -> list("grouptype").stream()
				.map(t -> "<type text=\"" + esc(t.get("text")) + "\"/>").collect(Collectors.joining("", "<config>", "</config>")));
		routes.put(SResources.LINK_MYCENTER_NEWS, () -> actedOn(true));
		routes.put(SResources.LINK_MYCENTER_INVOLVED, () -> actedOn(false));
		routes.put(SResources.LINK_MYCENTER_CONCERN, () -> blogList(page(blogs(b -> followed(q("username"), b.get("username")))), -1));
		routes.put(SResources.LINK_MYCENTER_BLOG, () -> blogList(page(blogs(b -> s(b, "username").equals(q("username"))
				&& (q("type").isEmpty() || q("type").equals(b.get("type"))))), -1));
		routes.put(SResources.LINK_MYCENTER_COLLECTION, () -> blogList(page(blogs(b -> favs.stream()
				.anyMatch(f -> f[0].equals(q("username")) && f[1].equals(b.get("id"))))), -1));
		routes.put(SResources.LINK_PRIVATEMSGPOST, this::postMessage);
		routes.put(SResources.LINK_PRIVATEMSGLIST, this::privateMessages);
		routes.put(SResources.NET_MSGS, this::systemMessages);
		routes.put(SResources.LINK_DYNAMICMSG, () -> list("sale").stream().filter(r -> r.get("type").equals(q("type")))
				.map(r -> "<item>" + tags(r, "nickname", "sell_name", "sell_id", "time", "info", "link") + "</item>")
				.collect(Collectors.joining("", "<list>", "</list>")));
		routes.put(SResources.NET_HOTELRECO, () -> hotelList("推荐酒店", local("hotel", "location").stream()));
		routes.put(SResources.NET_HOTELTRADER, () -> merchants("hotel", "", q("hotel_id")));
		routes.put(SResources.NET_HOTELSEAR, () -> merchants("hotel", q("keyword"), ""));
		routes.put(SResources.NET_SPECIALRECO, () -> specialList("地方特产", local("special", "location").stream()));
		routes.put(SResources.NET_SPECIALTRADER, () -> merchants("special", "", q("product_id")));
		routes.put(SResources.NET_SPECIALSEAR, () -> merchants("special", q("keyword"), ""));
		routes.put("/3g20/taobao/guessulike.html", this::guessLike);
		routes.put("/" + SResources.NET_JMAD, this::ads);
		routes.put("/3g20/airline/lowPrice.html", this::lowPrice);
		routes.put("/3g20/airline/searchAirline2.html", this::searchFlights);
		routes.put(SResources.LINK_WEATHER, this::weather);
		// The newest bulletins not yet delivered to the caller, which now count as delivered.
		routes.put(SResources.LINK_BULLETIN, () -> list("bulletin").stream().sorted(NEWEST)
				.filter(r -> me != null && delivered.add(r.get("id") + ">" + me.get("username"))).limit(PAGE)
				.map(r -> "<item>" + tags(r, "id", "type", "title", "content", "imageId", "imagelink", "urltitle", "urllink")
						+ tag("created", r.get("time")) + "</item>")
				.collect(Collectors.joining("", "<list>", "</list>")));
		routes.put(SResources.LINK_ADVERTISE, this::ads);
		routes.put(SResources.LINK_HUODONG, this::huodong);
		routes.put("/3g20/piaonew/set_user_state.html", this::setUserState);
		routes.put("/3g20/huodong/feedback.html", this::feedback);
		routes.put("/3g20/huodong/getsoftware.html", () -> list("soft").stream()
				.map(r -> "<item>" + tags(r, "iconlink", "name", "version", "cost", "link", "des") + "</item>")
				.collect(Collectors.joining("", "<list>", "</list>")));
		routes.put(SResources.LINK_KEuTlrGetBlockUser, this::blockUsers);
		routes.put(SResources.LINK_KEuTlrGetBlockCount, this::blockCounts);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			// A path starting with "//" reads as an authority.
			String path = ((uri.getRawAuthority() == null ? "" : "/" + uri.getRawAuthority()) + uri.getRawPath()).replaceAll("/{2,}", "/");
			hx = ex;
			q = query(uri.getRawQuery());
			readBody(ex.getRequestBody().readAllBytes());
			me = sessions.containsKey(header(HttpEngine.HEADER_SID)) ? users.get(sessions.get(header(HttpEngine.HEADER_SID))) : byDevice();
			Matcher pic = PIC.matcher(path);
			Supplier<String> route = routes.get(path);
			if (pic.matches()) {
				send(200, "image/jpeg", pics.containsKey(pic.group(1)) ? pics.get(pic.group(1)) : placeholder());
			} else if ("/redirect".equals(path) && !q("url").isEmpty()) {
				ex.getResponseHeaders().set("Location", q("url"));
				send(302, null, new byte[0]);
			} else if (route == null) {
				send(404, null, new byte[0]);
			} else {
				String xml = route.get();
				Headers h = ex.getResponseHeaders();
				if (me != null) {
					Map<String, String> c = city(me);
					h.set(HttpEngine.HEADER_SID, s(me, "sid"));
					h.set(HttpEngine.HEADER_LOCATIONCITY, URLEncoder.encode(s(c, "name"), "UTF-8"));
					h.set(HttpEngine.HEADER_LOCATIONID, s(c, "id"));
					h.set(HttpEngine.HEADER_LOCATIONLAT, s(c, "lat"));
					h.set(HttpEngine.HEADER_LOCATIONLNG, s(c, "lng"));
				}
				h.set(HttpEngine.HEADER_NEWVERSION, newVersion == null ? "" : newVersion);
				send(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(500, null, new byte[0]);
		}
	}

	private void send(int status, String type, byte[] bytes) throws IOException {
		if (type != null) {
			hx.getResponseHeaders().set("Content-Type", type);
		}
		hx.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		hx.getResponseBody().write(bytes);
		hx.close();
	}

	private String header(String name) {
		String v = hx.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	private String device() {
		return header(HttpEngine.HEADER_IMEI) + "/" + header(HttpEngine.HEADER_IMSI);
	}

	private Map<String, String> byDevice() {
		return users.values().stream().filter(u -> device().equals(u.get("device"))).findFirst().orElse(null);
	}

	/** Splits on & and the first =, decoding %XX and + as UTF-8 and keeping anything else as it came. */
	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int eq = p.indexOf('=');
			m.putIfAbsent(decode(eq < 0 ? p : p.substring(0, eq)), eq < 0 ? "" : decode(p.substring(eq + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else if (c < 0x100) {
				out.write(c);
			} else {
				out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Reads the "XML"/"JPG" + %8d length framing; a body without it is taken as plain XML. */
	private void readBody(byte[] body) {
		postXml = null;
		postJpgs = new ArrayList<>();
		int p = 0;
		while (p + 11 <= body.length) {
			String kind = new String(body, p, 3, StandardCharsets.ISO_8859_1);
			int len = (int) num(new String(body, p + 3, 8, StandardCharsets.ISO_8859_1));
			if (!kind.equals("XML") && !kind.equals("JPG") || len <= 0) {
				break;
			}
			byte[] part = Arrays.copyOfRange(body, p + 11, Math.min(body.length, p + 11 + len));
			p += 11 + len;
			if (kind.equals("XML")) {
				postXml = new String(part, StandardCharsets.UTF_8);
			} else {
				postJpgs.add(part);
			}
		}
		if (p == 0) {
			postXml = new String(body, StandardCharsets.UTF_8);
		}
	}

	/** The text of the first tag element of the posted XML, taken as it stands; null when absent. */
	private String field(String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(postXml == null ? "" : postXml);
		return m.find() ? m.group(1) : null;
	}

	/** Stores the posted pictures and returns their ids. */
	private List<String> savePics() {
		List<String> ids = new ArrayList<>();
		for (byte[] jpg : postJpgs) {
			String id = next();
			pics.put(id, jpg);
			ids.add(id);
		}
		return ids;
	}

	/** Not synchronized on the class: stop() holds that lock while it waits for a request in flight. */
	private static byte[] placeholder() throws IOException {
		if (placeholder == null) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 256; i++) {
				img.setRGB(i % 16, i / 16, 0x6699cc + (i % 16) * 0x0a0a00);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			placeholder = out.toByteArray();
		}
		return placeholder;
	}

	// ---------------------------------------------------------------- small helpers

	private String q(String key) {
		return q.getOrDefault(key, "");
	}

	/** The user named by the username parameter, else the caller. */
	private Map<String, String> who() {
		return q("username").isEmpty() ? me : users.get(q("username"));
	}

	private List<Map<String, String>> list(String kind) {
		return seed.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private String next() {
		return String.valueOf(nextId++);
	}

	/** Blog ids run on from the seed's without gaps: the feed's refresh reads a gap in ids as blogs it missed. */
	private String nextBlogId() {
		return String.valueOf(blogs.stream().mapToLong(b -> num(b.get("id"))).max().orElse(0) + 1);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static long endOfDay(long days) {
		return LocalDate.now().plusDays(days).atTime(23, 59).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static long num(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String s(Map<String, String> r, String key) {
		String v = r == null ? null : r.get(key);
		return v == null ? "" : v;
	}

	/** A posted value, with the client's "null" for an unset field read as empty. */
	private static String clean(String v) {
		return v == null || v.equals("null") ? "" : v.trim();
	}

	private static int type(Map<String, String> b) {
		return (int) num(b.get("type"));
	}

	private static Map<String, String> rec(Object... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return r;
	}

	private static String esc(String v) {
		StringBuilder sb = new StringBuilder();
		for (char c : (v == null ? "" : v).toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: if (c >= ' ' || c == '\n' || c == '\r' || c == '\t') sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String unesc(String v) {
		return v == null ? null : v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	private static String tag(String name, Object value) {
		return "<" + name + ">" + esc(value == null ? "" : value.toString()) + "</" + name + ">";
	}

	/** The given keys of r as elements, leaving out those r lacks; a list value (";") repeats its element. */
	private static String tags(Map<String, String> r, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			if (r.get(k) != null) {
				for (String v : LISTS.contains(k) ? r.get(k).split(";") : new String[] {r.get(k)}) {
					sb.append(tag(k, v));
				}
			}
		}
		return sb.toString();
	}

	private static String result(int code, String info) {
		return "<result>" + tag("code", code) + tag("info", info) + "</result>";
	}

	private static String ok(String info) {
		return result(0, info);
	}

	private static String err(String info) {
		return result(1, info);
	}

	// ---------------------------------------------------------------- users

	private Map<String, String> withDefaults(Map<String, String> u) {
		Map<String, String> city = city(u);
		for (String[] d : new String[][] {{"nickname", u.get("username")}, {"gender", "保密"}, {"userType", "1"},
				{"online", "y"}, {"authorized", "0"}, {"level", "1"}, {"score", "0"}, {"credit", "0"},
				{"taobaocredit", "0"}, {"avatarId", "0"}, {"loc", city.get("id")}, {"home", city.get("id")},
				{"lat", city.get("lat")}, {"lng", city.get("lng")}, {"regdate", LocalDate.now().toString()}}) {
			u.putIfAbsent(d[0], d[1]);
		}
		return u;
	}

	/** The user's location city (set_user_state), by default the first city of the seed. */
	private Map<String, String> city(Map<String, String> u) {
		return list("city").stream().filter(c -> c.get("id").equals(s(u, "loc"))).findFirst().orElse(list("city").get(0));
	}

	private long piaoCount(String username, long since) {
		return blogs.stream().filter(b -> s(b, "username").equals(username) && num(b.get("time")) > since).count();
	}

	private long fans(String username) {
		return follows.stream().filter(f -> f[1].equals(username)).count();
	}

	private boolean followed(String from, String to) {
		return follows.stream().anyMatch(f -> f[0].equals(from) && f[1].equals(to));
	}

	/** Sign-in by device: finds the device's user, or creates one, and opens a session. */
	private String login() {
		me = byDevice();
		if (me == null) {
			String n = next();
			Map<String, String> c = list("city").get(0);
			// Placed near the first city's centre, a little apart from each other.
			me = withDefaults(rec("username", "tx" + n, "nickname", "旅友" + n, "device", device(),
					"lat", Math.round((dbl(c.get("lat")) + num(n) % 7 * 0.004 - 0.012) * 1e4) / 1e4,
					"lng", Math.round((dbl(c.get("lng")) + num(n) % 5 * 0.005 - 0.01) * 1e4) / 1e4));
			users.put(me.get("username"), me);
			for (Map<String, String> f : list("follow")) {
				if ("*".equals(f.get("username"))) follows.add(new String[] {me.get("username"), f.get("fan")});
			}
		}
		String sid = "S" + next() + Long.toHexString(System.nanoTime());
		me.put("sid", sid);
		sessions.put(sid, me.get("username"));
		return userReply(me);
	}

	/** The full profile, wrapped so that the user element is not at the start of the reply. */
	private String userReply(Map<String, String> u) {
		if (u == null) {
			return err("用户不存在");
		}
		long filled = Stream.of("nickname", "birthday", "city", "email", "mobile", "note")
				.filter(k -> !s(u, k).isEmpty()).count() + (s(u, "gender").equals("保密") ? 0 : 1) + (s(u, "avatarId").equals("0") ? 0 : 1);
		return "<result><user>" + tags(u, "username", "nickname", "mobile", "gender", "birthday", "city", "credit",
				"taobaocredit", "email", "note", "id", "score", "level", "avatarId", "regdate")
				+ tag("complete", filled * 100 / 8) + "</user></result>";
	}

	private String setInfo() {
		Map<String, String> u = field("username") == null ? me : users.get(unesc(field("username")));
		if (u == null) {
			return err("用户不存在");
		}
		for (String k : new String[] {"nickname", "gender", "city", "email", "mobile", "birthday", "note"}) {
			String v = unesc(field(k));
			if (v != null && !v.equals("null")) u.put(k, v.trim());
		}
		return userReply(u);
	}

	private String uploadAvatar() {
		List<String> ids = savePics();
		if (me == null || ids.isEmpty()) {
			return err("上传失败");
		}
		me.put("avatarId", ids.get(0));
		return userReply(me);
	}

	private String basicInfo() {
		Map<String, String> u = users.get(q("username"));
		if (u == null) {
			return err("用户不存在");
		}
		String name = u.get("username");
		return "<result><user>" + tags(u, "username", "nickname", "avatarId") + tag("star", u.get("level"))
				+ tags(u, "authorized") + tag("piaoCnt", piaoCount(name, 0)) + tag("newPiaoCnt", piaoCount(name, now() - 86400))
				+ tag("fanCnt", fans(name)) + tag("followCnt", follows.stream().filter(f -> f[0].equals(name)).count()) + tags(u, "note")
				+ tag("followed", me != null && followed(me.get("username"), name) ? 1 : 0) + "</user></result>";
	}

	/** A user as the map/list item, with the latest blog; type overrides userType (2 for the viewer on the map). */
	private String userItem(Map<String, String> u, String type) {
		String name = u.get("username");
		Map<String, String> latest = blogs(b -> name.equals(b.get("username"))).stream().findFirst().orElse(null);
		return "<item>" + tags(u, "username", "nickname", "avatarId", "gender", "level", "note") + tag("userType", type)
				+ tags(u, "stype", "online", "authorized") + tag("piaoCnt", piaoCount(name, 0))
				+ tag("fanCnt", fans(name)) + tag("newPiaoCnt", piaoCount(name, now() - 86400)) + tag("latitude", u.get("lat")) + tag("longitude", u.get("lng"))
				+ (latest == null ? "" : blog(latest, null, "piaoInfo", null)) + "</item>";
	}

	private String userList(Stream<Map<String, String>> us) {
		return us.map(u -> userItem(u, u.get("userType"))).collect(Collectors.joining("", "<list>", "</list>"));
	}

	private String follow() {
		String action = q("action"), type = q("type");
		Map<String, String> u = users.get(q("username")), f = users.get(q("fan"));
		if (action.equals("list")) {
			return userList(follows.stream().filter(e -> e[type.equals("fan") ? 1 : 0].equals(q("username")))
					.map(e -> users.get(e[type.equals("fan") ? 0 : 1])).filter(Objects::nonNull));
		}
		if (u == null || f == null) {
			return err("用户不存在");
		}
		if (action.equals("add")) {
			if (u == f) return err("不能关注自己");
			if (followed(q("username"), q("fan"))) return err("已经关注过了");
			follows.add(new String[] {q("username"), q("fan")});
			notice(q("fan"), s(u, "nickname") + "关注了你", "txke://usercenter/dynamic/" + q("username") + "/0");
			return ok("关注成功");
		}
		String[] edge = type.equals("fan") ? new String[] {q("fan"), q("username")} : new String[] {q("username"), q("fan")};
		return follows.removeIf(e -> Arrays.equals(e, edge)) ? ok("取消成功") : err("没有关注关系");
	}

	private String setUserState() {
		Map<String, String> u = who();
		Map<String, String> c = list("city").stream().filter(x -> x.get("id").equals(q("cityId"))).findFirst().orElse(null);
		if (u == null || q("type").equals("1") && c == null) {
			return err("设置失败");
		}
		u.put("loc", q("type").equals("1") ? q("cityId") : u.get("home"));
		u.put("lat", city(u).get("lat"));
		u.put("lng", city(u).get("lng"));
		return ok("设置成功");
	}

	// ---------------------------------------------------------------- blogs

	/** Blogs matching p, newest first. */
	private List<Map<String, String>> blogs(Predicate<Map<String, String>> p) {
		return blogs.stream().filter(p).sorted(NEWEST).collect(Collectors.toList());
	}

	private List<Map<String, String>> acts(Predicate<Map<String, String>> p) {
		return acts.stream().filter(p).sorted(NEWEST).collect(Collectors.toList());
	}

	private Map<String, String> blog(String id) {
		return blogs.stream().filter(b -> b.get("id").equals(id)).findFirst().orElse(null);
	}

	/** Acts of a kind on blog b, of the given reply type when rtype is not null. */
	private long count(Map<String, String> b, String kind, String rtype) {
		return acts.stream().filter(a -> kind.equals(a.get("kind")) && s(a, "blog").equals(b.get("id"))
				&& (rtype == null || rtype.equals(s(a, "rtype")))).count();
	}

	/**
	 * The newest page (PAGE items) of a newest-first list: newer than maxId, older than minId, or
	 * between the two when both are given (the client filling a gap).
	 */
	private List<Map<String, String>> page(List<Map<String, String>> src) {
		long max = num(q("maxId")), min = num(q("minId"));
		long lo = max > 0 && min > 0 ? min : max, hi = max > 0 && min > 0 ? max : min > 0 ? min : Long.MAX_VALUE;
		return src.stream().filter(b -> num(b.get("id")) > lo && num(b.get("id")) < hi).limit(PAGE).collect(Collectors.toList());
	}

	/**
	 * Page number "page" (1-based) of size items, or of the onePage parameter when size is 0. A next
	 * page asked with "lastid<id>" (the client's form, no "=") is the one after that item instead.
	 */
	private List<Map<String, String>> pageNo(List<Map<String, String>> all, long size) {
		long n = size > 0 ? size : num(q("onePage")) > 0 ? num(q("onePage")) : 5;
		long last = q.keySet().stream().filter(k -> k.startsWith("lastid")).mapToLong(k -> num(k.substring(6))).findFirst().orElse(0);
		return all.stream().filter(r -> last <= 0 || num(r.get("id")) < last)
				.skip(last > 0 ? 0 : Math.max(0, num(q("page")) - 1) * n).limit(n).collect(Collectors.toList());
	}

	private String numbered(List<Map<String, String>> src, long size) {
		return blogList(pageNo(src, size), src.size());
	}

	private String blogList(List<Map<String, String>> items, int total) {
		Map<String, String> viewer = me != null ? me : who();
		return items.stream().map(b -> blog(b, viewer, "item", null))
				.collect(Collectors.joining("", "<list total=\"" + (total < 0 ? items.size() : total) + "\">", "</list>"));
	}

	/**
	 * One blog as an item (or piaoInfo) element whose first attribute is its type. The attach is an
	 * action (news and involved lists); without one a forward carries its original.
	 */
	private String blog(Map<String, String> b, Map<String, String> viewer, String element, Map<String, String> act) {
		int t = type(b);
		String id = b.get("id");
		Map<String, String> author = users.getOrDefault(b.get("username"), rec("username", b.get("username"), "avatarId", "0"));
		StringBuilder sb = new StringBuilder("<" + element + " type=\"" + t + "\">");
		sb.append(tag("id", id)).append(tags(author, "username", "nickname", "avatarId", "authorized", "taobaocredit", "userType"))
				.append(tag("piaoCnt", piaoCount(b.get("username"), 0)))
				.append(tag("fanCnt", fans(b.get("username"))))
				.append(tag("pubtime", b.get("time"))).append(tags(b, "title", "text"))
				.append(t == 5 ? "" : tags(b, "imageId")).append(tags(b, "link", "terminal", "location")).append(tags(b, POSTED[t]));
		if (t == 1) {
			sb.append(tag("inGroup", member(b, viewer) ? 1 : 0)).append(tag("groupId", id)).append(tag("groupid", id))
					.append(tag("enrollnum", count(b, "signup", null))).append(tag("commentCnt", count(b, "eval", null)))
					.append(tag("consultCnt", count(b, "consult", null)));
		} else if (t == 2 || t == 4) {
			sb.append(tag("evaluatenum", count(b, "reply", null)));
		} else if (t == 3 || t == 6) {
			sb.append(t == 3 ? tags(b, "mainType") : "").append(tag("evaluatenum", blogs.stream().filter(x -> id.equals(x.get("orig"))).count()));
		}
		if (t == 2 || t == 5) {
			sb.append(tag("goodnum", count(b, "reply", "1"))).append(tag("badnum", count(b, "reply", "2")));
		}
		if (t == 5) {
			sb.append(tags(author, "note")).append(tags(b, "ranknum")).append(tag("distance", viewer == null ? "" : distance(viewer, author)));
			for (String img : s(b, "images").split(";")) {
				if (!img.isEmpty()) sb.append(tag("imageId", img));
			}
		}
		Map<String, String> orig = blog(s(b, "orig"));
		if (act != null) {
			Map<String, String> actor = users.getOrDefault(act.get("username"), rec());
			sb.append("<attach type=\"" + act.get("code") + "\">").append(tags(actor, "username", "nickname", "avatarId", "authorized"))
					.append(tags(act, "text")).append(tag("pubtime", act.get("time"))).append("</attach>");
		} else if (orig != null && element.equals("item")) {
			Map<String, String> oa = users.getOrDefault(orig.get("username"), rec());
			sb.append("<forward type=\"" + orig.get("type") + "\">").append(tag("id", orig.get("id")))
					.append(tags(oa, "username", "nickname", "avatarId", "authorized")).append(tags(orig, "text", "imageId", "link"))
					.append(tag("pubtime", orig.get("time"))).append("</forward>");
		}
		return sb.append("</" + element + ">").toString();
	}

	/** Metres between two users' positions. */
	private static String distance(Map<String, String> a, Map<String, String> b) {
		double la1 = Math.toRadians(dbl(a.get("lat"))), la2 = Math.toRadians(dbl(b.get("lat")));
		double dLng = Math.toRadians(dbl(b.get("lng")) - dbl(a.get("lng")));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
		return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
	}

	private String feed() {
		String u = q("username");
		return blogList(page(blogs(b -> !q("type").isEmpty() ? q("type").equals(b.get("type"))
				: u.isEmpty() || u.equals(b.get("username")) || followed(u, b.get("username")))), -1);
	}

	private String blogCount() {
		long since = now() - 86400;
		return "<result><newBlogCnt>" + Stream.of("1", "2", "3", "4", "5", "6")
				.map(t -> String.valueOf(blogs.stream().filter(b -> t.equals(b.get("type")) && num(b.get("time")) > since).count()))
				.collect(Collectors.joining(",")) + "</newBlogCnt></result>";
	}

	private Map<String, String> befriendOf(Map<String, String> u) {
		return blogs(b -> type(b) == 5 && s(u, "username").equals(b.get("username"))).stream().findFirst().orElse(null);
	}

	/** Publishes a blog; a second befriending post replaces the user's profile in place. */
	private String submit() {
		Map<String, String> u = who();
		int t = (int) num(q("type"));
		String text = clean(field("text"));
		if (u == null || t < 1 || t > 6) {
			return err("发表失败");
		}
		if (text.isEmpty()) {
			return err("请输入内容");
		}
		Map<String, String> b = t == 5 ? befriendOf(u) : null;
		if (b == null) {
			b = rec("id", nextBlogId(), "type", t, "username", u.get("username"), "time", now(), "terminal", "Android",
					"location", city(u).get("name"));
			blogs.add(b);
		}
		b.put("text", text);
		for (String k : POSTED[t]) {
			b.put(k, clean(field(k)));
		}
		if (t == 2 && b.get("specialId").isEmpty()) {
			String title = b.get("specialTitle");
			b.put("specialId", list("special").stream().filter(p -> p.get("tag").equals(title)).map(p -> p.get("id")).findFirst().orElse(""));
		}
		if (t == 3) {
			b.put("mainType", clean(field("mainType")));
		}
		if (t == 5) {
			if (b.get("city").isEmpty()) b.put("city", city(u).get("name"));
			if (b.get("gender").isEmpty()) b.put("gender", s(u, "gender"));
		}
		List<String> ids = savePics();
		if (!ids.isEmpty()) {
			b.put(t == 5 ? "images" : "imageId", String.join(";", ids));
		}
		return ok("发表成功");
	}

	/** Edits the befriending profile: keeps the pictures listed in imageStr and adds the posted ones. */
	private String editBefriend() {
		Map<String, String> b = befriendOf(who());
		if (b == null) {
			return err("还没有交友资料");
		}
		for (String k : new String[] {"text", "age", "gender", "education", "salary"}) {
			if (field(k) != null) b.put(k, clean(field(k)));
		}
		List<String> keep = Arrays.asList(clean(field("imageStr")).split("\\|"));
		List<String> images = Stream.of(s(b, "images").split(";")).filter(keep::contains).collect(Collectors.toList());
		images.addAll(savePics());
		b.put("images", String.join(";", images));
		return ok("修改成功");
	}

	private String searchBlog() {
		String k = q("keyword");
		return blogList(page(blogs(b -> (q("type").isEmpty() || q("type").equals(b.get("type")))
				&& (Stream.of("text", "title", "destination", "specialTitle", "scene").anyMatch(f -> s(b, f).contains(k))
						|| s(users.get(b.get("username")), "nickname").contains(k)))), -1);
	}

	/** Records what a user did to a blog; an action (code 1 to 8) on someone else's blog notifies its author. */
	private Map<String, String> act(String kind, Map<String, String> b, Map<String, String> u, String text, int code) {
		Map<String, String> a = rec("id", next(), "kind", kind, "blog", b.get("id"), "username", u.get("username"),
				"text", text, "time", now(), "code", code, "location", city(u).get("name"));
		acts.add(a);
		if (code > 0 && !u.get("username").equals(b.get("username"))) {
			notice(b.get("username"), s(u, "nickname") + VERB[code], "txke://usercenter/dynamic/" + b.get("id") + "/" + a.get("id"));
		}
		return a;
	}

	private String signup() {
		Map<String, String> u = who(), g = blog(clean(field("groupId")));
		if (u == null || g == null || type(g) != 1) {
			return err("组团不存在");
		}
		if (num(g.get("overduetime")) < now()) {
			return err("报名已截止");
		}
		if (count(g, "signup", null) >= num(g.get("maxnum"))) {
			return err("报名人数已满");
		}
		if (member(g, u)) {
			return err("已经报名了");
		}
		Map<String, String> a = act("signup", g, u, clean(field("content")), 1);
		String contact = field("qq") != null ? "qq" : "mobile";
		a.put(contact, clean(field(contact)));
		List<String> ids = savePics();
		if (!ids.isEmpty()) a.put("imageId", ids.get(0));
		return ok("报名成功");
	}

	/** Whether u organizes group g or signed up for it. */
	private boolean member(Map<String, String> g, Map<String, String> u) {
		return u != null && (u.get("username").equals(g.get("username")) || acts.stream().anyMatch(a -> "signup".equals(a.get("kind"))
				&& g.get("id").equals(a.get("blog")) && u.get("username").equals(a.get("username"))));
	}

	/** Sign-ups (type 1), questions with their answers (2) or evaluations (3) of a group. */
	private String groupList() {
		String kind = new String[] {"", "signup", "consult", "eval"}[(int) Math.max(0, Math.min(3, num(q("type"))))];
		List<Map<String, String>> all = acts(a -> kind.equals(a.get("kind")) && s(a, "blog").equals(q("groupid")));
		return pageNo(all, 0).stream().map(a -> {
			Map<String, String> u = users.getOrDefault(a.get("username"), rec());
			StringBuilder sb = new StringBuilder("<item type=\"0\">").append(tags(a, "id"))
					.append(tags(u, "username", "nickname", "avatarId", "authorized", "userType"))
					.append(tag("piaoCnt", piaoCount(a.get("username"), 0))).append(tag("fanCnt", fans(a.get("username"))))
					.append(tag("pubtime", a.get("time"))).append(tags(a, "text", "imageId"));
			if (kind.equals("signup")) {
				sb.append(tags(a, "qq", "mobile"));
			} else {
				sb.append(tag("specific", a.get("location"))).append(tags(a, "star"));
			}
			if (kind.equals("consult")) {
				sb.append(tag("terminal", "Android"));
				for (Map<String, String> ans : acts(x -> "answer".equals(x.get("kind")) && a.get("id").equals(x.get("parent")))) {
					sb.append("<attach type=\"0\">").append(tags(users.getOrDefault(ans.get("username"), rec()), "username", "nickname", "avatarId"))
							.append(tags(ans, "text")).append(tag("pubtime", ans.get("time"))).append("</attach>");
				}
			}
			return sb.append("</item>").toString();
		}).collect(Collectors.joining("", "<list total=\"" + all.size() + "\">", "</list>"));
	}

	/** type 1 evaluates a group the user belongs to, type 2 asks it a question. */
	private String consult() {
		Map<String, String> u = who(), g = blog(q("groupId"));
		boolean eval = q("type").equals("1");
		if (u == null || g == null || type(g) != 1) {
			return err("组团不存在");
		}
		if (q("content").isEmpty() || eval && (num(q("star")) < 1 || num(q("star")) > 5)) {
			return err("请输入内容");
		}
		if (eval && !member(g, u)) {
			return err("报名后才能评价");
		}
		Map<String, String> a = act(eval ? "eval" : "consult", g, u, q("content"), eval ? 3 : 2);
		if (eval) a.put("star", q("star"));
		return ok("发表成功");
	}

	private String answer() {
		Map<String, String> u = who();
		Map<String, String> c = acts.stream().filter(a -> "consult".equals(a.get("kind")) && a.get("id").equals(q("conId")))
				.findFirst().orElse(null);
		if (u == null || c == null || q("content").isEmpty()) {
			return err("回复失败");
		}
		act("answer", blog(c.get("blog")), u, q("content"), 0).put("parent", c.get("id"));
		return ok("回复成功");
	}

	/** A comment (no type), +1 popularity (type 1) or an egg (type 2). */
	private String reply() {
		Map<String, String> u = who(), b = blog(q("topicId"));
		String rtype = q("type").equals("1") || q("type").equals("2") ? q("type") : "0";
		if (u == null || b == null) {
			return err("漂博不存在");
		}
		if (rtype.equals("0") && q("content").isEmpty()) {
			return err("请输入内容");
		}
		act("reply", b, u, q("content"), rtype.equals("0") ? 4 : 5 + (int) num(rtype)).put("rtype", rtype);
		return ok("发表成功");
	}

	private String replies(List<Map<String, String>> all) {
		return pageNo(all, 0).stream().map(a -> "<item type=\"" + a.get("rtype") + "\">" + tags(a, "id")
						+ tags(users.getOrDefault(a.get("username"), rec()), "username", "nickname", "avatarId", "authorized", "userType")
						+ tags(a, "text") + tag("pubtime", a.get("time")) + "</item>")
				.collect(Collectors.joining("", "<list total=\"" + all.size() + "\">", "</list>"));
	}

	/** A forward is a new blog of the original's type pointing at the first original. */
	private String forward() {
		Map<String, String> u = who(), b = blog(q("topicId"));
		Map<String, String> orig = b == null || s(b, "orig").isEmpty() ? b : blog(b.get("orig"));
		if (u == null || orig == null || type(orig) != 3 && type(orig) != 6) {
			return err("不能转发");
		}
		blogs.add(rec("id", nextBlogId(), "type", orig.get("type"), "username", u.get("username"), "time", now(), "text", q("content"),
				"orig", orig.get("id"), "mainType", s(orig, "mainType"), "terminal", "Android", "location", city(u).get("name")));
		act("forward", orig, u, q("content"), type(orig) == 3 ? 5 : 8);
		return ok("转发成功");
	}

	private String favor() {
		Map<String, String> b = blog(q("topicId"));
		if (me == null || b == null) {
			return err("收藏失败");
		}
		if (favs.stream().noneMatch(f -> f[0].equals(me.get("username")) && f[1].equals(b.get("id")))) {
			favs.add(new String[] {me.get("username"), b.get("id")});
		}
		return ok("收藏成功");
	}

	/** Befriending profiles by region, gender and age band (bands of the seed, 1-based), or sorted. */
	private String findFriends() {
		String region = q("location"), gender = q("gender");
		List<Map<String, String>> bands = list("band").stream().filter(r -> "age".equals(r.get("kind"))).collect(Collectors.toList());
		int band = (int) num(q("ageRang"));
		Map<String, String> viewer = me;
		List<Map<String, String>> found = blogs(b -> {
			if (type(b) != 5) return false;
			Map<String, String> author = users.get(b.get("username"));
			String city = s(b, "city").isEmpty() ? city(author).get("name") : b.get("city");
			boolean inRegion = region.isEmpty() || region.equals("不限") || (region.equals("同路人")
					? viewer == null || city(viewer).get("name").equals(city(author).get("name"))
					: city.contains(region) || region.contains(city));
			boolean age = band < 1 || band > bands.size()
					|| num(b.get("age")) >= num(bands.get(band - 1).get("lo")) && num(b.get("age")) <= num(bands.get(band - 1).get("hi"));
			return inRegion && age && (!gender.equals("男") && !gender.equals("女") || gender.equals(b.get("gender")));
		});
		String sort = q("sort");
		if (!sort.isEmpty()) {
			Comparator<Map<String, String>> by = sort.startsWith("popularity") ? Comparator.comparingLong(b -> count(b, "reply", "1"))
					: sort.startsWith("age") ? Comparator.comparingLong(b -> num(b.get("age"))) : Comparator.comparingLong(b -> num(b.get("id")));
			found.sort(sort.endsWith("desc") ? by.reversed() : by);
		}
		return numbered(found, PAGE);
	}

	/** Befriending profiles ordered by the +1 votes of the day, week, month or all time. */
	private String rankFriends() {
		long since = new long[] {0, now() - 86400, now() - 7 * 86400, now() - 30 * 86400, 0}[(int) Math.max(0, Math.min(4, num(q("dateranking"))))];
		List<Map<String, String>> ranked = new ArrayList<>();
		for (Map<String, String> b : blogs(b -> type(b) == 5)) {
			Map<String, String> r = new LinkedHashMap<>(b);
			r.put("ranknum", String.valueOf(acts.stream().filter(a -> "1".equals(a.get("rtype")) && b.get("id").equals(a.get("blog"))
					&& num(a.get("time")) > since).count()));
			ranked.add(r);
		}
		ranked.sort(Comparator.comparingLong((Map<String, String> r) -> num(r.get("ranknum"))).reversed());
		return blogList(ranked, -1);
	}

	/** News (true): my blogs with the latest action of another user. Involved (false): others' blogs with my latest action. */
	private String actedOn(boolean news) {
		String u = q("username");
		List<Map<String, String>> found = page(blogs(b -> news == u.equals(b.get("username")) && latestAct(b, u, news) != null));
		return found.stream().map(b -> blog(b, users.get(u), "item", latestAct(b, u, news)))
				.collect(Collectors.joining("", "<list total=\"" + found.size() + "\">", "</list>"));
	}

	/** The latest action (code 1 to 8) on b by someone other than u (others) or by u. */
	private Map<String, String> latestAct(Map<String, String> b, String u, boolean others) {
		return acts(a -> num(a.get("code")) > 0 && b.get("id").equals(a.get("blog")) && others != u.equals(a.get("username")))
				.stream().findFirst().orElse(null);
	}

	// ---------------------------------------------------------------- messages

	private void notice(String to, String content, String dest) {
		msgs.add(rec("id", next(), "to", to, "actionType", 1, "content", content, "dest", dest, "time", now()));
	}

	/** Messages to user (or to everyone, "*") not yet delivered to them, which now count as delivered. */
	private List<Map<String, String>> undelivered(List<Map<String, String>> all, String user) {
		return all.stream().filter(m -> (user.equals(m.get("to")) || "*".equals(m.get("to")) && !user.equals(m.get("from")))
				&& delivered.add(m.get("id") + ">" + user)).collect(Collectors.toList());
	}

	private String postMessage() {
		Map<String, String> from = users.get(q("from")), to = users.values().stream()
				.filter(u -> u.get("username").equals(q("to")) || u.get("nickname").equals(q("to"))).findFirst().orElse(null);
		if (from == null || to == null) {
			return err("收信人不存在");
		}
		if (q("content").isEmpty()) {
			return err("请输入私信内容");
		}
		Map<String, String> pm = rec("id", next(), "from", q("from"), "to", to.get("username"), "content", q("content"), "time", now());
		pms.add(pm);
		notice(to.get("username"), s(from, "nickname") + "给你发了私信", "txke://privatemsg/" + q("from") + "/0/" + pm.get("id"));
		return ok("发送成功");
	}

	private String privateMessages() {
		return (who() == null ? Stream.<Map<String, String>>empty() : undelivered(pms, who().get("username")).stream()).map(m -> {
			Map<String, String> f = users.getOrDefault(m.get("from"), rec("username", m.get("from"), "nickname", m.get("from")));
			return "<item>" + tags(m, "id") + tag("created", m.get("time")) + tags(m, "content")
					+ tags(f, "username", "nickname", "avatarId", "authorized", "gender") + tag("lat", f.get("lat"))
					+ tag("lon", f.get("lng")) + "</item>";
		}).collect(Collectors.joining("", "<list>", "</list>"));
	}

	private String systemMessages() {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		return (me == null ? Stream.<Map<String, String>>empty() : undelivered(msgs, me.get("username")).stream())
				.map(m -> "<item>" + tags(m, "id", "actionType")
						+ tag("created", f.format(LocalDateTime.ofInstant(Instant.ofEpochSecond(num(m.get("time"))), ZoneId.systemDefault())))
						+ tags(m, "content", "dest") + "</item>")
				.collect(Collectors.joining("", "<list>", "</list>"));
	}

	// ---------------------------------------------------------------- catalogue

	/** Catalogue records in the caller's city, or all of them when none is. */
	private List<Map<String, String>> local(String kind, String cityKey) {
		String here = city(who()).get("name");
		List<Map<String, String>> found = list(kind).stream().filter(r -> here.equals(r.get(cityKey))).collect(Collectors.toList());
		return found.isEmpty() ? list(kind) : found;
	}

	private static String catalogue(String title, Stream<String> items) {
		return items.collect(Collectors.joining("", "<list title=\"" + esc(title) + "\" subtitle=\"\" page=\"1\" totalpage=\"1\">", "</list>"));
	}

	private String hotelList(String title, Stream<Map<String, String>> hotels) {
		return catalogue(title, hotels.map(h -> "<item>" + tags(h, "id", "tag", "intro", "low_price", "high_price", "recInfo",
				"good_num", "ordinary_num", "bad_num", "traffic", "address", "pic", "type_pic", "detail_pic", "location") + "</item>"));
	}

	/** star, good, ordinary and bad of a special: the seed's counts plus its evaluations' stars. */
	private double[] stars(Map<String, String> p) {
		List<Long> evals = blogs.stream().filter(b -> type(b) == 2 && p.get("id").equals(b.get("specialId")))
				.map(b -> num(b.get("specialStar"))).collect(Collectors.toList());
		double star = evals.isEmpty() ? num(p.get("star")) : evals.stream().mapToLong(Long::longValue).average().orElse(0);
		return new double[] {star, num(p.get("good_num")) + evals.stream().filter(x -> x >= 4).count(),
				num(p.get("ordinary_num")) + evals.stream().filter(x -> x == 3).count(),
				num(p.get("bad_num")) + evals.stream().filter(x -> x <= 2).count()};
	}

	private String specialList(String title, Stream<Map<String, String>> specials) {
		return catalogue(title, specials.map(p -> {
			double[] st = stars(p);
			return "<item>" + tags(p, "id", "tag", "intro", "low_price", "high_price", "shelf_life", "recInfo", "product_place")
					+ tag("good_num", (long) st[1]) + tag("ordinary_num", (long) st[2]) + tag("bad_num", (long) st[3])
					+ tags(p, "weight", "standard", "is_sugar") + tag("star", Math.round(st[0]))
					+ tags(p, "pic", "type_pic", "detail_pic", "location") + "</item>";
		}));
	}

	private String classify() {
		return list("special").stream().filter(p -> p.get("tag").contains(q("key")))
				.map(p -> "<item>" + tags(p, "id", "tag") + "</item>").collect(Collectors.joining("", "<list>", "</list>"));
	}

	private String guessLike() {
		boolean hotel = q("type").equals("2");
		List<Map<String, String>> all = list(hotel ? "hotel" : "special");
		String here = all.stream().filter(r -> r.get("id").equals(q("sell_id"))).map(r -> s(r, "location")).findFirst().orElse("");
		Stream<Map<String, String>> others = all.stream().filter(r -> !r.get("id").equals(q("sell_id")))
				.sorted(Comparator.comparing((Map<String, String> r) -> !here.equals(r.get("location")))).limit(6);
		return hotel ? hotelList("猜你喜欢", others) : specialList("猜你喜欢", others);
	}

	/**
	 * Merchants of a kind: those of one hotel or special (item), else those whose title has the
	 * keyword, in the city parameter and price band (bands of the seed, 1-based), sorted, and three
	 * a page when a page is asked for.
	 */
	private String merchants(String kind, String keyword, String item) {
		String city = q("city");
		List<Map<String, String>> bands = list("band").stream().filter(r -> "price".equals(r.get("kind"))).collect(Collectors.toList());
		int band = (int) num(q("price"));
		List<Map<String, String>> found = list("merchant").stream().filter(m -> kind.equals(m.get("kind"))
				&& (item.isEmpty() || item.equals(m.get("item"))) && s(m, "title").contains(keyword)
				&& (city.isEmpty() || city.contains(s(m, "city")) || s(m, "city").contains(city))
				&& (band < 1 || band > bands.size() || dbl(m.get("price")) >= num(bands.get(band - 1).get("lo"))
						&& dbl(m.get("price")) < num(bands.get(band - 1).get("hi"))))
				.collect(Collectors.toList());
		String sort = q("sort");
		if (!sort.isEmpty()) {
			Comparator<Map<String, String>> by = Comparator.comparingDouble(m -> dbl(m.get(
					sort.startsWith("price") ? "price" : sort.startsWith("volume") ? "volume" : "taobaocredit")));
			found.sort(sort.endsWith("asc") ? by : by.reversed());
		}
		int size = q("page").isEmpty() ? Math.max(1, found.size()) : 3;
		int pages = Math.max(1, (found.size() + size - 1) / size), page = (int) Math.max(1, num(q("page")));
		return found.stream().skip((long) (page - 1) * size).limit(size)
				.map(m -> "<item>" + tags(m, "title", "pic_link", "taobaolink", "price", "txkcredit", "taobaocredit", "type", "volume") + "</item>")
				.collect(Collectors.joining("", "<list title=\"\" subtitle=\"\" page=\"" + page + "\" totalpage=\"" + pages + "\">", "</list>"));
	}

	/** A flight's fare on a day: its prices take turns by date. */
	private static String price(Map<String, String> f, LocalDate day) {
		String[] p = f.get("prices").split(";");
		return p[(int) (day.toEpochDay() % p.length)];
	}

	/** Each route with its lowest fare on each of the next three days. */
	private String lowPrice() {
		Map<String, List<Map<String, String>>> routes = list("flight").stream()
				.collect(Collectors.groupingBy(f -> f.get("fromCity") + "|" + f.get("toCity"), LinkedHashMap::new, Collectors.toList()));
		return catalogue("特价机票", routes.values().stream().map(fs -> {
			StringBuilder sb = new StringBuilder("<item fromCity=\"" + esc(fs.get(0).get("fromCity")) + "\" toCity=\"" + esc(fs.get(0).get("toCity")) + "\">");
			for (int d = 1; d <= 3; d++) {
				LocalDate day = LocalDate.now().plusDays(d);
				sb.append("<flight>").append(tag("price", fs.stream().mapToLong(f -> num(price(f, day))).min().orElse(0)))
						.append(tag("date", day)).append("</flight>");
			}
			return sb.append("</item>").toString();
		}));
	}

	private String searchFlights() {
		LocalDate day;
		try {
			day = LocalDate.parse(q("startdate"));
		} catch (RuntimeException e) {
			day = LocalDate.now();
		}
		LocalDate date = day;
		List<Map<String, String>> found = list("flight").stream()
				.filter(f -> f.get("fromCity").equals(q("from")) && f.get("toCity").equals(q("to"))).collect(Collectors.toList());
		StringBuilder sb = new StringBuilder("<flightlist fromCity=\"" + esc(q("from")) + "\" toCity=\"" + esc(q("to")) + "\" date=\"" + date
				+ "\" price=\"" + found.stream().map(f -> price(f, date)).min(Comparator.comparingLong(StubServer::num)).orElse("") + "\">");
		for (Map<String, String> f : found) {
			Map<String, String> a = new LinkedHashMap<>(f);
			a.put("price", price(f, date));
			a.put("date", date.toString());
			a.put("tax", String.valueOf(num(f.get("airtax")) + num(f.get("fueltax"))));
			a.put("qj", f.get("basePrice"));
			a.put("zkj", a.get("price"));
			a.remove("prices");
			sb.append("<flight");
			a.forEach((k, v) -> sb.append(" ").append(k).append("=\"").append(esc(v)).append("\""));
			sb.append(">");
			for (Map<String, String> ag : list("agent")) {
				sb.append("<agent>").append(tags(ag, "name", "link", "phone"))
						.append(tag("price", num(a.get("price")) + num(ag.get("plus")))).append(tags(ag, "note")).append("</agent>");
			}
			sb.append("</flight>");
		}
		return sb.append("</flightlist>").toString();
	}

	/** Weather of the caller's city over four days, laid out as WeatherXmlParser reads it. */
	private String weather() {
		Map<String, String> c = city(me);
		List<Map<String, String>> days = list("weather").stream().filter(w -> c.get("name").equals(w.get("city"))).collect(Collectors.toList());
		if (days.isEmpty()) {
			days = list("weather").stream().filter(w -> list("weather").get(0).get("city").equals(w.get("city"))).collect(Collectors.toList());
		}
		Map<String, String> today = days.get(0);
		LocalDateTime now = LocalDateTime.now();
		String lsup = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		StringBuilder sb = new StringBuilder("<weather><loc id=\"" + esc(c.get("id")) + "\">" + tag("dnam", today.get("city"))
				+ tag("tm", now.format(DateTimeFormatter.ofPattern("HH:mm"))) + tag("zone", 8) + tag("sunr", "05:30") + tag("suns", "18:30")
				+ "</loc><cc>" + tag("lsup", lsup) + tag("tmp", (num(today.get("hi")) + num(today.get("low"))) / 2)
				+ tag("flik", (num(today.get("hi")) + num(today.get("low"))) / 2) + tag("t", today.get("dt")) + tag("icon", today.get("dicon"))
				+ tags(today, "wind", "hmid") + tag("bar", 1012) + tag("vis", 10) + tag("uv", 3) + "</cc><dayf>" + tag("lsup", lsup));
		for (int d = 0; d < days.size(); d++) {
			Map<String, String> w = days.get(d);
			LocalDate date = LocalDate.now().plusDays(d);
			sb.append("<day d=\"" + date.getDayOfMonth() + "\" t=\"星期" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1)
					+ "\" dt=\"" + date.getMonthValue() + "月" + date.getDayOfMonth() + "日\">" + tags(w, "hi", "low")
					+ tag("sunr", "05:30") + tag("suns", "18:30"));
			for (String p : new String[] {"d", "n"}) {
				sb.append("<part p=\"" + p + "\">" + tag("icon", w.get(p + "icon")) + tag("t", w.get(p + "t")) + tags(w, "wind", "hmid")
						+ tag("bt", w.get(p + "t")) + tag("ppcp", 10) + "</part>");
			}
			sb.append("</day>");
		}
		return sb.append("</dayf></weather>").toString();
	}

	private String ads() {
		return list("ad").stream().collect(Collectors.groupingBy(a -> a.get("pos"), LinkedHashMap::new, Collectors.toList()))
				.entrySet().stream().map(e -> e.getValue().stream().map(a -> "<ad>" + tags(a, "id", "img", "url", "content") + "</ad>")
						.collect(Collectors.joining("", "<item pos=\"" + esc(e.getKey()) + "\">", "</item>")))
				.collect(Collectors.joining("", "<adlist>", "</adlist>"));
	}

	private String huodong() {
		Map<String, String> h = list("huodong").get(0);
		return "<huodong>" + tags(h, "title", "subtitle", "content", "due_time", "rule") + "<select>"
				+ Stream.of(s(h, "select").split(";")).map(t -> tag("title", t)).collect(Collectors.joining()) + "</select><list>"
				+ list("award").stream().map(a -> "<item>" + tags(a, "title", "rate", "url") + "</item>").collect(Collectors.joining())
				+ "</list></huodong>";
	}

	private String feedback() {
		if (q("content").isEmpty()) {
			return err("请输入您的反馈意见");
		}
		list("feedback").add(rec("username", s(me, "username"), "content", q("content"), "mobile", q("mobile"), "time", now()));
		return ok("感谢您的反馈");
	}

	// ---------------------------------------------------------------- travellers' grid

	private static long[] block(Map<String, String> u) {
		return new long[] {(long) Math.floor((dbl(u.get("lng")) - GRID_LNG) / GRID),
				(long) Math.floor((dbl(u.get("lat")) - GRID_LAT) / GRID)};
	}

	/** The asked blocks ("x,y;x,y"), else those around the viewer. */
	private List<long[]> askedBlocks(Map<String, String> viewer) {
		List<long[]> asked = new ArrayList<>();
		for (String b : q("blocks").split(";")) {
			String[] xy = b.split(",");
			if (xy.length == 2) asked.add(new long[] {num(xy[0]), num(xy[1])});
		}
		if (asked.isEmpty() && viewer != null) {
			long[] c = block(viewer);
			for (long dx = -1; dx <= 1; dx++) {
				for (long dy = -1; dy <= 1; dy++) asked.add(new long[] {c[0] + dx, c[1] + dy});
			}
		}
		return asked;
	}

	private String center(String inner) {
		return "<center>" + tag("latitude", GRID_LAT) + tag("longitude", GRID_LNG) + tag("length", GRID) + tag("width", GRID) + inner + "</center>";
	}

	/** People per block; the viewer is type 2. The list pages hold the occupied blocks, nearest first, five a page. */
	private String blockUsers() {
		Map<String, String> viewer = who();
		long[] c = viewer == null ? new long[2] : block(viewer);
		Set<List<Long>> occupied = new LinkedHashSet<>();
		occupied.add(List.of(c[0], c[1]));
		users.values().stream().map(StubServer::block).map(b -> List.of(b[0], b[1]))
				.sorted(Comparator.comparingLong(b -> Math.max(Math.abs(b.get(0) - c[0]), Math.abs(b.get(1) - c[1]))))
				.forEach(occupied::add);
		List<List<Long>> order = new ArrayList<>(occupied);
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < order.size(); i += 5) {
			pages.append("<page>");
			order.subList(i, Math.min(order.size(), i + 5)).forEach(b -> pages.append("<block x=\"" + b.get(0) + "\" y=\"" + b.get(1) + "\"/>"));
			pages.append("</page>");
		}
		StringBuilder sb = new StringBuilder("<result>" + center(tag("total", users.size())
				+ tag("online", users.values().stream().filter(u -> "y".equals(u.get("online"))).count()) + pages) + "<sameway>");
		for (long[] b : askedBlocks(viewer)) {
			sb.append("<block x=\"" + b[0] + "\" y=\"" + b[1] + "\">");
			users.values().stream().filter(u -> Arrays.equals(block(u), b))
					.forEach(u -> sb.append(userItem(u, u == viewer ? "2" : u.get("userType"))));
			sb.append("</block>");
		}
		return sb.append("</sameway></result>").toString();
	}

	/** Head counts of the asked blocks, else of every occupied block. */
	private String blockCounts() {
		Map<List<Long>, Long> counts = users.values().stream().map(StubServer::block)
				.collect(Collectors.groupingBy(b -> List.of(b[0], b[1]), LinkedHashMap::new, Collectors.counting()));
		Collection<List<Long>> asked = q("blocks").isEmpty() ? counts.keySet()
				: askedBlocks(null).stream().map(b -> List.of(b[0], b[1])).collect(Collectors.toList());
		return asked.stream().map(b -> "<item>" + tag("x", b.get(0)) + tag("y", b.get(1)) + tag("count", counts.getOrDefault(b, 0L)) + "</item>")
				.collect(Collectors.joining("", "<result>" + center(""), "</result>"));
	}
}
