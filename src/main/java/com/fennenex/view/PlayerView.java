/*
 * Paints a simple player figure from either a Jugador or a Footballer. Both drawPlayer forms
 * reduce the player to a name, a goalkeeper flag, whether the player is the user's, and a
 * franchise id. The one-argument forms use Config.id_franquicia and count the player as the
 * user's. draw stores the shirt colour and invalidates, and onDraw paints nothing until a player
 * has been set.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.footballer.PositionType;

/**
 * Draws a footballer figure: a head over a shirt in the club's colour (by franchise id; darker
 * for a rival's player), goalkeepers in green. Its content description is the player's name.
 */
public class PlayerView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int shirtColor = Color.GRAY;
	private boolean drawn;

	public PlayerView(Context context) {
		super(context);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void drawPlayer(Jugador jugador) {
		drawPlayer(jugador, true, Config.id_franquicia);
	}

	public void drawPlayer(Footballer footballer) {
		drawPlayer(footballer, true, Config.id_franquicia);
	}

	public void drawPlayer(Jugador jugador, boolean isMine, int franchiseId) {
		draw(jugador.getApodo(), jugador.getPosicion() == Jugador.PORTERO, isMine, franchiseId);
	}

	public void drawPlayer(Footballer footballer, boolean isMine, int franchiseId) {
		draw(footballer.getNickname(), footballer.getPositionType() == PositionType.GOALKEEPER, isMine, franchiseId);
	}

	private void draw(String name, boolean goalkeeper, boolean isMine, int franchiseId) {
		shirtColor = goalkeeper ? Color.rgb(40, 160, 60)
				: Color.HSVToColor(new float[]{(franchiseId * 47) % 360, 0.7f, isMine ? 0.85f : 0.5f});
		drawn = true;
		setContentDescription(name);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!drawn) return;
		// The head radius is 14% of the smaller side, and the shirt is a rounded rectangle
		// covering the lower part of the view.
		float w = getWidth(), h = getHeight(), r = Math.min(w, h) * 0.14f;
		paint.setColor(shirtColor);
		canvas.drawRoundRect(w * 0.25f, h * 0.38f, w * 0.75f, h * 0.95f, r / 2, r / 2, paint);
		paint.setColor(Color.rgb(230, 190, 150));
		canvas.drawCircle(w / 2, h * 0.22f, r, paint);
	}
}
