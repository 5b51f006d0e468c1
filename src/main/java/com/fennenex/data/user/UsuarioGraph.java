package com.fennenex.data.user;

/**
 * The user's Facebook graph data. Nobody signs in to Facebook here (no active Session), so no
 * Facebook account has been found linked to another user.
 */
public class UsuarioGraph {
	private static final UsuarioGraph INSTANCE = new UsuarioGraph();

	public static UsuarioGraph getInstance() {
		return INSTANCE;
	}

	/**
	 * True when the Facebook account already belongs to another user; the popups then only close.
	 */
	public boolean isUsuarioFacebookRepetido() {
		return false;
	}
}
