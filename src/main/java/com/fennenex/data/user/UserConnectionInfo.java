package com.fennenex.data.user;

import com.fennenex.data.user.model.AnonymousConnectionInfo;
import com.fennenex.data.user.model.FacebookConnectionInfo;
import com.fennenex.data.user.model.FtbAccountConnectionInfo;

import org.json.JSONObject;

/**
 * The user's account links and the free coins each one still offers, from the user object's
 * "conexion" (an absent object reads as no coins and no links).
 */
public class UserConnectionInfo {
	private final AnonymousConnectionInfo anonymousConnectionInfo;
	private final FacebookConnectionInfo facebookConnectionInfo;
	private final FtbAccountConnectionInfo ftbAccountConnectionInfo;

	public UserConnectionInfo(JSONObject connectionInfo) {
		if (connectionInfo == null) connectionInfo = new JSONObject();
		anonymousConnectionInfo = new AnonymousConnectionInfo(connectionInfo.optJSONObject("anonimo"));
		facebookConnectionInfo = new FacebookConnectionInfo(connectionInfo.optJSONObject("facebook"));
		ftbAccountConnectionInfo = new FtbAccountConnectionInfo(connectionInfo.optJSONObject("ftb"));
	}

	public AnonymousConnectionInfo getAnonymousConnectionInfo() {
		return anonymousConnectionInfo;
	}

	public FacebookConnectionInfo getFacebookConnectionInfo() {
		return facebookConnectionInfo;
	}

	public FtbAccountConnectionInfo getFtbAccountConnectionInfo() {
		return ftbAccountConnectionInfo;
	}
}
