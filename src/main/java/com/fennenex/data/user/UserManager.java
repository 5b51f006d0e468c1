package com.fennenex.data.user;

import com.google.gson.Gson;

import org.json.JSONObject;

/** Holds the user of the newer model. */
public class UserManager {
	private static UserManager instance;

	private final Gson gson = new Gson();
	private User user = new User();

	public static synchronized UserManager getInstance() {
		if (instance == null)
			instance = new UserManager();
		return instance;
	}

	/** Reads the user object that the server sent (with its roster at "plantilla"). */
	public void loadUser(JSONObject usuario) {
		user = gson.fromJson(usuario.toString(), User.class);
	}

	public User getUser() {
		return user;
	}

	public Gson getGson() {
		return gson;
	}
}
