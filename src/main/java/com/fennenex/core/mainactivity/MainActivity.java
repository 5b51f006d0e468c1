/*
 * Hosts the whole app after login. Users/login stores the ticket, config, promotion and missions,
 * then shows Home. cambiarDeFragment swaps screens in one container with a back stack, while
 * tutorial fragments are added over them. Layers are views stacked in their own container, the
 * last child on top; the header's visibility is recomputed whenever layers change. Back presses
 * pass through a lock, a screen's one-off handler and the fragment's own lock before popping the
 * stack. Bus events reload the leagues and open notification popups.
 */
package com.fennenex.core.mainactivity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.FMApplication;
import com.fennenex.ads.fmads.FMAds;
import com.fennenex.busevents.fans.UpdateFansLayer;
import com.fennenex.busevents.freeagents.UpdateFreeAgentsLayer;
import com.fennenex.busevents.improveplayer.UpdateImproveLayer;
import com.fennenex.busevents.leagues.UpdateDelayedLeagueInfo;
import com.fennenex.busevents.leagues.UpdateLeague;
import com.fennenex.busevents.navigation.UpdateTabbarColor;
import com.fennenex.busevents.training.UpdateTrainingLayer;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.header.HeaderController;
import com.fennenex.controllers.missions.MissionController;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.Mejorar;
import com.fennenex.core.MissionListFragment;
import com.fennenex.core.R;
import com.fennenex.core.Tienda;
import com.fennenex.core.fans.Fans;
import com.fennenex.core.finances.Finances;
import com.fennenex.core.freeagents.FreeAgents;
import com.fennenex.core.home.Home;
import com.fennenex.core.login.login.model.DoFTBAccountSignUpResponse;
import com.fennenex.core.login.login.model.SignupServerResponse;
import com.fennenex.core.mainactivity.views.TrainingLayer;
import com.fennenex.core.team.Team;
import com.fennenex.core.tutorial.base.TutorialBase;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.data.Promo;
import com.fennenex.error.ErrorManager;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.playgames.GPSAchievements;
import com.fennenex.tools.Functions;
import com.fennenex.view.leaguebanner.model.LeaguesInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The main activity: logs in to the game server, then shows Home. Screens are fragments in one
 * container (tagged with their class name, on a back stack); popups and some screens are layers
 * (views) in a container over it; the header shows the user's balances.
 */
public class MainActivity extends CommonActivity implements MiInterfaz, IMisiones {
	/**
	 * Overlay container; child order is stacking order, so the last child is the top layer.
	 */
	private ViewGroup layers;
	/**
	 * Layers currently being removed. Guards removeLayer against a second removal of the same view
	 * while the first is still running.
	 */
	private final Set<View> removingLayers = new HashSet<>();
	/**
	 * While false, every back press is ignored; recoger sets it true again.
	 */
	private boolean backEnabled = true;
	private boolean transition;
	/**
	 * Screen-supplied back handler. Every fragment change or finish clears it, so it never
	 * outlives the screen that set it.
	 */
	private Runnable backRunnable;
	/**
	 * When true, running backRunnable ends the back press; when false, normal back handling
	 * continues after it.
	 */
	private boolean backRunnableConsumes;
	private final FMAds fmAds = new FMAds();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and again in onResume, so the application points to this activity when
		// it is in front.
		FMApplication.getInstance().setCurrentActivity(this);
		setContentView(R.layout.activity_main);
		// Must be set before login or any bus event, since setLayer and the layer lookups use it.
		layers = (ViewGroup) findViewById(R.id.activity_main_fl_layers);
		loadTabbar();
		// Registered before login so the events posted from its answers reach the onEvent methods;
		// the greenrobot bus finds handlers by that method name.
		EventBus.getDefault().register(this);
		login();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** Leagues/getData: the league info is loaded again, then the screens showing it are told. */
	public void onEvent(UpdateDelayedLeagueInfo updateDelayedLeagueInfo) {
		final ConnectToServerAsyncTaskMaster task = new ConnectToServerAsyncTaskMaster(true);
		task.execute(new Connect_Holder("Leagues/getData", "", 2, null, new Runnable() {
			@Override
			public void run() {
				if (ErrorManager.isError(task.getReceivedData()))
					return;
				// The league section replaces LeaguesInfo before UpdateLeague is posted, so Home
				// reads fresh data.
				LeaguesInfo.getInstance().load(Data.getInstance(task.getReceivedData()).getJSONObject("datos").getJSONObject("liga").toJSONObject());
				EventBus.getDefault().post(new UpdateLeague());
			}
		}));
	}

	/** A training has finished: the popup that offers to see it. */
	public void onEvent(UpdateTrainingLayer event) {
		new TrainingLayer(this, event.getBundle()).show();
	}

	/** A free-agents, improvement or fans notification: its message, and "see" opens that screen. */
	public void onEvent(UpdateFreeAgentsLayer event) {
		showNotificationLayer(event.getBundle(), new FreeAgents());
	}

	public void onEvent(UpdateImproveLayer event) {
		showNotificationLayer(event.getBundle(), new Mejorar());
	}

	public void onEvent(UpdateFansLayer event) {
		showNotificationLayer(event.getBundle(), new Fans());
	}

	/** The popup of TrainingLayer: the message, "see" and "close"; "see" opens the screen unless it is shown already. */
	private void showNotificationLayer(Bundle bundle, final CommonFragment screen) {
		// The popup is found and removed later by this id, from any of its buttons.
		final int id = LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico);
		Map<String, String> strings = new HashMap<String, String>();
		strings.put(Dialogs.STR_TITLE, Lang.get("comun", "enhorabuena"));
		strings.put(Dialogs.STR_MESSAGE, bundle.getString("message"));
		strings.put(Dialogs.STR_BUTTON_YES, Lang.get("comun", "ver"));
		strings.put(Dialogs.STR_BUTTON_NO, Lang.get("comun", "cerrar"));
		Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();
		ocls.put(Dialogs.OCL_BUTTON_NO, v -> removeLayerById(id));
		ocls.put(Dialogs.OCL_CLOSE, v -> removeLayerById(id));
		ocls.put(Dialogs.OCL_BUTTON_YES, v -> {
			removeLayerById(id);
			// Example: a free-agents notification while FreeAgents is already shown only closes
			// the popup, with no second copy on the back stack.
			if (!screen.getClass().isInstance(getCurrentFragment()))
				cambiarDeFragment(screen);
		});
		setLayer(Dialogs.getInstance().createDialog(this, strings, ocls, Dialogs.POPUP_GENERICO));
	}

	@Override
	protected void onResume() {
		super.onResume();
		FMApplication.getInstance().setCurrentActivity(this);
	}

	/** Users/login: the ticket, the user, the config, the tutorials and the promotion (read as a sign-up answer), then Home. */
	private void login() {
		// Hidden again in both the failure and the answer runnables.
		showLoading();
		final ConnectToServerAsyncTaskMaster task = new ConnectToServerAsyncTaskMaster(true);
		task.execute(new Connect_Holder("Users/login", "device=" + Compatibility.getUniqueUserID(this), 2, new Runnable() {
			@Override
			public void run() {
				hideLoading();
				new ErrorManager(MainActivity.this).processNoConnection();
			}
		}, new Runnable() {
			@Override
			public void run() {
				hideLoading();
				JSONObject answer = task.getReceivedData();
				if (ErrorManager.isError(answer))
					return;
				// the device login is an account login; the answer also starts the tutorials
				SignupServerResponse signup = new DoFTBAccountSignUpResponse(answer.toString());
				// The ticket and config come first, before the header, achievements and missions
				// are updated.
				Config.ticket = signup.getTicket();
				Config.load(Data.getInstance(answer).getJSONObject("config").toJSONObject());
				Promo.getInstance().setPromo(signup.getPromo());
				HeaderController.getInstance().update();
				GPSAchievements.syncUserLevelAchievements();
				GPSAchievements.syncPlayerLevelAchievements();
				MissionController.getInstance().loadMisiones(answer.optJSONObject("usuario"));
				// Called directly rather than posted, to colour the tab bar right after the config
				// loads.
				onEvent(new UpdateTabbarColor());
				// Home is the first fragment, so it goes on no back stack, and back from Home
				// reaches super.onBackPressed.
				cambiarDeFragment(new Home());
			}
		}));
	}

	// --- missions ---------------------------------------------------------------------------

	@Override
	public void abrirTienda() {
		cambiarDeFragment(new Tienda());
	}

	/**
	 * misiones.php op=recoger: the prize is paid, and the missions come back with the user; a list
	 * that showed the mission goes back to Home, which counts them again.
	 */
	@Override
	public void recoger(Mision mision) {
		// Back is enabled again as soon as the prize is requested.
		setBackEnabled(true);
		final ConnectToServerAsyncTaskMaster task = new ConnectToServerAsyncTaskMaster(true);
		task.execute(new Connect_Holder("misiones.php", "op=recoger&id_mision=" + mision.getId_mision(), 2, null, new Runnable() {
			@Override
			public void run() {
				if (ErrorManager.isError(task.getReceivedData()))
					return;
				GPSAchievements.syncMissionAchievements();
				// Only a mission list is closed; other screens stay where they are.
				if (getCurrentFragment() instanceof MissionListFragment)
					finishFragment();
			}
		}));
	}

	// --- tab bar ---------------------------------------------------------------------------

	private void loadTabbar() {
		setTab(R.id.activity_main_tv_tab_home, Home.class);
		setTab(R.id.activity_main_tv_tab_team, Team.class);
		setTab(R.id.activity_main_tv_tab_finances, Finances.class);
	}

	private void setTab(int id, final Class<? extends CommonFragment> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Every tap creates a fresh screen, even when that screen is already current.
					// A class with no usable no-argument constructor throws IllegalStateException
					// here.
					cambiarDeFragment(screen.getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** The tab bar takes the club's colour. */
	public void onEvent(UpdateTabbarColor updateTabbarColor) {
		findViewById(R.id.activity_main_ll_tabbar).setBackgroundColor(Functions.getPersonalizedColor(this));
	}

	// --- fragments -------------------------------------------------------------------------

	@Override
	public void cambiarDeFragment(CommonFragment fragment) {
		// By default, every layer is removed with the old screen.
		cambiarDeFragment(fragment, true);
	}

	/** Shows the fragment instead of the current one (which goes on the back stack). */
	@Override
	public void cambiarDeFragment(CommonFragment fragment, boolean removeLayers) {
		if (fragment == null)
			return;
		// Tutorials are added over the screen. No back stack entry is made, and the layers and
		// backRunnable are kept.
		if (fragment instanceof TutorialBase) {
			getFragmentManager().beginTransaction().add(R.id.activity_main_fl_tutorial, fragment, fragment.getClass().getName()).commit();
			return;
		}
		if (removeLayers)
			removeAllViews();
		backRunnable = null;
		String tag = fragment.getClass().getName();
		FragmentTransaction ft = getFragmentManager().beginTransaction()
				.replace(R.id.activity_main_fl_fragments, fragment, tag);
		// Only a replacement is stacked. Example: Home → Team makes one entry, and back pops to
		// Home.
		if (getCurrentFragment() != null)
			ft.addToBackStack(tag);
		ft.commit();
	}

	@Override
	public void finishFragment() {
		backRunnable = null;
		// With an empty stack this only clears backRunnable.
		if (getFragmentManager().getBackStackEntryCount() > 0)
			getFragmentManager().popBackStack();
	}

	@Override
	public Fragment getCurrentFragment() {
		return getFragmentManager().findFragmentById(R.id.activity_main_fl_fragments);
	}

	@Override
	public Fragment getFragmentByTag(String tag) {
		return getFragmentManager().findFragmentByTag(tag);
	}

	@Override
	public void onBackPressed() {
		// Order of checks: the lock or a transition, then backRunnable, then the fragment's
		// isBackLocked, then pop, or leave the activity when nothing is stacked.
		if (!backEnabled || transition)
			return;
		if (backRunnable != null) {
			backRunnable.run();
			if (backRunnableConsumes)
				return;
		}
		Fragment f = getCurrentFragment();
		// The screen's lock is checked after backRunnable, so a non-consuming handler still runs
		// on a locked screen.
		if (f instanceof CommonFragment && ((CommonFragment) f).isBackLocked())
			return;
		if (getFragmentManager().getBackStackEntryCount() > 0)
			finishFragment();
		else
			super.onBackPressed();
	}

	@Override
	public void checkBackRunnable(boolean consumeBack, Runnable onBack) {
		backRunnableConsumes = consumeBack;
		backRunnable = onBack;
	}

	@Override
	public void setBackEnabled(boolean enabled) {
		backEnabled = enabled;
	}

	@Override
	public void setTransition(boolean locked) {
		transition = locked;
	}

	// --- layers ----------------------------------------------------------------------------

	@Override
	public ViewGroup getParentViewContainer() {
		return layers;
	}

	@Override
	public void setLayer(View layer) {
		if (layer == null)
			return;
		// A view that still has a parent can't be added to another, so it is detached first.
		if (layer.getParent() != null)
			((ViewGroup) layer.getParent()).removeView(layer);
		layers.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		updateHeaderVisibility();
	}

	/** Removes the top layer with this id; unknown ids are ignored, and so is a call from its own detach. */
	@Override
	public void removeLayerById(int layerId) {
		// Searched from the top, so with duplicate ids the topmost layer is removed.
		View layer = getLayerById(layerId);
		if (layer != null) {
			removeLayer(layer);
			updateHeaderVisibility();
		}
	}

	private void removeLayer(View layer) {
		// A second call for a view already being removed returns at once. The finally block clears
		// the guard even if removeView throws.
		if (!removingLayers.add(layer))
			return;
		try {
			layers.removeView(layer);
		} finally {
			removingLayers.remove(layer);
		}
	}

	@Override
	public View getLayerById(int layerId) {
		for (int i = layers.getChildCount() - 1; i >= 0; i--)
			if (layers.getChildAt(i).getId() == layerId)
				return layers.getChildAt(i);
		return null;
	}

	@Override
	public View getLastLayer() {
		int n = layers.getChildCount();
		return n == 0 ? null : layers.getChildAt(n - 1);
	}

	@Override
	public void removeAllViews() {
		// Walks from the top down. The bounds check covers removals that take out more than one
		// child, so the count drops below i.
		for (int i = layers.getChildCount() - 1; i >= 0; i--)
			if (i < layers.getChildCount())
				removeLayer(layers.getChildAt(i));
		updateHeaderVisibility();
	}

	/** The header hides while a full-screen screen without transparencies is on top. */
	private void updateHeaderVisibility() {
		Fragment f = getCurrentFragment();
		// Hidden only when a layer exists as well. A full-screen fragment with transparencies, or
		// with no layers, keeps the header visible.
		boolean full = f instanceof CommonFragment && getLastLayer() != null
				&& ((CommonFragment) f).isFullScreenFragment() && !((CommonFragment) f).hasTransparencies();
		findViewById(R.id.cabecera_cab02).setVisibility(full ? View.GONE : View.VISIBLE);
	}

	// --- messages --------------------------------------------------------------------------

	@Override
	public void showInfoDialog(String message) {
		// The safe id tags this dialog so its OK button can remove exactly this layer.
		final int id = LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_info);
		View v = Layer.inflar(this, R.layout.inc_info, layers, false);
		v.setId(id);
		((TextView) v.findViewById(R.id.inc_info_tv_texto)).setText(message);
		TextView ok = (TextView) v.findViewById(R.id.inc_info_bt_ok);
		ok.setText(Lang.get("comun", "ok"));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeLayerById(id);
			}
		});
		setLayer(v);
	}

	public void showNoConnectionDialog(String message) {
		showInfoDialog(message);
	}

	public void processServerError(int status, String title, String message) {
		// A closed game gets its own dialog. Otherwise the title and message are joined by a line
		// break, or the message is shown alone when the title is null or empty.
		if (status == ErrorManager.STATUS_GAME_CLOSED)
			Dialogs.getInstance().displayClosedGameDialog(this);
		else
			showInfoDialog(title == null || title.isEmpty() ? message : title + "\n" + message);
	}

	public void showLoading() {
		findViewById(R.id.activity_main_pb_loading).setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		findViewById(R.id.activity_main_pb_loading).setVisibility(View.GONE);
	}

	public void launchPlanetLevelUp() {
		showInfoDialog(Lang.get("planetas", "subida_nivel"));
	}

	public void launchWorldCupPlanetLevelUp() {
		showInfoDialog(Lang.get("planetas", "subida_nivel_mundial"));
	}

	// --- other -----------------------------------------------------------------------------

	@Override
	public Context getMApplicationContext() {
		return getApplication();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** Opens training with that player put in a slot (the training screen adds it). */
	@Override
	public void startTrainningPlayerFromOutside(int idJugador) {
		Entrenamiento entrenamiento = new Entrenamiento();
		Bundle b = new Bundle();
		// The player id travels in the arguments under Entrenamiento.ID_JUGADOR.
		b.putInt(Entrenamiento.ID_JUGADOR, idJugador);
		entrenamiento.setArguments(b);
		cambiarDeFragment(entrenamiento);
	}

	public FMAds getFMAds() {
		return fmAds;
	}
}
