package com.fennenex.connect;

import com.fennenex.busevents.header.OnHeaderAnimationData;
import com.fennenex.busevents.home.UpdateHome;
import com.fennenex.controllers.employees.FMEmployeeManager;
import com.fennenex.controllers.missions.MissionController;
import com.fennenex.data.Config;
import com.fennenex.data.user.User;
import com.fennenex.data.user.UserManager;
import com.fennenex.data.user.Usuario;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The game-server client: every request goes through NetUtils with the session ticket. */
public class Connect {
	private static final Connect instance = new Connect();

	/** Requests started and not yet finished (their answers not yet handled on the main thread). */
	public static final AtomicInteger pending = new AtomicInteger();

	public static Connect getInstance() {
		return instance;
	}

	/** Sends the form-encoded parameters with the ticket; the answer text, or null when unreachable. */
	public String send(String endpoint, String postParams) {
		String post = "ticket=" + encode(Config.ticket);
		if (postParams != null && postParams.length() > 0)
			post += (postParams.startsWith("&") ? "" : "&") + postParams;
		byte[] answer = NetUtils.doConnect(endpoint, post);
		return answer == null ? null : new String(answer, StandardCharsets.UTF_8);
	}

	/** Synchronous form: the answer text of the endpoint. */
	public String execute(String endpoint, Map<String, String> postData) throws IOException {
		StringBuilder post = new StringBuilder();
		for (Map.Entry<String, String> e : postData.entrySet())
			post.append(post.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		String answer = send(endpoint, post.toString());
		if (answer == null)
			throw new IOException("no answer from " + endpoint);
		return answer;
	}

	/** The answer as JSON; null when the server can't be reached or answers no JSON. */
	public JSONObject request(Connect_Holder holder) {
		String answer = send(holder.endpoint, holder.postParams);
		try {
			return answer == null ? null : new JSONObject(answer);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The common answer handling: an answer that carries the user ("usuario" or "datos.usuario")
	 * reloads both user models and the missions, and Home shows them again.
	 */
	public static void reloadUser(JSONObject answer) {
		JSONObject usuario = answer.optJSONObject("usuario");
		if (usuario == null && answer.optJSONObject("datos") != null)
			usuario = answer.optJSONObject("datos").optJSONObject("usuario");
		if (usuario != null) {
			User before = UserManager.getInstance().getUser();
			Usuario.getInstance().updateUsuario(usuario);
			UserManager.getInstance().loadUser(usuario);
			FMEmployeeManager.getInstance().load(usuario.optJSONArray("empleados"));
			if (before.getId() == UserManager.getInstance().getUser().getId())
				EventBus.getDefault().post(new OnHeaderAnimationData(before, UserManager.getInstance().getUser()));
			MissionController.getInstance().loadMisiones(usuario);
			EventBus.getDefault().post(new UpdateHome());
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
