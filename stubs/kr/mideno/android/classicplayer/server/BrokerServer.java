/*
 * Stand-in for the game's server (not reachable here): a small HTTP server on loopback answering
 * RequestThread's Broker services (InsertMusic, MusicInfo, DownloadMusic, Ranking, AdInfoForPlayer)
 * from what it has been sent, kept in memory. start() gives the base URL for the app's
 * "classicplayer.server" system property.
 */
package kr.mideno.android.classicplayer.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BrokerServer implements HttpHandler {
	// What AdInfoForPlayer answers; a null text is left out.
	public boolean adamEnable, caulyEnable, admobEnable;
	public String adamId, caulyId, admobId, noticeDate, noticeKor, noticeEng;
	// Not 0: every request gets this HTTP status and no body.
	public int errorStatus;
	// Rows on one MusicInfo page.
	public int pageSize = 10;

	private HttpServer server;
	private Map<String, Song> songs = new LinkedHashMap<String, Song>();

	private static class Song {
		String seq, title, artist, tempo, phone, ver, date;
		String[][] pages;
		Map<String, Integer> scores = new HashMap<String, Integer>();
	}

	// Listens on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:40123/".
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/Broker", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		if (errorStatus != 0) {
			ex.sendResponseHeaders(errorStatus, -1);
			ex.close();
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		String service = ex.getRequestURI().getQuery().replace("service_name=", "");
		StringBuilder sb = new StringBuilder("<respData>");
		if ("InsertMusic".equals(service)) {
			insertMusic(p, sb);
		} else if ("MusicInfo".equals(service)) {
			musicInfo(p, sb);
		} else if ("DownloadMusic".equals(service)) {
			downloadMusic(p, sb);
		} else if ("Ranking".equals(service)) {
			ranking(p, sb);
		} else if ("AdInfoForPlayer".equals(service)) {
			el(sb, "adamEnable", adamEnable);
			el(sb, "caulyEnable", caulyEnable);
			el(sb, "admobEnable", admobEnable);
			el(sb, "adamId", adamId);
			el(sb, "caulyId", caulyId);
			el(sb, "admobId", admobId);
			el(sb, "noticeDate", noticeDate);
			el(sb, "noticeKor", noticeKor);
			el(sb, "noticeEng", noticeEng);
		}
		byte[] body = sb.append("</respData>").toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private void insertMusic(Map<String, String> p, StringBuilder sb) {
		String seq = p.get("netMusicSeq");
		Song s = songs.get(seq);
		if (seq == null) {
			s = new Song();
			s.seq = String.valueOf(songs.size() + 1);
			s.phone = p.get("phoneNumber");
			s.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			songs.put(s.seq, s);
		} else if (s == null || !s.phone.equals(p.get("phoneNumber"))) {
			el(sb, "result", "error");
			el(sb, "message", "Only the phone that uploaded this song can update it.");
			return;
		}
		s.title = p.get("title");
		s.artist = p.get("artist");
		s.tempo = p.get("tempo");
		s.ver = p.get("androidVer");
		String[] pages = p.get("realMusicData").split(Pattern.quote(p.get("pageSeparator")));
		s.pages = new String[pages.length][];
		for (int i = 0; i < pages.length; i++) {
			s.pages[i] = pages[i].split(Pattern.quote(p.get("rowSeparator")), -1);
		}
		el(sb, "result", "ok");
		el(sb, "musicSeq", s.seq);
	}

	// type 0 searches titles, 1 artists; orderBy 0 lists the newest first, 1 by title.
	private void musicInfo(Map<String, String> p, StringBuilder sb) {
		String q = p.get("searchValue").toLowerCase();
		List<Song> found = new ArrayList<Song>();
		for (Song s : songs.values()) {
			if (("1".equals(p.get("type")) ? s.artist : s.title).toLowerCase().contains(q)) {
				found.add(0, s);
			}
		}
		if ("1".equals(p.get("orderBy"))) {
			Collections.sort(found, (a, b) -> a.title.compareTo(b.title));
		}
		int page = Integer.parseInt(p.get("page"));
		el(sb, "totalPage", (found.size() + pageSize - 1) / pageSize);
		el(sb, "nowPage", page);
		sb.append("<rows>");
		for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
			Song s = found.get(i);
			sb.append("<row>");
			el(sb, "music_seq", s.seq);
			el(sb, "title", "[ver" + s.ver + "] " + s.title);
			el(sb, "artist", s.artist);
			el(sb, "tempo", s.tempo);
			el(sb, "reg_date", s.date);
			sb.append("</row>");
		}
		sb.append("</rows>");
	}

	private void downloadMusic(Map<String, String> p, StringBuilder sb) {
		Song s = songs.get(p.get("musicSeq"));
		if (s == null) {
			el(sb, "totalPage", 0);
			return;
		}
		el(sb, "totalPage", s.pages.length);
		sb.append("<rows>");
		for (String[] page : s.pages) {
			sb.append("<row>");
			for (int i = 0; i < 6; i++) {
				el(sb, "line" + (i + 1), page[i]);
			}
			sb.append("</row>");
		}
		sb.append("</rows>");
		if (s.phone.equals(p.get("phoneNumber"))) {
			el(sb, "isCreater", "true");
		}
	}

	private void ranking(Map<String, String> p, StringBuilder sb) {
		Song s = songs.get(p.get("netMusicSeq"));
		if (s == null) {
			return;
		}
		String phone = p.get("phoneNumber");
		int score = Integer.parseInt(p.get("score"));
		if (!s.scores.containsKey(phone) || s.scores.get(phone) < score) {
			s.scores.put(phone, score);
		}
		List<String> phones = new ArrayList<String>(s.scores.keySet());
		Collections.sort(phones, (x, y) -> s.scores.get(y) - s.scores.get(x));
		sb.append("<rows>");
		for (String ph : phones) {
			sb.append("<row>");
			el(sb, "score", s.scores.get(ph));
			el(sb, "uploader_phone", ph);
			sb.append("</row>");
		}
		sb.append("</rows>");
		el(sb, "myScore", s.scores.get(phone));
		el(sb, "rank", phones.indexOf(phone) + 1);
	}

	private static void el(StringBuilder sb, String name, Object value) {
		if (value != null) {
			sb.append("<" + name + ">" + URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8) + "</" + name + ">");
		}
	}
}
