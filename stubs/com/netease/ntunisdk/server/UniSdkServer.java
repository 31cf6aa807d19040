// Replacement for the protocol and update server, which can't be had here. It listens on a
// loopback port and serves:
//   GET  /oapi/protocols/_latest?gameId=G   the latest protocol put for game G (404 when none), or once
//                                           the answer put as it is
//   GET  /texts/G/ID/VERSION                that protocol's full text
//   POST /oapi/protocols/_confirm           records the confirmation it gets (getConfirmations)
//   GET  /dex/NAME                          the file NAME of the dex folder, from the Range start
package com.netease.ntunisdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UniSdkServer implements HttpHandler {
	private final Map<String, String[]> latest = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String> texts = new ConcurrentHashMap<String, String>();
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final List<String> confirmations = new CopyOnWriteArrayList<String>();
	private final File dexFolder;
	private HttpServer server;

	public UniSdkServer(File dexFolder) {
		this.dexFolder = dexFolder;
	}

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		return getUrl();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Makes this protocol the latest for the game. */
	public void putProtocol(String gameId, int protocolId, int version, String text) {
		latest.put(gameId, new String[] { String.valueOf(protocolId), String.valueOf(version) });
		texts.put(gameId + "/" + protocolId + "/" + version, text);
	}

	/** Makes the latest answer for the game this body as it is, e.g. a malformed one. */
	public void putLatestAnswer(String gameId, String body) {
		answers.put(gameId, body);
	}

	public List<String> getConfirmations() {
		return confirmations;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/oapi/protocols/_latest")) {
				String query = exchange.getRequestURI().getRawQuery();
				String gameId = query == null ? "" : URLDecoder.decode(query.replaceFirst("^gameId=", ""), "UTF-8");
				if (answers.containsKey(gameId)) {
					send(exchange, 200, answers.remove(gameId));
					return;
				}
				String[] protocol = latest.get(gameId);
				if (protocol == null) {
					send(exchange, 404, "no protocol for " + gameId);
					return;
				}
				JSONObject answer = new JSONObject().put("Id", Integer.parseInt(protocol[1]))
						.put("VersionId", new JSONObject().put("Id", Integer.parseInt(protocol[0])))
						.put("FullTextUrl", getUrl() + "/texts/" + gameId + "/" + protocol[0] + "/" + protocol[1]);
				send(exchange, 200, answer.toString());
			} else if (path.startsWith("/texts/") && texts.containsKey(path.substring(7))) {
				send(exchange, 200, texts.get(path.substring(7)));
			} else if (path.equals("/oapi/protocols/_confirm") && "POST".equals(exchange.getRequestMethod())) {
				confirmations.add(new String(readAll(exchange.getRequestBody()), "UTF-8"));
				send(exchange, 200, "{\"code\":0}");
			} else if (path.startsWith("/dex/") && new File(dexFolder, path.substring(5)).isFile()) {
				sendFile(exchange, new File(dexFolder, path.substring(5)));
			} else {
				send(exchange, 404, "not found: " + path);
			}
		} catch (JSONException e) {
			send(exchange, 500, e.toString());
		}
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		int start = 0;
		if (range != null && range.startsWith("bytes=")) {
			start = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
		}
		if (start > 0) {
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + start + "-" + (data.length - 1) + "/" + data.length);
		}
		send(exchange, start > 0 ? 206 : 200, Arrays.copyOfRange(data, start, data.length));
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		send(exchange, code, body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = is.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
