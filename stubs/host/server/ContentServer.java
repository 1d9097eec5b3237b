/*
 * Stand-in for the app's content server, the hosts mp3.example and service.example, which can't
 * be reached here. stubs/hosts points both names at this machine, where this server answers on
 * port 80. It serves a folder of .mp3 files and computes every answer from that folder: the list
 * check's update stamp, the song list, download URLs, the files, and the play counts it is sent.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer {
	private static final String FILES = "http://mp3.example/mp3/files/";

	private final File folder;
	private final HttpServer http;
	private final Map<String, Integer> playCounts = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();

	public ContentServer(File folder, int port) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/mp3/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** How many play reports the song with this idx got. */
	public int playCount(String idx) {
		return playCounts.getOrDefault(idx, 0);
	}

	/** How many requests reached this path, e.g. "/mp3/mp3_list.php". */
	public int requests(String path) {
		return requests.getOrDefault(path, 0);
	}

	/** The folder's .mp3 files by name; a song's idx is its place here, counted from 1. */
	private File[] songs() {
		File[] songs = folder.listFiles((dir, name) -> name.endsWith(".mp3"));
		if (songs == null)
			return new File[0];
		Arrays.sort(songs);
		return songs;
	}

	/** Changes whenever a song is added, removed, renamed or rewritten. */
	private String stamp(File[] songs) {
		long hash = 17;
		for (File song : songs)
			hash = hash * 31 + (song.getName() + song.length() + song.lastModified()).hashCode();
		return Long.toHexString(hash);
	}

	private static String url(File song) {
		return FILES + URLEncoder.encode(song.getName(), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private File song(String idx) {
		File[] songs = songs();
		try {
			int i = Integer.parseInt(idx);
			return i >= 1 && i <= songs.length ? songs[i - 1] : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.merge(path, 1, Integer::sum);
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}

		File[] songs = songs();
		StringBuilder text = new StringBuilder();
		byte[] body = null;
		switch (path) {
		case "/mp3/mp3_list_check.php":
			text.append(stamp(songs)).append('\t').append(songs.length);
			break;
		case "/mp3/mp3_list.php":
			for (int i = 0; i < songs.length; i++) {
				String name = songs[i].getName();
				text.append(i + 1).append('\t').append(url(songs[i])).append('\t')
						.append(name.substring(0, name.length() - 4)).append('\t')
						.append(songs[i].length()).append('\n');
			}
			break;
		case "/mp3/mp3_download_url.php":
			File song = song(query.get("idx"));
			if (song != null)
				text.append(url(song));
			break;
		case "/mp3/playcount.php":
			String idx = query.get("idx");
			text.append(song(idx) == null ? 0 : playCounts.merge(idx, 1, Integer::sum));
			break;
		default:
			File file = path.startsWith("/mp3/files/") ? new File(folder, path.substring(11)) : null;
			if (file != null && file.getParentFile().equals(folder) && file.isFile())
				body = Files.readAllBytes(file.toPath());
			break;
		}
		if (body == null && text.length() == 0 && !path.equals("/mp3/mp3_list.php")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		if (body == null)
			body = text.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
