/*
 * Builds the landing screen from two server calls and the event bus. Home/getData fills the
 * newspaper list through rDatos. Posting UpdateDelayedLeagueInfo has MainActivity reload the
 * leagues, and the UpdateLeague it posts back redraws the banner. UpdateHome events refresh the
 * tasks button. After the first requests, a pending tutorial may be put over the screen.
 */
package com.fennenex.core.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.busevents.home.UpdateHome;
import com.fennenex.busevents.leagues.UpdateDelayedLeagueInfo;
import com.fennenex.busevents.leagues.UpdateLeague;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.missions.MissionController;
import com.fennenex.controllers.newspaper.PeriodicoController;
import com.fennenex.core.Liga;
import com.fennenex.core.R;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.data.Data;
import com.fennenex.data.Lang;
import com.fennenex.error.ErrorManager;
import com.fennenex.tools.Functions;
import com.fennenex.view.leaguebanner.model.LeaguesInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Timer;

/** The landing screen: the newspaper, the items that Home/getData sends, the tasks and the league banner. */
public class Home extends CommonFragment {
	/**
	 * Timer handed to the league banner fillers. Each UpdateLeague replaces it, and onDestroyView
	 * cancels it, so ticks stop with the view.
	 */
	private Timer tLiga;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rDatos runs on the answer and rError on a failed connection; both come from
		// CommonFragment.
		new ConnectToServerAsyncTask().execute(new Connect_Holder("Home/getData", "", 2, rError, rDatos));
		// MainActivity answers this with Leagues/getData, and then posts the UpdateLeague that
		// fills the banner below.
		EventBus.getDefault().post(new UpdateDelayedLeagueInfo(0));
		// Called directly so the tasks button has its text and click handler before any UpdateHome
		// is posted.
		onEvent(new UpdateHome());
		loadTutorial();
	}

	/** The tasks button: how many missions there are and how many are new; it opens them. */
	public void onEvent(UpdateHome updateHome) {
		final MissionController missions = MissionController.getInstance();
		TextView bt = (TextView) getView().findViewById(R.id.home_iv_misiones_bt);
		bt.setText(Functions.replaceText(Lang.get("misiones", "boton_home"), "" + missions.getMisionesCount(), "" + missions.getNumNewMision()));
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The missions are launched while they still carry their new flags; only
				// afterwards are all of them marked as not new.
				missions.launchMision(miInterfaz, iMisiones, getActivity());
				missions.setAllMisionToNotNew();
			}
		});
	}

	/** The due tutorial: the one under way, which led here, goes on, else the next whose level has come starts. */
	private void loadTutorial() {
		// Skipped while a tutorial layer is already showing, so a second tutorial is not stacked
		// on it. MainActivity adds TutorialBase fragments to the tutorial container instead of
		// replacing Home.
		if (!TutorialManager.getInstance().hasLayerOnScreen() && TutorialManager.getInstance().hasUndoneSequence())
			miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
	}

	/** The league banner, through Liga's fillers: the next match, or the countdown to the next league. */
	public void onEvent(UpdateLeague updateLeague) {
		// Cancelling the previous timer keeps a single timer ticking on the banner when
		// UpdateLeague arrives more than once.
		if (tLiga != null)
			tLiga.cancel();
		tLiga = new Timer();
		LeaguesInfo liga = LeaguesInfo.getInstance();
		// Available, user taking part, not finished: the normal banner. Available but finished, or
		// the user not in it: the finished banner. Not available: both are GONE and the new timer
		// stays unused.
		boolean playing = liga.isLeaguesAvailable() && liga.isUserTakingPart() && !liga.isFinished();
		View normal = getView().findViewById(R.id.home_fl_liga_banner_normal);
		View finalizada = getView().findViewById(R.id.home_fl_liga_banner_finalizada);
		normal.setVisibility(playing ? View.VISIBLE : View.GONE);
		finalizada.setVisibility(liga.isLeaguesAvailable() && !playing ? View.VISIBLE : View.GONE);
		if (playing)
			Liga.loadBannerNormalData(normal, tLiga, null, this, errorManager);
		else if (liga.isLeaguesAvailable())
			Liga.loadBannerFinalizadaData(finalizada, tLiga, null, this, errorManager);
	}

	@Override
	public void onDestroyView() {
		if (tLiga != null)
			tLiga.cancel();
		super.onDestroyView();
	}

	private final Runnable rDatos = new Runnable() {
		@Override
		public void run() {
			// The answer can arrive after the view is gone; then nothing is drawn.
			if (ErrorManager.isError(receivedData) || getView() == null)
				return;
			loadPeriodico(Data.getInstance(receivedData).getJSONObject("datos").getJSONArray("periodico").toJSONArray());
		}
	};

	/** One item a news: its title and text; a tap opens its section. */
	private void loadPeriodico(JSONArray periodico) {
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.home_ll_periodico);
		// Clearing first keeps a second answer from adding its items after the old ones.
		ll.removeAllViews();
		for (int i = 0; i < periodico.length(); i++) {
			JSONObject noticia = periodico.optJSONObject(i);
			View item = Layer.inflar(getActivity(), R.layout.item_periodico, ll, false);
			((TextView) item.findViewById(R.id.item_periodico_tv_titulo)).setText(noticia.optString("titulo"));
			((TextView) item.findViewById(R.id.item_periodico_tv_texto)).setText(noticia.optString("texto"));
			// Each item's lambda captures its own noticia, so a tap sends that news item's tipo
			// and link.
			item.setOnClickListener(v -> PeriodicoController.goToSection(miInterfaz, noticia.optInt("tipo"), noticia.optString("link")));
			ll.addView(item);
		}
	}
}
