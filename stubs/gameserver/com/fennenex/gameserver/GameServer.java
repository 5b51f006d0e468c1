package com.fennenex.gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Function;

/**
 * Stand-in for the game's server (the real one can't be had). A small HTTP server on 127.0.0.1, on a
 * free port, started by the tests and by the start command, never by the app. It keeps one user's world
 * in memory, seeded from stubs/gameserver/world.json, answers each endpoint from that world and changes
 * it on actions. One handler class per area registers its endpoints here.
 *
 * While the world's "juego_cerrado" is 1 the game is closed: every call answers status 2.
 *
 * Countdowns: every number named in {@link #COUNTDOWNS} is kept as an end time ("key_fin", epoch
 * seconds) and answered as the seconds left; an improvement whose countdown is over has ended
 * ({@link ImproveArea#endOver()}) before any call reads the user.
 */
public class GameServer {

	static final String[] COUNTDOWNS = {"countdown", "countdown_entrenamiento", "countdown_mejora",
			"fecha_limited", "tiempo", "tiempo_comienzo", "time", "time_megapremio"};
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private final JsonObject world;
	private final ImproveArea improve;
	private HttpServer http;

	private GameServer(JsonObject world) {
		this.world = world;
		endTimes(world, now());
		new LoginArea(this);
		new ShopArea(this);
		new ClubShopArea(this);
		new RosterArea(this);
		improve = new ImproveArea(this);
		new UsersArea(this);
		new MissionsArea(this);
		new TournamentsArea(this);
		new SprintsArea(this);
		new AdsArea(this);
		new HelpArea(this);
		new EmployeesArea(this);
		new LeaguesArea(this);
		new MatchArea(this);
		new BankArea(this);
		new TutorialArea(this);
		new MessagesArea(this);
		new RenewalsArea(this);
		new PurchasesArea(this);
	}

	/** A fresh world from world.json, served on 127.0.0.1 at a free port. */
	public static GameServer start() {
		try {
			JsonObject seed = JsonParser.parseString(
					new String(Files.readAllBytes(file("world.json")), StandardCharsets.UTF_8)).getAsJsonObject();
			GameServer server = new GameServer(seed);
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.http.createContext("/", server::handle);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("game server stand-in: " + e, e);
		}
	}

	/** The base url, ending in "/", as the app's Config.gameURL wants it. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The live world (tests may read or change it). */
	public JsonObject world() {
		return world;
	}

	/** The endpoints called, in order. */
	public List<String> calls() {
		return calls;
	}

	public void stop() {
		http.stop(0);
	}

	void route(String endpoint, Function<Map<String, String>, Object> answer) {
		routes.put(endpoint, answer);
	}

	static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	/** Files beside this server: stubs/gameserver, from the project's folder. */
	static Path file(String name) {
		return Paths.get("stubs", "gameserver", name);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String endpoint = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		calls.add(endpoint);
		byte[] body;
		String type;
		synchronized (world) {
			countdowns(world, now());
			improve.endOver();
			Function<Map<String, String>, Object> route = routes.get(endpoint);
			Object answer;
			if (endpoint.startsWith("cdn/")) {
				answer = Files.readAllBytes(file("placeholder.png"));
			} else if (Area.num(world, "juego_cerrado") == 1) {
				answer = Area.error("The game is closed.");
				((JsonObject) answer).addProperty("status", 2);
			} else if (route == null) {
				answer = Area.error("Unknown endpoint: " + endpoint);
			} else {
				try {
					answer = route.apply(params);
				} catch (RuntimeException e) {
					answer = Area.error("Server error in " + endpoint + ": " + e);
				}
			}
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = "image/png";
			} else if (answer instanceof String) {
				body = ((String) answer).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				countdowns((JsonObject) answer, now());
				body = GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** Seed countdowns (seconds left) become end times. */
	private static void endTimes(JsonElement element, long now) {
		walk(element, object -> {
			for (String key : COUNTDOWNS) {
				if (isNumber(object.get(key)) && object.get(key).getAsLong() > 0) {
					object.addProperty(key + "_fin", now + object.get(key).getAsLong());
				}
			}
		});
	}

	/** End times become seconds left. */
	static void countdowns(JsonElement element, long now) {
		walk(element, object -> {
			for (String key : COUNTDOWNS) {
				if (isNumber(object.get(key + "_fin"))) {
					object.addProperty(key, Math.max(0, object.get(key + "_fin").getAsLong() - now));
				}
			}
		});
	}

	private static boolean isNumber(JsonElement e) {
		return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
	}

	private static void walk(JsonElement element, java.util.function.Consumer<JsonObject> visit) {
		if (element.isJsonObject()) {
			visit.accept(element.getAsJsonObject());
			for (Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) walk(e.getValue(), visit);
		} else if (element.isJsonArray()) {
			for (JsonElement e : element.getAsJsonArray()) walk(e, visit);
		}
	}
}
