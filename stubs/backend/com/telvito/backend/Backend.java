/*
 * Stand-in for the app's own backend, which can't be had: a small in-process HTTP server on a free
 * loopback port, reached by the app unchanged through the JVM's http.proxyHost/http.proxyPort. It
 * serves the points ledger, the cloud variables (from cloudvar.json beside this file), the log
 * uploads (kept in memory) and the WeChat pay parameters (billing: always unpaid). The Sina Weibo
 * stand-in's API is pointed here too, its requests kept as log uploads, so nothing leaves this
 * machine. Used by the start command and the tests; not packed into the app.
 */
package com.telvito.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weibo.net.Weibo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	/** Each log upload as "path?query body", in the order received. */
	public static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, Long> ledger = new HashMap<String, Long>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/Points/GetPoints_WX.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, points(form(read(ex.getRequestBody()))));
			}
		});
		server.createContext("/CloudVar/GetVar.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, read(Backend.class.getResourceAsStream("cloudvar.json")));
			}
		});
		HttpHandler log = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				uploads.add(ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery() + " " + read(ex.getRequestBody()));
				answer(ex, "1");
			}
		};
		server.createContext("/web_uploadlog.php", log);
		server.createContext("/web_uploadinfo.php", log);
		server.createContext("/WX/paysample/sample/jsapi.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, "{\"retcode\":-1,\"retmsg\":\"unpaid\"}");
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Weibo.SERVER = "http://log.example/web_uploadlog.php?weibo=";
	}

	/** Applies each entry of _PointsDetail to the device's sum: action 1 adds, 2 spends. */
	static synchronized String points(Map<String, String> form) {
		String devId = form.get("_DevID");
		long sum = ledger.containsKey(devId) ? ledger.get(devId) : 0;
		int ok = 1;
		try {
			JSONArray detail = new JSONArray(form.get("_PointsDetail"));
			for (int i = 0; i < detail.length(); i++) {
				JSONObject entry = detail.getJSONObject(i);
				long pts = Long.parseLong(entry.getString("Fld_Points"));
				String action = entry.getString("Fld_Action");
				if (action.equals("1")) {
					sum += pts;
				} else if (action.equals("2")) {
					sum -= pts;
				}
			}
			ledger.put(devId, sum);
		} catch (JSONException | NumberFormatException | NullPointerException e) {
			ok = 0;
			sum = ledger.containsKey(devId) ? ledger.get(devId) : 0;
		}
		return "{\"UpdatePointsDetail\":" + ok + ",\"SumPts\":" + sum + ",\"Purchased\":\"\"}";
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String read(InputStream is) throws IOException {
		Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return text;
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
