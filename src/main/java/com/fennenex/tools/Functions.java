/*
 * Gathers stateless helpers for the screens: dp and pixel conversion by the system display
 * density, and number and time formatting fixed to Locale.US so that the output does not follow
 * the device language. It also gives HMAC-SHA256 and SHA-1 as lowercase hex, and looks game values
 * up as drawables, colours and localized Lang texts. The only mutable state is the cached club
 * colour, filled from Config.id_franquicia on first use and cleared by resetPersonlizedColor.
 * Logging goes through myLog, which stays silent unless Compatibility.debuggable is set.
 */
package com.fennenex.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.fennenex.compat.Compatibility;
import com.fennenex.core.R;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.footballer.PositionType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Functions {
	/** Club colours, one per franchise (by id). */
	private static final int[] CLUB_COLORS = {0xFF1E5AA8, 0xFFC62828, 0xFF2E7D32, 0xFF6A1B9A,
			0xFFEF6C00, 0xFF00838F, 0xFF4E342E, 0xFF37474F};
	/**
	 * Zero means not yet computed; every entry of CLUB_COLORS has a full alpha byte, so a real
	 * colour is never zero.
	 */
	private static int personalizedColor = 0;

	public static float convertDpToPixel(float dp) {
		// Uses the system resources' density, so no Context is needed: 16 dp at density 2.0 gives
		// 32 px.
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	public static float convertPixelsToDp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	/** Opens the store page of another game. */
	public static void descargarJuegoNuevo(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			myLog("Functions", "no store: " + e);
		}
	}

	/** Lowercase hex HMAC-SHA256 of plain with key. */
	public static String encriptar_chorizo(String plain, String key) {
		// Any failure, a null plain or key included, comes out as an unchecked
		// IllegalStateException.
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return hex(mac.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lowercase hex SHA-1 of the UTF-8 text. */
	public static String sha1Hash(String text) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		// Formatting a byte with %02x treats it as unsigned, so -1 gives "ff" and every byte gives
		// exactly two digits; a SHA-1 digest thus yields 40 characters.
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public static String formatNumber(long value) {
		// Locale.US groups with commas: 1234567 gives "1,234,567".
		return String.format(Locale.US, "%,d", value);
	}

	public static String formatearNumero(int value) {
		return formatNumber(value);
	}

	public static String formatearNumero(double value) {
		return String.format(Locale.US, "%,.2f", value);
	}

	/** "1d 02h", "02h 05m" or "05m 09s". */
	public static String getFormattedTextFromSecs(long seconds) {
		// The largest non-zero unit picks the pair shown: 93784 s splits into 1 d, 2 h, 3 m, 4 s
		// and prints "1d 02h"; 125 s prints "02m 05s".
		long d = seconds / 86400, h = seconds % 86400 / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		if (d > 0)
			return String.format(Locale.US, "%dd %02dh", d, h);
		if (h > 0)
			return String.format(Locale.US, "%02dh %02dm", h, m);
		return String.format(Locale.US, "%02dm %02ds", m, s);
	}

	/** "hh:mm:ss". */
	public static String getFormattedTextFromSecsChrono(int seconds) {
		// Hours do not wrap at a day: 3725 s gives "01:02:05", and 90000 s gives "25:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** "hh:mm:ss" from an hour up, else "mm:ss". */
	public static String getFormattedTextFromSecsChronoSubastas(int seconds) {
		// 3599 s gives "59:59"; 3600 s gives "01:00:00".
		return seconds >= 3600 ? getFormattedTextFromSecsChrono(seconds) : getFormattedChronoMMSS(seconds);
	}

	public static String getFormattedChronoMMSS(int seconds) {
		// Minutes do not wrap: 3725 s would give "62:05".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static int getDaysFromSecs(int seconds) {
		// With the three getters below, splits seconds into parts that add back up: 90061 gives 1
		// d, 1 h, 1 m, 1 s.
		return seconds / 86400;
	}

	public static int getHoursFromSecs(int seconds) {
		return seconds % 86400 / 3600;
	}

	public static int getMinsFromSecs(int seconds) {
		return seconds % 3600 / 60;
	}

	public static int getSecsFromSecs(int seconds) {
		return seconds % 60;
	}

	public static String getFormattedLeagueDivision(int division) {
		return Lang.get("comun", "division") + " " + division;
	}

	/** Parses "+3" or "-2"; 0 when it is no number. */
	public static int getIntFromStringWithSignal(String signed) {
		try {
			// Every plus sign is dropped before parsing, so "+3" gives 3 and " -2 " gives -2; null
			// or text such as "abc" throws a RuntimeException that becomes 0.
			return Integer.parseInt(signed.trim().replace("+", ""));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The user's club colour. */
	public static int getPersonalizedColor(Context context) {
		// Config.id_franquicia is read only on this first lookup; after the club changes,
		// resetPersonlizedColor must run or the old colour stays.
		if (personalizedColor == 0)
			personalizedColor = getPersonalizedColor(context, Config.id_franquicia);
		return personalizedColor;
	}

	public static int getPersonalizedColor(Context context, int franchiseId) {
		// Ids wrap round the eight colours by absolute value: ids 2 and 10 both give index 2,
		// 0xFF2E7D32.
		return CLUB_COLORS[Math.abs(franchiseId) % CLUB_COLORS.length];
	}

	/** Forgets the club colour after the club changed. */
	public static void resetPersonlizedColor() {
		personalizedColor = 0;
	}

	/** The CDN image name of a club's shield. */
	public static String getTeamImgName(int franchiseId) {
		return "escudo_" + franchiseId + ".png";
	}

	/** The icon of a position: 1 goalkeeper, 2 defence, 3 midfield, 4 forward, else all. */
	public static int getIdImgPosJugador(int posicion) {
		switch (posicion) {
			case Jugador.PORTERO:
				return R.drawable.position_gk;
			case Jugador.DEFENSA:
				return R.drawable.position_df;
			case Jugador.MEDIO:
				return R.drawable.position_md;
			case Jugador.DELANTERO:
				return R.drawable.position_fw;
			default:
				return R.drawable.megapremio_icon_all;
		}
	}

	/** The badge of a sprint category ("A+", "A", ... "F"). */
	public static int getIdImgSprintsCategoria(String categoria) {
		// String matching is exact and case-sensitive, so anything else, such as "G" or "a", gets
		// ranks_x.
		switch (categoria) {
			case "A+":
				return R.drawable.ranks_a_plus;
			case "A":
				return R.drawable.ranks_a;
			case "B+":
				return R.drawable.ranks_b_plus;
			case "B":
				return R.drawable.ranks_b;
			case "C+":
				return R.drawable.ranks_c_plus;
			case "C":
				return R.drawable.ranks_c;
			case "D+":
				return R.drawable.ranks_d_plus;
			case "D":
				return R.drawable.ranks_d;
			case "E+":
				return R.drawable.ranks_e_plus;
			case "E":
				return R.drawable.ranks_e;
			case "F+":
				return R.drawable.ranks_f_plus;
			case "F":
				return R.drawable.ranks_f;
			default:
				return R.drawable.ranks_x;
		}
	}

	private static final int[] DIVISIONS = {R.drawable.division_1, R.drawable.division_2, R.drawable.division_3,
			R.drawable.division_4, R.drawable.division_5};
	private static final int[] MEDALS = {R.drawable.medal_1, R.drawable.medal_2, R.drawable.medal_3,
			R.drawable.medal_4, R.drawable.medal_5};

	/** The badge of a league division (1 the top one; the lowest badge from 5 down). */
	public static int getImgResIdFromDivision(int division) {
		// Out-of-range values are clamped: 0 or below gives division_1, and 7 gives division_5;
		// the medal lookup below clamps the same way.
		return DIVISIONS[Math.max(1, Math.min(division, DIVISIONS.length)) - 1];
	}

	/** The medal of a league category (1 to 5). */
	public static int getReputationMedalResId(int leagueCategory) {
		return MEDALS[Math.max(1, Math.min(leagueCategory, MEDALS.length)) - 1];
	}

	/** Green with more than a week of contract left, orange with a week or less, red when it ran out. */
	public static int getRenewalsDaysLeftColor(int daysLeft) {
		// Boundaries: 8 days is green, 7 down to 1 orange, 0 or below red;
		// getRenewalsDaysLeftResId uses the same limits.
		return daysLeft > 7 ? 0xFF2EA043 : daysLeft > 0 ? 0xFFF09614 : 0xFFD22828;
	}

	public static int getRenewalsDaysLeftResId(int daysLeft) {
		return daysLeft > 7 ? R.drawable.renewals_days_ok : daysLeft > 0 ? R.drawable.renewals_days_warning : R.drawable.renewals_days_expired;
	}

	/** Widens the touch area of child inside parent by the given pixels. */
	public static Runnable getTouchDelegateRun(final ViewGroup parent, final View child, final int left, final int top, final int right, final int bottom) {
		// Returned as a Runnable so that it can be posted to run after layout, because getHitRect
		// reads the child's current bounds. The parent keeps a single TouchDelegate, so a later
		// call for another child replaces this one.
		return new Runnable() {
			@Override
			public void run() {
				Rect r = new Rect();
				child.getHitRect(r);
				r.left -= left;
				r.top -= top;
				r.right += right;
				r.bottom += bottom;
				parent.setTouchDelegate(new TouchDelegate(r, child));
			}
		};
	}

	public static String obtainPositionName(PositionType position) {
		switch (position) {
			case GOALKEEPER:
				return Lang.get("comun", "portero");
			case DEFENSE:
				return Lang.get("comun", "defensa");
			case MIDFIELDER:
				return Lang.get("comun", "medio");
			case FORWARD:
				return Lang.get("comun", "delantero");
			default:
				return Lang.get("comun", "todos");
		}
	}

	/** Fills each "$$$" of the template with the next value. */
	public static String replaceText(String template, String... values) {
		StringBuilder sb = new StringBuilder(template);
		int from = 0;
		for (String v : values) {
			int i = sb.indexOf("$$$", from);
			if (i < 0)
				break;
			sb.replace(i, i + 3, v);
			// Scanning resumes after the inserted text, so a value that contains "$$$" is not
			// filled again: ("$$$ of $$$", "3", "5") gives "3 of 5". Extra values are ignored, and
			// unfilled markers stay.
			from = i + v.length();
		}
		return sb.toString();
	}

	public static void myLog(String message) {
		myLog("FM", message);
	}

	public static void myLog(String tag, String message) {
		if (Compatibility.debuggable)
			Log.d(tag, message);
	}

	/** Orders footballers goalkeeper, defence, midfield, forward. */
	public static class PositionComparator implements Comparator<Footballer> {
		@Override
		public int compare(Footballer a, Footballer b) {
			// Sorts by ascending PositionType id, so the order follows the ids that PositionType
			// gives; equal positions compare as 0.
			return Integer.compare(a.getPositionType().getId(), b.getPositionType().getId());
		}
	}
}
