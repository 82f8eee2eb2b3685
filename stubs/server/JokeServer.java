// Stand-in for the app's backend (the joke and picture server that net.Links talks to): a plain-JDK
// HTTP server that computes its XML answers from the seed data beside this file (seed.txt, img/*.png)
// and keeps posted comments, votes, feedback and submitted jokes in memory until it stops.
// Run from the repository root: java stubs/server/JokeServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JokeServer {
	static final int PAGE_SIZE = 10;
	static final File DIR = new File("stubs/server");
	// type id -> {kind, name, intro}
	static final Map<Integer, String[]> types = new LinkedHashMap<Integer, String[]>();
	static final List<Item> jokes = new ArrayList<Item>(), pictures = new ArrayList<Item>();
	static final List<String[]> apps = new ArrayList<String[]>(), feedback = new ArrayList<String[]>();
	static String[] client;

	static class Item {
		int id, type, hits, zan, cai;
		boolean listed = true; // a joke submitted without consent to publish stays out of the lists
		String date, author, title, text;
		List<String[]> comments = new ArrayList<String[]>(); // {nick, text, date}, oldest first
	}

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(new File(DIR, "seed.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (f[0].equals("T"))
				types.put(Integer.valueOf(f[2]), new String[] { f[1], f[3], f[4] });
			else if (f[0].equals("J"))
				jokes.add(item(f[1], f[2], f[3], f[4], f[6], f[7], f[8], f[5]));
			else if (f[0].equals("P"))
				pictures.add(item(f[1], f[2], f[3], f[4], f[5], f[6], "", "0"));
			else if (f[0].equals("A"))
				apps.add(f);
			else if (f[0].equals("V"))
				client = f;
			else if (f[0].equals("C"))
				find(jokes, Integer.parseInt(f[1])).comments.add(new String[] { f[3], f[4], f[2] });
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (RuntimeException e) {
					send(ex, 400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
		System.out.println("JokeServer: " + jokes.size() + " jokes, " + pictures.size() + " pictures on http://127.0.0.1:" + port);
	}

	static Item item(String id, String type, String date, String hits, String author, String title, String text, String zan) {
		Item i = new Item();
		i.id = Integer.parseInt(id);
		i.type = Integer.parseInt(type);
		i.date = date;
		i.hits = Integer.parseInt(hits);
		i.zan = Integer.parseInt(zan);
		i.author = author;
		i.title = title;
		i.text = text;
		return i;
	}

	static Item find(List<Item> list, int id) {
		for (Item i : list)
			if (i.id == id)
				return i;
		return null;
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod()))
			q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		System.out.println(ex.getRequestMethod() + " " + path + " " + q);
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		StringBuilder sb = new StringBuilder();
		if (path.equals("/types")) {
			for (Map.Entry<Integer, String[]> t : types.entrySet())
				if (t.getValue()[0].equals(q.get("kind")))
					type(sb, t.getKey(), t.getValue()[1], t.getValue()[2], list(t.getValue()[0].equals("joke") ? jokes : pictures, t.getKey()));
		} else if (path.equals("/stats")) {
			type(sb, 0, "全部", "全部笑话", list(jokes, 0));
			for (Map.Entry<Integer, String[]> t : types.entrySet())
				if (t.getValue()[0].equals("joke"))
					type(sb, t.getKey(), t.getValue()[1], t.getValue()[2], list(jokes, t.getKey()));
			type(sb, -2, "热门", "最受欢迎的笑话", list(jokes, -2));
		} else if (path.equals("/jokes") || path.equals("/pictures")) {
			boolean pic = path.equals("/pictures");
			int type = Integer.parseInt(q.get("type")), page = Integer.parseInt(q.get("page"));
			List<Item> l = list(pic ? pictures : jokes, type);
			int n = l.size(), total = pages(n);
			if (page >= 1 && page <= total) {
				// Pages count up from the start of the list; each page is written in list order.
				for (Item i : l.subList((page - 1) * PAGE_SIZE, Math.min(n, page * PAGE_SIZE))) {
					sb.append("<display>");
					tag(sb, "id", i.id);
					tag(sb, "biaoti", i.title);
					tag(sb, "zuozhe", i.author);
					tag(sb, "riqi", i.date);
					tag(sb, "leibie", types.get(i.type)[1]);
					tag(sb, "leibieid", i.type);
					if (pic) {
						tag(sb, "tupiandizhi1", host + "/img/p" + i.id + ".png");
						tag(sb, "tupiandizhi2", host + "/img/p" + i.id + "_s.png");
					} else {
						tag(sb, "jianjie", i.text);
						tag(sb, "dangqianye", page);
						tag(sb, "zongyeshu", total);
						tag(sb, "dianjishu", i.hits);
						tag(sb, "zan", i.zan);
						tag(sb, "pinglunshu", i.comments.size());
					}
					sb.append("</display>");
				}
			}
		} else if (path.equals("/joke")) {
			Item i = find(jokes, Integer.parseInt(q.get("id")));
			if (i != null) {
				i.hits++; // serving the whole text counts a read, so the hot list follows reads
				sb.append("<display>");
				tag(sb, "biaoti", i.title);
				tag(sb, "zuozhe", i.author);
				tag(sb, "riqi", i.date);
				tag(sb, "leibie", types.get(i.type)[1]);
				tag(sb, "leibieid", i.type);
				tag(sb, "neirong", i.text);
				tag(sb, "jianjie", i.text);
				sb.append("</display>");
			}
		} else if (path.equals("/apps")) {
			for (String[] a : apps) {
				sb.append("<display>");
				tag(sb, "title", a[2]);
				tag(sb, "url", host + "/download/" + a[3]);
				tag(sb, "img", host + "/img/" + a[4]);
				tag(sb, "content", a[5]);
				tag(sb, "priority", a[1]);
				sb.append("</display>");
			}
		} else if (path.equals("/client")) {
			sb.append("<display>");
			tag(sb, "banben", client[1]);
			tag(sb, "xiazaidizhi", host + "/download/" + client[2]);
			sb.append("</display>");
		} else if (path.equals("/comments")) {
			Item i = find(jokes, Integer.parseInt(q.get("joke")));
			int page = Integer.parseInt(q.get("page"));
			List<String[]> c = i == null ? new ArrayList<String[]>() : i.comments;
			tag(sb, "zongyeshu", pages(c.size()));
			tag(sb, "dangqianye", page);
			// Page 1 holds the newest comments, newest first.
			for (int k = (page - 1) * PAGE_SIZE; page >= 1 && k < Math.min(c.size(), page * PAGE_SIZE); k++) {
				String[] m = c.get(c.size() - 1 - k);
				sb.append("<display>");
				tag(sb, "nicheng", m[0]);
				tag(sb, "neirong", m[1]);
				tag(sb, "riqi", m[2]);
				sb.append("</display>");
			}
		} else if (path.equals("/comment")) {
			Item i = find(jokes, Integer.parseInt(q.get("joke")));
			String content = q.get("content"), nick = q.get("nick");
			boolean ok = i != null && content != null && content.trim().length() > 0;
			if (ok)
				i.comments.add(new String[] { nick == null || nick.isEmpty() ? "匿名网友" : nick, content, now() });
			tag(sb, "result", ok ? 1 : 0);
			tag(sb, "pinglunshu", i == null ? 0 : i.comments.size());
		} else if (path.equals("/vote")) {
			Item i = find(jokes, Integer.parseInt(q.get("joke")));
			String v = q.get("vote");
			boolean ok = i != null && ("up".equals(v) || "unlike".equals(v) || "down".equals(v));
			if (ok && v.equals("up"))
				i.zan++;
			else if (ok && v.equals("unlike"))
				i.zan = Math.max(0, i.zan - 1);
			else if (ok)
				i.cai++;
			tag(sb, "result", ok ? 1 : 0);
			tag(sb, "zan", i == null ? 0 : i.zan);
			tag(sb, "cai", i == null ? 0 : i.cai);
		} else if (path.equals("/feedback")) {
			boolean ok = !(q.getOrDefault("title", "") + q.getOrDefault("content", "")).trim().isEmpty();
			if (ok)
				feedback.add(new String[] { q.get("contact"), q.get("title"), q.get("content"), now() });
			tag(sb, "result", ok ? 1 : 0);
		} else if (path.equals("/submit")) {
			String subject = q.get("subject"), nick = q.get("nick");
			int type = Integer.parseInt(q.get("type"));
			boolean ok = subject != null && subject.trim().length() > 0 && types.containsKey(type) && types.get(type)[0].equals("joke");
			if (ok) {
				String title = subject.trim().length() > 10 ? subject.trim().substring(0, 10) : subject.trim();
				Item i = item(String.valueOf(jokes.get(jokes.size() - 1).id + 1), String.valueOf(type), now(), "0",
						nick == null || nick.isEmpty() ? "匿名网友" : nick, title, subject.trim(), "0");
				i.listed = "1".equals(q.get("consent"));
				jokes.add(i);
			}
			tag(sb, "result", ok ? 1 : 0);
		} else if (path.startsWith("/img/") && path.matches("/img/[\\w.-]+") && new File(DIR, path).isFile()) {
			send(ex, 200, "image/png", Files.readAllBytes(new File(DIR, path).toPath()));
			return;
		} else if (path.startsWith("/download/")) {
			send(ex, 200, "application/vnd.android.package-archive", ("stand-in download " + path).getBytes(StandardCharsets.UTF_8));
			return;
		} else if (path.equals("/oauth/authorize")) {
			String token = q.get("oauth_token");
			ex.getResponseHeaders().set("Location", "android://VeldelinOAuthActivity/" + q.get("platform") + "?oauth_token=" + token
					+ "&oauth_verifier=" + String.format("%06d", Math.abs(String.valueOf(token).hashCode() % 1000000)));
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + sb + "</root>").getBytes(StandardCharsets.UTF_8));
	}

	// The listed items of a type: 0 = all, else one type, oldest first; -2 = hot: one page of the
	// most read, least read first.
	static List<Item> list(List<Item> all, int type) {
		List<Item> l = new ArrayList<Item>();
		for (Item i : all)
			if (i.listed && (type == 0 || type == -2 || i.type == type))
				l.add(i);
		if (type == -2) {
			Collections.sort(l, new Comparator<Item>() {
				public int compare(Item a, Item b) {
					return a.hits != b.hits ? a.hits - b.hits : a.id - b.id;
				}
			});
			l = l.subList(Math.max(0, l.size() - PAGE_SIZE), l.size());
		}
		return l;
	}

	static void type(StringBuilder sb, int id, String name, String intro, List<Item> items) {
		sb.append("<display>");
		tag(sb, "leibieid", id);
		tag(sb, "leibie", name);
		tag(sb, "jieshao", intro);
		tag(sb, "zongyeshu", pages(items.size()));
		tag(sb, "shuliang", items.size());
		sb.append("</display>");
	}

	static int pages(int n) {
		return (n + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static void tag(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>')
				.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0)
					m.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
