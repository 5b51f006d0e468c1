package com.fennenex.data.user.interactor;

import android.os.Handler;
import android.os.Looper;

import com.fennenex.busevents.improveplayer.UpdateImprove;
import com.fennenex.data.Jugador;
import com.fennenex.data.Plantilla;

import de.greenrobot.event.EventBus;

/**
 * Posts UpdateImprove on the main thread now (the roster was just loaded) and again each time a
 * running improvement ends, so the improve slots are reloaded at those moments.
 */
public class UpdateImprovingPlayersImpl implements UpdateImprovingPlayers {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Runnable post = new Runnable() {
		@Override
		public void run() {
			EventBus.getDefault().post(new UpdateImprove());
		}
	};
	private static final Runnable next = new Runnable() {
		@Override
		public void run() {
			new UpdateImprovingPlayersImpl().execute();
		}
	};

	@Override
	public void execute() {
		handler.removeCallbacks(post);
		handler.removeCallbacks(next);
		handler.post(post);
		// The player whose improvement ends first; the roster finishes those already at 0.
		Jugador first = Plantilla.getInstance().getFirstJugadorMejorando();
		if (first != null)
			handler.postDelayed(next, (first.getCountdownMejora() + 1) * 1000L);
	}
}
