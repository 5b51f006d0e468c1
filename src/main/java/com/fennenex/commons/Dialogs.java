/*
 * Builds the app's popup overlays as Views and lets a BaseBehavior host show and remove them as
 * layers, each identified by LayoutIds.getSafeLayoutId of its layout. Callers take the singleton
 * and call createDialog with a POPUP_* type, text under STR_* keys and optional listeners under
 * OCL_* keys. They may then pass the result and the same type to setAnimation. createDialog first
 * stores the host's application context in a static field and injects employeeManager, and the
 * builders, portrait loading and getColorFlecha depend on both. The display* methods instead build
 * standalone overlays from the context they receive.
 */
package com.fennenex.commons;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.fennenex.FMApplication;
import com.fennenex.compat.Compatibility;
import com.fennenex.controllers.employees.EmployeeManager;
import com.fennenex.controllers.employees.FMEmployeeManager;
import com.fennenex.core.EscudosCash;
import com.fennenex.core.R;
import com.fennenex.core.Tienda;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.user.Usuario;
import com.fennenex.data.user.UsuarioGraph;
import com.fennenex.evaluators.FBConnectScrollEvaluator;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.interfaces.BaseBehavior;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.PlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

public class Dialogs
{
	/**
	 * Tag passed to Functions.myLog by createCompra.
	 */
	private static final String LOG_TAG = Dialogs.class.getSimpleName();

	/**
	 * createDialog routes GENERICO, ENTRENADOR and FINANCIERA to createGenerico, JUGADOR and
	 * JUGADOR_NOT_MINE to createJugador, the two SMALL types plus NO_ENERGY and NO_EQUIPMENTS to
	 * createSmallPopup, COMPRA to createCompra and SIMPLE to createSimple; any other value yields
	 * null.
	 */
	public static final int POPUP_GENERICO = 0;
	public static final int POPUP_ENTRENADOR = 1;
	public static final int POPUP_JUGADOR = 2;
	public static final int POPUP_SMALL_COINS = 3;
	public static final int POPUP_SMALL_CASH = 4;

	public static final int POPUP_FINANCIERA = 5;
	public static final int POPUP_NO_ENERGY = 6;
	public static final int POPUP_NO_EQUIPMENTS = 7;
	public static final int POPUP_JUGADOR_NOT_MINE = 8;
	public static final int POPUP_COMPRA = 9;
	public static final int POPUP_SIMPLE = 10;

	/**
	 * Keys into the strings map. A missing title or message passes null to setText, while missing
	 * yes/no labels fall back to Lang's btn_aceptar and btn_cancelar texts.
	 */
	public static final String STR_TITLE = "str_title";
	public static final String STR_MESSAGE = "str_message";
	public static final String STR_BUTTON_1 = "str_button_1";
	public static final String STR_BUTTON_2 = "str_button_2";
	public static final String STR_BUTTON_3 = "str_button_3";
	public static final String STR_BUTTON_YES = "str_button_yes";
	public static final String STR_BUTTON_NO = "str_button_no";
	public static final String STR_JUGADOR = "str_jugador";

	/**
	 * Keys into the optional listener map. In every builder except createCompra, an absent key
	 * gets a listener that removes the popup's own layer; createCompra reads the map with plain
	 * get, so an absent key leaves a null listener.
	 */
	public static final String OCL_BUTTON_1 = "ocl_button_1";
	public static final String OCL_BUTTON_2 = "ocl_button_2";
	public static final String OCL_BUTTON_3 = "ocl_button_3";
	public static final String OCL_BUTTON_YES = "ocl_button_yes";
	public static final String OCL_BUTTON_NO = "ocl_button_no";
	public static final String OCL_CLOSE = "ocl_close";

	/**
	 * Keys read only by createCompra: antes, despues and tipo_compra are parsed as integers, nuevo
	 * is compared with "1", imagen is a CDN key and equipamiento is the item name shown.
	 */
	public static final String STR_ANTES = "str_antes";
	public static final String STR_DESPUES = "str_despues";
	public static final String STR_TIPO_COMPRA = "str_tipo_compra";
	public static final String STR_EQUIPAMIENTO = "str_equipamiento";
	public static final String STR_IMAGEN = "str_imagen";
	public static final String STR_NUEVO = "str_nuevo";


	/**
	 * Eager singleton. Its employeeManager field stays null until the first createDialog call
	 * injects it, and it is re-injected on each later call.
	 */
	private static final Dialogs INSTANCE = new Dialogs();
	@Inject
	EmployeeManager employeeManager;

	/**
	 * Shared by all builders and getColorFlecha, and overwritten by every createDialog call with
	 * the host's application context; the display* methods use their own context parameter
	 * instead.
	 */
	private static Context context;
	
	private Dialogs(){
	}
	
	public static Dialogs getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Shorthand for a generic popup with no listener map, so every control gets its default
	 * behaviour.
	 */
	public View createDialog(BaseBehavior base, Map<String, String> strings){
		return createDialog(base, strings, POPUP_GENERICO);
	}
	
	public View createDialog(BaseBehavior base, Map<String, String> strings, int type){
		return createDialog(base, strings, null, type);
	}
	
	/**
	 * Returns the built popup without attaching it, or null when inflation fails or the type
	 * matches no case. The host's application context must be an FMApplication, because
	 * injectDependencies casts it before any builder runs.
	 */
	public View createDialog(BaseBehavior base, Map<String, String> strings, Map<String, View.OnClickListener> ocls, int type){
		View v = null;

		// Must precede the switch, since every builder inflates with this static context and the
		// generic, small and purchase builders read employeeManager.
		context = base.getMApplicationContext();
		injectDependencies(context);

		switch (type) {
		case POPUP_GENERICO:
		case POPUP_ENTRENADOR:
		case POPUP_FINANCIERA:
			v = createGenerico(base, strings, ocls, type);
			break;
		case POPUP_JUGADOR:
		case POPUP_JUGADOR_NOT_MINE:
			v = createJugador(base, strings, ocls, type);
			break;
		case POPUP_SMALL_CASH:
		case POPUP_SMALL_COINS:
		case POPUP_NO_ENERGY:
			v = createSmallPopup(base, strings, ocls, type);
			break;
		case POPUP_NO_EQUIPMENTS:
			v = createSmallPopup(base, strings, ocls, type);
			break;
		// The purchase popup takes neither base nor type, so its close and accept actions come
		// only from ocls.
		case POPUP_COMPRA:
			v = createCompra(strings, ocls);
			break;
		case POPUP_SIMPLE:
			v = createSimple(base, strings, ocls);
			break;

		}
		
		return v;
	}

	/**
	 * Builds the title-and-message popup with a single close control. Null maps are replaced with
	 * empty ones, so lookups give null text and the default close listener.
	 */
	private View createSimple(final BaseBehavior base, Map<String, String> strings, Map<String, View.OnClickListener> ocls) {
		final int layoutId = R.layout.inc_popup_simple;

		View vDialog = Layer.inflar(context, layoutId, base.getParentViewContainer(), false);
		if(vDialog == null){
			vDialog = null;
		}else{
			// The view id is derived from the layout id, the same value the default close listener
			// later passes to removeLayerById, so the host finds this view by it.
			vDialog.setId(LayoutIds.getInstance().getSafeLayoutId(layoutId));

			if(strings == null){
				strings = new HashMap<String, String>();
			}

			TextView tvTitle = (TextView) vDialog.findViewById(R.id.inc_popup_simple_tv_title);
			tvTitle.setText(strings.get(STR_TITLE));

			TextView tvMessage = (TextView) vDialog.findViewById(R.id.inc_popup_simple_tv_message);
			tvMessage.setText(strings.get(STR_MESSAGE));

			if(ocls == null){
				ocls = new HashMap<String, View.OnClickListener>();
			}

			View.OnClickListener oclClose;
			// A caller's OCL_CLOSE listener replaces the default, which would otherwise remove
			// this popup's layer.
			if(ocls.containsKey(OCL_CLOSE)){
				oclClose = ocls.get(OCL_CLOSE);
			}else{
				oclClose = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
					}
				};
			}

			View fButtonString = vDialog.findViewById(R.id.inc_popup_simple_close);
			fButtonString.setOnClickListener(oclClose);
		}
		return vDialog;
	}

	private void injectDependencies(Context context) {
		((FMApplication)context).inject(this);

	}

	/**
	 * Plays a staged entrance only for the three types that use the generic layout; other types do
	 * nothing. The work is posted to the view so the sizes and screen positions read inside are
	 * taken after the caller returns.
	 */
	public void setAnimation(BaseBehavior base, final int type, final View v){
		if(v != null){
			v.post(new Runnable() {
				@Override
				public void run() {
					// The popup's own width and height serve as the far corner from which the
					// character slides in and as the bottom edge for the button row.
					int[] screenSize = new int[]{v.getWidth(), v.getHeight()};
					if(type == POPUP_GENERICO || POPUP_ENTRENADOR == type || POPUP_FINANCIERA == type){
						final List<View> l = new ArrayList<View>();
						l.add(v.findViewById(R.id.inc_popup_rl_fondo));
						l.add(v.findViewById(R.id.inc_popup_iv_character));
						l.add(v.findViewById(R.id.inc_popup_ll_button_container));
						l.add(v.findViewById(R.id.inc_popup_close));
						l.add(v.findViewById(R.id.inc_popup_title));
						l.add(v.findViewById(R.id.inc_popup_message));

						// Index order in l is background, character, button row, close, title,
						// message. If any part is missing, the method returns and nothing is
						// animated, and parts already hidden before it stay invisible.
						for(int i=0; i<l.size(); i++){
							View current = l.get(i);
							if(current == null){
								return;
							}
							current.setVisibility(View.INVISIBLE);
						}

						// The background enters from beyond the top-left corner. Its start offset
						// is minus its screen position minus its size, so at (40, 100) with size
						// 300x200 it starts at (-340, -300) and eases to 0 over 500 ms.
						int obj1_loc[] = new int[2];
						l.get(0).getLocationOnScreen(obj1_loc);
						ObjectAnimator obj1_tx = ObjectAnimator.ofFloat(l.get(0), "translationX", new float[]{-obj1_loc[0] - l.get(0).getWidth(), 0});
						ObjectAnimator obj1_ty = ObjectAnimator.ofFloat(l.get(0), "translationY", new float[]{-obj1_loc[1] - l.get(0).getHeight(), 0});
						AnimatorSet obj1_as = new AnimatorSet();
						// Each part turns visible only when its own animation starts, so it never
						// appears at its final place before moving.
						obj1_as.addListener(new AnimListener(){
							@Override
							public void onAnimationStart(Animator animation) {
								l.get(0).setVisibility(View.VISIBLE);
							}
						});
						obj1_as.setDuration(500);
						obj1_as.setInterpolator(new DecelerateInterpolator());
						obj1_as.playTogether(obj1_tx, obj1_ty);
						obj1_as.start();

						// The three follow-up stages are all queued with the same 50 ms delay, so
						// they begin together shortly after the background.
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The character starts one popup-width right and one popup-height
								// down and slides back. The single-value scale animators start
								// from the current scale and end at 1.1.
								ObjectAnimator obj2_tx = ObjectAnimator.ofFloat(l.get(1), "translationX", new float[]{screenSize[0], 0});
								ObjectAnimator obj2_ty = ObjectAnimator.ofFloat(l.get(1), "translationY", new float[]{screenSize[1], 0});
								ObjectAnimator scaleX = ObjectAnimator.ofFloat(l.get(1), "scaleX", new float[]{1.1f});
								ObjectAnimator scaleY = ObjectAnimator.ofFloat(l.get(1), "scaleY", new float[]{1.1f});
								AnimatorSet obj2_as = new AnimatorSet();
								obj2_as.addListener(new AnimListener(){
									@Override
									public void onAnimationStart(Animator animation) {
										l.get(1).setVisibility(View.VISIBLE);
									}
								});
								obj2_as.setDuration(400);
								obj2_as.setInterpolator(new DecelerateInterpolator());
								obj2_as.playTogether(obj2_tx, obj2_ty, scaleX, scaleY);
								obj2_as.start();
							}
						}, 50);

						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The button row rises from the popup's bottom edge: its start
								// offset is the popup height minus its screen Y, so a height of
								// 800 and a Y of 650 start it 150 px lower.
								int obj3_loc[] = new int[2];
								l.get(2).getLocationOnScreen(obj3_loc);
								ObjectAnimator obj3_ty = ObjectAnimator.ofFloat(l.get(2), "translationY", new float[]{screenSize[1]-obj3_loc[1],0});
								obj3_ty.addListener(new AnimListener(){
									@Override
									public void onAnimationStart(Animator animation) {
										l.get(2).setVisibility(View.VISIBLE);
									}
								});
								obj3_ty.setDuration(200);
								obj3_ty.setInterpolator(new DecelerateInterpolator());
								obj3_ty.start();
							}
						}, 50);

						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Close, title and message fade from 0 to 1 together. Visibility
								// is restored at the start because animating alpha alone would not
								// undo INVISIBLE.
								ObjectAnimator obj4_alpha = ObjectAnimator.ofFloat(l.get(3), "alpha", new float[]{0, 1});
								ObjectAnimator obj5_alpha = ObjectAnimator.ofFloat(l.get(4), "alpha", new float[]{0, 1});
								ObjectAnimator obj6_alpha = ObjectAnimator.ofFloat(l.get(5), "alpha", new float[]{0, 1});
								AnimatorSet as = new AnimatorSet();
								as.addListener(new AnimListener(){
									@Override
									public void onAnimationStart(Animator animation) {
										l.get(3).setVisibility(View.VISIBLE);
										l.get(4).setVisibility(View.VISIBLE);
										l.get(5).setVisibility(View.VISIBLE);
									}
								});
								as.setDuration(500);
								as.setInterpolator(new DecelerateInterpolator());
								as.playTogether(obj4_alpha, obj5_alpha, obj6_alpha);
								as.start();
							}
						}, 50);
					}
				}
			});
		}
	}
	
	/**
	 * Builds the generic popup: a close control, an optional cancel button, an accept button that
	 * is always present, a coloured title, a message and an employee portrait chosen by type.
	 * strings must be non-null here, since it is read without a null check.
	 */
	private View createGenerico(final BaseBehavior base, Map<String, String> strings, Map<String, View.OnClickListener> ocls, int type){
		if(ocls == null){
			ocls = new HashMap<String, View.OnClickListener>();
		}

		final int layoutId = R.layout.inc_popup_generico;
		View v = Layer.inflar(context, layoutId, base.getParentViewContainer(), false);
		
		if(v == null){
			v = null;
		}else{
			v.setId(LayoutIds.getInstance().getSafeLayoutId(layoutId));

			//X <- Button
			if(ocls.containsKey(OCL_CLOSE)){
				v.findViewById(R.id.inc_popup_close).setOnClickListener(ocls.get(OCL_CLOSE));
			}else{
				v.findViewById(R.id.inc_popup_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
					}
				});
			}
			//-----------------

			//[BUTTONS] -------
			TextView tv;
			ImageView iv;
			LinearLayout ll_button_container = (LinearLayout) v.findViewById(R.id.inc_popup_ll_button_container);

			// [NO]
			if(ocls.containsKey(OCL_BUTTON_NO) || strings.containsKey(STR_BUTTON_NO)){
				View vNo = Layer.inflar(context, R.layout.item_popup_button, ll_button_container, false);
				((LinearLayout.LayoutParams)vNo.getLayoutParams()).topMargin = (int) Functions.convertDpToPixel(6);
				((LinearLayout.LayoutParams)vNo.getLayoutParams()).bottomMargin = (int) Functions.convertDpToPixel(6);

				if(vNo != null){
					tv = (TextView) vNo.findViewById(R.id.item_popup_button_tv);
					iv = (ImageView) vNo.findViewById(R.id.item_popup_button_iv);
					if(strings.containsKey(STR_BUTTON_NO)){
						tv.setText(strings.get(STR_BUTTON_NO));
					}else{
						tv.setText(Lang.get("comun", "btn_cancelar"));
					}
					if(ocls.containsKey(OCL_BUTTON_NO)){
						iv.setOnClickListener(ocls.get(OCL_BUTTON_NO));
					}else{
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
							}
						});
					}
					// Cancel uses a fixed drawable, while accept below is drawn through
					// ImageUtils.setTint with its mask.
					iv.setImageResource(R.drawable.btn_cancel_02);
					ll_button_container.addView(vNo);
				}
			}

			// [YES]
			View vYes = Layer.inflar(context, R.layout.item_popup_button, ll_button_container, false);
			// The accept button is inflated from the same item layout on every call, with Lang's
			// accept label and the default close listener when none is given.
			if(vYes != null){
				tv = (TextView) vYes.findViewById(R.id.item_popup_button_tv);
				iv = (ImageView) vYes.findViewById(R.id.item_popup_button_iv);
				if(strings.containsKey(STR_BUTTON_YES)){
					tv.setText(strings.get(STR_BUTTON_YES));
				}else{
					tv.setText(Lang.get("comun", "btn_aceptar"));
				}
				if(ocls.containsKey(OCL_BUTTON_YES)){
					iv.setOnClickListener(ocls.get(OCL_BUTTON_YES));
				}else{
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
						}
					});
				}
				ImageUtils.setTint(iv, R.drawable.btn_aceptar_02, R.drawable.btn_aceptar_02_mask);
				ll_button_container.addView(vYes);
			}
			//-----------------

			// [TITLE]
			TextView tvTitle = (TextView) v.findViewById(R.id.inc_popup_title);
			// The title colour comes from Functions.getPersonalizedColor, like the titles of the
			// player and purchase popups.
			tvTitle.setTextColor(Functions.getPersonalizedColor(context));
			tvTitle.setText(strings.get(STR_TITLE));

			// [MESSAGE]
			TextView tvMessage = (TextView) v.findViewById(R.id.inc_popup_message);
			tvMessage.setText(strings.get(STR_MESSAGE));

			ImageView employeeImg = (ImageView) v.findViewById(R.id.inc_popup_iv_character);

			// The portrait's source depends on type; see loadEmployeeImage below.
			loadEmployeeImage(type, employeeImg);


		}

		return v;
	}

	/**
	 * Loads the pose-1 image of the employee chosen by type: the coach for POPUP_ENTRENADOR and
	 * the finance employee for POPUP_FINANCIERA. Any other value, including the -1 from
	 * createCompra, uses the executive when Config.cdn is set and the bundled default_executive
	 * drawable otherwise.
	 */
	private void loadEmployeeImage(int type, ImageView ivEmployee){
		Animation animation = AnimationUtils.loadAnimation(ivEmployee.getContext(), R.anim.fade_in);
		animation.setDuration(0);

		String employeeImageUrl = "";

		switch (type) {
			case (POPUP_ENTRENADOR):
				employeeImageUrl += employeeManager.getCoach().getImageUrlForPose(1);
				loadEmployeeImage(employeeImageUrl, ivEmployee);
				break;
			case (POPUP_FINANCIERA):
				employeeImageUrl += employeeManager.getFinance().getImageUrlForPose(1);
				loadEmployeeImage(employeeImageUrl, ivEmployee);
				break;
			default:
				if(Config.cdn != null){
					employeeImageUrl += employeeManager.getExecutive().getImageUrlForPose(1);
					loadEmployeeImage(employeeImageUrl, ivEmployee);
				}else {
					ivEmployee.setImageResource(R.drawable.default_executive);
				}
				break;
		}
	}

	/**
	 * Hands the URL to the shared image downloader, then posts a step that shifts the image and
	 * shows it once the view has been laid out and has a width.
	 */
	private void loadEmployeeImage(String url, final ImageView imageView){
		ImageDownloaderProvider.get().setImageCache(url, imageView);

		imageView.post(new Runnable() {
			@Override
			public void run() {
				scrollEmployeeToRight(imageView);
				imageView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * A negative scrollX moves the drawn content right by 30% of the view's width, so a width of
	 * 200 gives a scrollX of -60.
	 */
	private void scrollEmployeeToRight(ImageView ivEmployee){
		int width = ivEmployee.getWidth();
		int xScroll = -(int) (width * 0.3);
		ivEmployee.setScrollX(xScroll);
	}
	
	/**
	 * Builds the player popup. Unlike createGenerico, its yes/no controls already exist in the
	 * layout and are only labelled and wired, and both are always present when the layout has
	 * them.
	 */
	private View createJugador(final BaseBehavior base, Map<String, String> strings, Map<String, View.OnClickListener> ocls, final int type){
		if(ocls == null){
			ocls = new HashMap<String, View.OnClickListener>();
		}

		final int layoutId = R.layout.inc_popup_jugador;
		View v = Layer.inflar(context, layoutId, base.getParentViewContainer(), false);
		
		if(v == null){
			v = null;
		}else{
			v.setId(LayoutIds.getInstance().getSafeLayoutId(layoutId));

			//X <- Button
			if(ocls.containsKey(OCL_CLOSE)){
				v.findViewById(R.id.inc_popup_close).setOnClickListener(ocls.get(OCL_CLOSE));
			}else{
				v.findViewById(R.id.inc_popup_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
					}
				});
			}
			//-----------------
			
			//[BUTTONS] -------
			TextView tv;
			ImageView iv;
			
			// [YES]
			View vYes = v.findViewById(R.id.inc_popup_rl_yes);
			if(vYes != null){
				tv = (TextView) vYes.findViewById(R.id.inc_popup_tv_yes);
				iv = (ImageView) vYes.findViewById(R.id.inc_popup_iv_yes);
				if(strings.containsKey(STR_BUTTON_YES)){
					tv.setText(strings.get(STR_BUTTON_YES));
				}else{
					tv.setText(Lang.get("comun", "btn_aceptar"));
				}
				if(ocls.containsKey(OCL_BUTTON_YES)){
					iv.setOnClickListener(ocls.get(OCL_BUTTON_YES));
				}else{
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
						}
					});
				}
			}

			// [NO]
			View vNo = v.findViewById(R.id.inc_popup_rl_no);
			if(vNo != null){
				tv = (TextView) vNo.findViewById(R.id.inc_popup_tv_no);
				iv = (ImageView) vNo.findViewById(R.id.inc_popup_iv_no);
				if(strings.containsKey(STR_BUTTON_NO)){
					tv.setText(strings.get(STR_BUTTON_NO));
				}else{
					tv.setText(Lang.get("comun", "btn_cancelar"));
				}
				if(ocls.containsKey(OCL_BUTTON_NO)){
					iv.setOnClickListener(ocls.get(OCL_BUTTON_NO));
				}else{
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
						}
					});
				}
			}
			//-----------------
			
			// [TITLE]
			TextView tvTitle = (TextView) v.findViewById(R.id.inc_popup_title);
			tvTitle.setTextColor(Functions.getPersonalizedColor(context));
			tvTitle.setText(strings.get(STR_TITLE));

			// [MESSAGE]
			TextView tvMessage = (TextView) v.findViewById(R.id.inc_popup_message);
			tvMessage.setText(strings.get(STR_MESSAGE));
			
			// When STR_JUGADOR holds a player as JSON, the PlayerView draws it; for
			// POPUP_JUGADOR_NOT_MINE it passes false and the player's getIdEquipoReal. Any
			// exception while parsing or drawing is caught and ignored, leaving the PlayerView as
			// inflated.
			if(strings.containsKey(STR_JUGADOR)){
				PlayerView jv = (PlayerView) v.findViewById(R.id.inc_popup_jugador_jv);
				try {
					JSONObject jJugador = new JSONObject(strings.get(STR_JUGADOR));
					Jugador j = new Jugador(jJugador);
					if(type == POPUP_JUGADOR_NOT_MINE){
						jv.drawPlayer(j, false, j.getIdEquipoReal());
					}else{
						jv.drawPlayer(j);
					}
				} catch (Exception e) {
				}
			}
		}
		
		return v;
	}
	
	/**
	 * Builds the compact popup used by POPUP_SMALL_COINS, POPUP_SMALL_CASH, POPUP_NO_ENERGY and
	 * POPUP_NO_EQUIPMENTS. Its image and its second control depend on type, and the default accept
	 * action both closes the popup and opens another screen.
	 */
	private View createSmallPopup(final BaseBehavior base, Map<String, String> strings, Map<String, View.OnClickListener> ocls, final int type){
		if(ocls == null){
			ocls = new HashMap<String, View.OnClickListener>();
		}

		final int layoutId = R.layout.inc_popup_small;
		View v = Layer.inflar(context, layoutId, base.getParentViewContainer(), false);
		
		if(v == null){
			v = null;
		}else{
			v.setId(LayoutIds.getInstance().getSafeLayoutId(layoutId));

			//X <- Button
			if(ocls.containsKey(OCL_CLOSE)){
				v.findViewById(R.id.inc_popup_small_close).setOnClickListener(ocls.get(OCL_CLOSE));
			}else{
				v.findViewById(R.id.inc_popup_small_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
					}
				});
			}
			//-----------------

			//[BUTTONS] -------
			TextView tv;
			ImageView iv;

			// [YES]
			View vYes = v.findViewById(R.id.inc_popup_small_rl_yes);
			if(vYes != null){
				tv = (TextView) vYes.findViewById(R.id.inc_popup_small_tv_yes);
				iv = (ImageView) vYes.findViewById(R.id.inc_popup_small_iv_yes);
				if(strings.containsKey(STR_BUTTON_YES)){
					tv.setText(strings.get(STR_BUTTON_YES));
				}else{
					tv.setText(Lang.get("comun", "btn_aceptar"));
				}
				if(ocls.containsKey(OCL_BUTTON_YES)){
					iv.setOnClickListener(ocls.get(OCL_BUTTON_YES));
				}else{
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// After the popup is removed, the coins type opens EscudosCash with
							// isEscudos true and the cash type opens it with false. Every other
							// type opens Tienda at K_GENERAL, and base must implement MiInterfaz
							// to switch the fragment.
							base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
							switch (type){
								case POPUP_SMALL_COINS: {
									EscudosCash escudosCash = new EscudosCash();
									Bundle bundle = new Bundle();
									bundle.putBoolean("isEscudos", true);
									escudosCash.setArguments(bundle);
									((MiInterfaz)base).cambiarDeFragment(escudosCash);
									break;
								}
								case POPUP_SMALL_CASH: {
									EscudosCash escudosCash = new EscudosCash();
									Bundle bundle = new Bundle();
									bundle.putBoolean("isEscudos", false);
									escudosCash.setArguments(bundle);
									((MiInterfaz)base).cambiarDeFragment(escudosCash);
									break;
								}
								default: {
									Tienda tienda = new Tienda();
									Bundle bundle = new Bundle();
									bundle.putInt("actual", Tienda.K_GENERAL);
									tienda.setArguments(bundle);
									((MiInterfaz)base).cambiarDeFragment(tienda);
									break;
								}
							}
						}
					});
				}
			}

			// [ASK FOR HELP FACEBOOK FRIENDS]
			if(type == POPUP_NO_ENERGY){
				View vNo = v.findViewById(R.id.inc_popup_small_rl_no);
				vNo.setVisibility(View.GONE);

				View vHelp = v.findViewById(R.id.inc_popup_small_rl_ask_for_help);
				vHelp.setVisibility(View.VISIBLE);

				if(vHelp != null){
					tv = (TextView) vHelp.findViewById(R.id.inc_popup_small_tv_ask_for_help);
					iv = (ImageView) vHelp.findViewById(R.id.inc_popup_small_iv_ask_for_help);
					tv.setText(Lang.get("social", "pedir_a_amigos"));
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//Aquí hay que mostrar la capa de "Pedir a los amigos de Facebook que nos regalen energía"
							base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
							// Nothing more happens when UsuarioGraph reports
							// isUsuarioFacebookRepetido. With an open Session, Facebook data is
							// fetched first and the friends request is sent in its success
							// callback; otherwise the Facebook connect flow is loaded. base must
							// be a CommonActivity here.
							if(!UsuarioGraph.getInstance().isUsuarioFacebookRepetido()){
								if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
									((CommonActivity)base).obtenerDatosFacebook(
										//onOk
										new Runnable() {
											@Override
											public void run() {
												// The success callback also removes the share-alert
												// layer, by its own layout's safe id, before asking
												// friends.
												base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_alerta_compartir));
												((CommonActivity)base).askFacebookFriendsForHelp(6,0);
											}
										},
										//onKo
										null
									);
								}else{
								    ((CommonActivity)base).loadFacebookConnect(null);
								}
							}
						}
					});

				}
				// [NO]
			}else{
				View vNo = v.findViewById(R.id.inc_popup_small_rl_no);
				if(vNo != null){
					tv = (TextView) vNo.findViewById(R.id.inc_popup_small_tv_no);
					iv = (ImageView) vNo.findViewById(R.id.inc_popup_small_iv_no);
					if(strings.containsKey(STR_BUTTON_NO)){
						tv.setText(strings.get(STR_BUTTON_NO));
					}else{
						tv.setText(Lang.get("comun", "btn_cancelar"));
					}
					if(ocls.containsKey(OCL_BUTTON_NO)){
						iv.setOnClickListener(ocls.get(OCL_BUTTON_NO));
					}else{
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								base.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
							}
						});
					}
				}
			}
			//-----------------

			// [MESSAGE]
			TextView tvMessage = (TextView) v.findViewById(R.id.inc_popup_small_message);
			tvMessage.setText(strings.get(STR_MESSAGE));

			ImageView popupImage = (ImageView) v.findViewById(R.id.inc_popup_small_iv_image);

			// default shares the POPUP_SMALL_CASH branch, so POPUP_NO_EQUIPMENTS and any unlisted
			// type show the cash image.
			switch(type){
				default:
				case POPUP_SMALL_CASH:
					popupImage.setImageResource(R.drawable.cash_inicio);
					break;
				case POPUP_SMALL_COINS:
					// The bundled shield image is set first, and then the tagged CDN image is
					// requested. The key suffix is the franchise id capped at 10000, so 25 gives
					// shields_inicio_25 and 12000 gives shields_inicio_10000.
					popupImage.setImageResource(R.drawable.shield_inicio);
					//load the image from the CDN and cache it
					String shieldImageKey = "shields_inicio_";
					shieldImageKey += (Config.id_franquicia < 10000) ? Config.id_franquicia : 10000;
					ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(shieldImageKey), popupImage);
					break;
				case POPUP_NO_ENERGY:
					popupImage.setImageResource(R.drawable.energia_popup);
					break;
			}
		}
		
		return v;
	}
	
	/**
	 * Builds the purchase-result popup, inflated without a parent. strings must be non-null and
	 * contain STR_NUEVO. The close control and the accept text both take OCL_CLOSE; when tipo is
	 * -1 and the item is not new, accept is rewired to OCL_BUTTON_YES and an ask-for-help control
	 * takes OCL_BUTTON_1.
	 */
	private View createCompra(final Map<String, String> strings, Map<String, View.OnClickListener> ocls){
		if(ocls == null){
			ocls = new HashMap<String, View.OnClickListener>();
		}

		View v = Layer.inflar(context, R.layout.inc_tienda_respuesta, null, false);
		
		if(v == null){
			v = null;
		}else{
			
			//INIT-----------------
			v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_tienda_respuesta));
			
			TextView titleTv = (TextView) v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_titulo);
			TextView descTv = (TextView) v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_desc);
			
			// -1 matches no popup type, so the portrait comes from the executive branch of
			// loadEmployeeImage.
			loadEmployeeImage(-1, (ImageView) v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_entrenador));


			//BUTTONS---------------
			//X
			v.findViewById(R.id.inc_popup_close).setOnClickListener(ocls.get(OCL_CLOSE));

			//Aceptar
			v.findViewById(R.id.inc_alerta_tv_aceptar).setOnClickListener(ocls.get(OCL_CLOSE));

			
			//EQUIPAMIENTO COMPRADO
			((TextView) v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_item)).setText(strings.get(STR_EQUIPAMIENTO));
			
			ImageView img = (ImageView) v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_item);

			ImageDownloaderProvider.get().setImageCacheTagged( Config.cdn.getUrl( strings.get(STR_IMAGEN)), img);

			// Only the exact text "1" counts as new; any other value counts as not new.
			boolean nuevo = strings.get(STR_NUEVO).equals("1")?true:false;
			
			// PUNTOS
			Functions.myLog(LOG_TAG, "---------------------------------------------------------");
			Functions.myLog(LOG_TAG, "antes:"+strings.get(STR_ANTES)+" despues:"+strings.get(STR_DESPUES)+" tipo:"+strings.get(STR_TIPO_COMPRA)+" nuevo:"+strings.get(STR_NUEVO));
			// Integer.parseInt also throws NumberFormatException on null, so both missing and
			// unparseable values fall back: tipo to 0, and antes and despues to -1.
			int tipo; 
			try{
				tipo = Integer.parseInt(strings.get(STR_TIPO_COMPRA));
			}catch(NumberFormatException e){
				Functions.myLog(LOG_TAG, e.getMessage());
				tipo = 0;
			}
			
			int antes;
			try{
				antes = Integer.parseInt(strings.get(STR_ANTES));
			}catch(NumberFormatException e){
				Functions.myLog(LOG_TAG, e.getMessage());
				antes = -1;
			}
			
			int despues;
			try{
				despues = Integer.parseInt(strings.get(STR_DESPUES));
			}catch(NumberFormatException e){
				Functions.myLog(LOG_TAG, e.getMessage());
				despues = -1;
			}
			
			// tipo -1 replaces the supplied title, message and accept label with Lang's
			// equipamiento_agotado texts and comprar_mas.
			if(tipo == -1){
				titleTv.setText(Lang.get("social", "equipamiento_agotado"));
				titleTv.setTextColor(Functions.getPersonalizedColor(context));
				descTv.setText(Lang.get("social", "equipamiento_agotado_desc"));
				((TextView) v.findViewById(R.id.inc_alerta_tv_aceptar)).setText(Lang.get("comun", "comprar_mas"));
			}else{
				titleTv.setText(strings.get(STR_TITLE));
				descTv.setText(strings.get(STR_MESSAGE));
				((TextView) v.findViewById(R.id.inc_alerta_tv_aceptar)).setText(strings.get(STR_BUTTON_YES));
			}
			
			Functions.myLog(LOG_TAG, "antes:"+antes+" despues:"+despues+" tipo:"+tipo+" nuevo:"+nuevo);
			
			// The stats area is hidden when antes fell back to -1. tipo 1 and 3 compare antes with
			// Usuario's getNumBotellas, and tipo 2, 4 and -1 compare it with the team value. Any
			// other tipo, including the fallback 0, leaves the area as inflated.
			if(antes == -1){
				v.findViewById(R.id.inc_alerta_compra_tienda_terminada_ll_estimulo).setVisibility(View.INVISIBLE);
			}else if(tipo == 3 || tipo == 1){
				// PARTIDOS
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText(Lang.get("comun", "partidos"));
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_antes)).setText(Functions.formatearNumero(antes));
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setText(Functions.formatearNumero(Usuario.getInstance().getNumBotellas()));
				// The arrow and the after value are coloured only for items that are not new in
				// this branch.
				if(!nuevo){
					int color = getColorFlecha(antes, Usuario.getInstance().getNumBotellas());
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setTextColor(color);
					ImageUtils.setTint((ImageView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_flecha_estimulos), R.drawable.flecha_der_jornada_torneos, -1, color);
				}
			}else if(tipo == 4 || tipo == 2 || tipo == -1){
				// EQUIPO
				int color = getColorFlecha(antes, Usuario.getInstance().getTeamValue());
				((TextView) v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setTextColor(color);
				// In this branch the colour is applied whether or not the item is new, using
				// getColorFlecha against the current team value.
				ImageUtils.setTint((ImageView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_flecha_estimulos), R.drawable.flecha_der_jornada_torneos, -1, color);
				// A new item shows the team value before and after. tipo -1 without a new item
				// adds the ask-for-help control as well. In every other case antes and despues are
				// printed as raw integers without formatearNumero.
				if(nuevo){
					v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_flecha_estimulos).setVisibility(View.VISIBLE);
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText(Lang.get("comun", "team_value"));
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_antes)).setText(Functions.formatearNumero(antes));
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
				}else if(tipo == -1){

					TextView askForHelpButtonText = (TextView)v.findViewById(R.id.inc_alerta_tv_pedir_ayuda);
					v.findViewById(R.id.inc_alerta_fl_pedir_ayuda).setVisibility(View.VISIBLE);
					askForHelpButtonText.setText(Lang.get("social", "pedir_a_amigos"));
					ImageUtils.setTint((ImageView) v.findViewById(R.id.inc_alerta_iv_pedir_ayuda), R.drawable.btn_aceptar, R.drawable.btn_accept_mask, Color.parseColor("#4a79c0"));
					v.findViewById(R.id.inc_alerta_iv_pedir_ayuda).setOnClickListener(ocls.get(OCL_BUTTON_1));

					// This leaves only OCL_BUTTON_YES on the accept text, replacing the OCL_CLOSE
					// listener set earlier.
					v.findViewById(R.id.inc_alerta_tv_aceptar).setOnClickListener(null);
					v.findViewById(R.id.inc_alerta_tv_aceptar).setOnClickListener(ocls.get(OCL_BUTTON_YES));


					// PARTIDOS
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText(Lang.get("comun", "team_value"));
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_antes)).setText(Functions.formatearNumero(antes));
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
				}else{
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText(Lang.get("comun", "partidos"));
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_antes)).setText(""+antes);
					((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setText(""+despues);
				}
				// The arrow is made visible in every case of this branch.
				v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_flecha_estimulos).setVisibility(View.VISIBLE);
			}
		}

		
		return v;
	}
	
	/**
	 * Picks the arrow colour from the change: green when the value rose, red when it fell and
	 * brown when it is unchanged, so 120 then 150 gives green. It reads resources through the
	 * static context, so createDialog must have run first.
	 */
	private int getColorFlecha(int antes, int despues) {
		int color;
		
		if(antes < despues){
			color = context.getResources().getColor(R.color.green);
		}else if(antes > despues){
			color = context.getResources().getColor(R.color.red);
		}else{
			color = context.getResources().getColor(R.color.brown);
		}
		return color;
	}
	
	/*
	 * EASTER EGG
	 */

	public void displayEasterEggDialog(Context context){
		// Builds a plain-text report of device and server configuration values, one "name ->
		// value" line each, grouped under two headed sections.
		String info="[ DEVICE INFO ]";
		info += "\n";
		info += "---------------";
		info += "\n";
		info += "deviceid -> "+Compatibility.getUniqueUserID(context);
		info += "\n";
		info += "debug -> "+(Compatibility.debuggable? "true":"false");
		info += "\n\n";
		info += "[ SERVER INFO ]";
		info += "\n";
		info += "---------------";
		info += "\n";
		info += "game_url -> "+ Config.gameURL;
		info += "\n";
		info += "config_server_version -> "+ Config.config_server_version;
		info += "\n";
		info += "ticket -> "+ Config.ticket;
		info += "\n";
		info += "lic -> "+ Config.lic;
		info += "\n";
		info += "id_franquicia -> "+ Config.id_franquicia;
		info += "\n";
		info += "url_services -> "+Config.url_services;

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.my_holo));
		// info is reassigned above, so this final copy lets the clipboard listener capture the
		// finished text.
		final String finalInfo = info;

		// The dialog is not cancellable, so back presses and outside taps leave it open; only the
		// accept and copy buttons dismiss it.
		builder.setMessage(info)
				.setPositiveButton(Lang.get("comun", "btn_aceptar"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				})
				.setNeutralButton(Lang.get("socios", "copiar_portapapeles"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						// context here is the method parameter, which shadows the static field.
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Info", finalInfo);
						clipboard.setPrimaryClip(clip);
						Toast.makeText(context, Lang.get("alertas", "hecho"), Toast.LENGTH_SHORT).show();
					}
				})
				.setCancelable(false)
				.setTitle("From The Bench");
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	
	/*
	 * JUEGO CERRADO
	 */
	
	public void displayClosedGameDialog(final Context context){
		// Shows a layer for a closed game with localized texts and an image whose click calls
		// Functions.descargarJuegoNuevo with the package name. It disables back navigation and
		// installs the layer, so context must be both an Activity and a BaseBehavior.
		final View v = Layer.inflar(context, R.layout.inc_cierre_definitivo, null, false);

		if(v != null){
			v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_cierre_definitivo));

			//INIT
			((TextView) v.findViewById(R.id.inc_cierre_definitivo_tv_juego_cerrado)).setText(Lang.get("comun", "juego_cerrado"));
			((TextView) v.findViewById(R.id.inc_cierre_definitivo_tv_descarga)).setText(Lang.get("comun", "descarga_nuevo"));
			v.findViewById(R.id.inc_cierre_definitivo_iv_google_play).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Functions.descargarJuegoNuevo((Activity)context, context.getPackageName());
				}
			});

			// Posted so the widths used for the scroll range and the confetti path are read after
			// layout.
			v.post(new Runnable() {
				@Override
				public void run() {
					if(v != null){
						ResizableHeightImageView ivFondo = (ResizableHeightImageView) v.findViewById(R.id.inc_cierre_definitivo_iv_fondo);
						int last_scroll = 0;
						// The scroll range is the background's original width minus the layer's
						// width, so 3000 and 1080 give 1920 px. FBConnectScrollEvaluator sweeps it
						// over 30 s, reversing forever.
						float completed = ivFondo.getOriginalWidth()-v.getWidth();
						int duration = 30000;
						ValueAnimator va = ValueAnimator.ofObject(new FBConnectScrollEvaluator(ivFondo), last_scroll, (int) completed);
						va.setInterpolator(new LinearInterpolator());
						va.setDuration(duration);
						va.setRepeatCount(ValueAnimator.INFINITE);
						va.setRepeatMode(ValueAnimator.REVERSE);
						va.start();

						ImageView ivConfeti = (ImageView) v.findViewById(R.id.inc_cierre_definitivo_iv_confeti);
						// The confetti crosses from fully past the left edge to the layer's right
						// edge in the same 30 s, then back, forever.
						ObjectAnimator tx = ObjectAnimator.ofFloat(ivConfeti, "translationX", new float[]{-ivConfeti.getWidth(), v.getWidth()});
						tx.setInterpolator(new LinearInterpolator());
						tx.setDuration(duration);
						tx.setRepeatCount(ValueAnimator.INFINITE);
						tx.setRepeatMode(ValueAnimator.REVERSE);
						tx.start();
					}
				}
			});

			//BASE
			((BaseBehavior)context).setBackEnabled(false);
			((BaseBehavior)context).setLayer(v);
		}
	}

	/**
	 * ALERTA FLOTANTE PARA COMPARTIR USUARIO FANCODE
	 */

	public void displayShareFancodeDialog(final Activity activityContext){
		// Shows a share sheet for Usuario's getCodigoSocio with four actions: close, post to
		// Facebook, share through the system chooser and copy to the clipboard. Each action
		// removes the sheet first, except Facebook without an open session, which keeps it
		// showing. activityContext must be a BaseBehavior, and a CommonActivity for the Facebook
		// action.
		View vCompartir = Layer.inflar(activityContext, R.layout.inc_alerta_compartir, null, false);
		if(vCompartir != null){
			vCompartir.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_alerta_compartir));

			//INIT-----------------
			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_title)).setText(Lang.get("socios", "comparte_codigo"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_msg)).setText(Lang.get("socios", "consigue_mas_fans"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_portapapeles)).setText(Lang.get("socios", "copiar_portapapeles"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_facebook)).setText(Lang.get("socios", "comparte_facebook"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_otros)).setText(Lang.get("mi_cuenta", "otros"));
			// The portrait comes from FMEmployeeManager.getInstance() rather than the injected
			// field, so this method reads no state set by createDialog.
			String imageUrl =  FMEmployeeManager.getInstance().getFinance().getImageUrlForPose(1);
			ImageDownloaderProvider.get().setImageCache(imageUrl, ((ImageView)vCompartir.findViewById(R.id.inc_alerta_compartir_iv_entrenador)));
			vCompartir.findViewById(R.id.inc_alerta_compartir_tv_facebook).setVisibility(View.VISIBLE);

			//BUTTONS
			vCompartir.findViewById(R.id.inc_alerta_compartir_iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseBehavior) activityContext).removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_alerta_compartir));
				}
			});

			vCompartir.findViewById(R.id.inc_alerta_compartir_tv_facebook).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With an open Session, the code replaces $$$ in the Lang message and the
					// story is published; otherwise the Facebook connect flow is loaded.
					if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
						((BaseBehavior)activityContext).removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_alerta_compartir));
						((CommonActivity) activityContext).publishStory(Lang.get("publicaciones", "mensaje_codigo").replace("$$$", Usuario.getInstance().getCodigoSocio()), "");
					}else{
						((CommonActivity)activityContext).loadFacebookConnect(null);
					}
				}
			});

			vCompartir.findViewById(R.id.inc_alerta_compartir_tv_otros).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseBehavior)activityContext).removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_alerta_compartir));

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// Functions.replaceText fills the Lang template with the code,
					// Config.config_hastag and Config.config_appstore_url_twitter.
					String shareBody = Functions.replaceText(Lang.get("socios", "publicar_twitter_ios"), Usuario.getInstance().getCodigoSocio(), Config.config_hastag, Config.config_appstore_url_twitter);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Lang.get("socios", "codigo_socio"));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					activityContext.startActivity(Intent.createChooser(sharingIntent, Lang.get("comun", "compartir")));

				}
			});

			vCompartir.findViewById(R.id.inc_alerta_compartir_tv_portapapeles).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseBehavior)activityContext).removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_alerta_compartir));

					String txt = Usuario.getInstance().getCodigoSocio();
					ClipboardManager clipboard = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Info", txt);
					clipboard.setPrimaryClip(clip);
					// The toast text puts the copied code in place of $$$.
					Toast.makeText(activityContext, Lang.get("socios", "copiado_ok").replace("$$$", txt), Toast.LENGTH_SHORT).show();
				}
			});

			((BaseBehavior) activityContext).setLayer(vCompartir);
		}
	}
}
