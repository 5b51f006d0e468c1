package com.fennenex.lib.playservices;

/** Signs the Play Games stand-in in or out: only code of its package may, and only tests do. */
public class PlayGamesSignIn {
	public static void set(boolean signedIn) {
		PlayGames.getInstance().signedIn = signedIn;
	}
}
