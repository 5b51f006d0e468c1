/*
 * Shows one help or legal page in a web view inside a full-screen layer. The fragment's own view
 * is an empty placeholder. Once the activity exists, the fragment reads its type and language from
 * the arguments and inflates the help layout as a layer on the host container, tagged with a
 * layout id. It then styles the header and loads a URL built from the type, the language and the
 * config into the WebView. isFullScreenFragment and onDestroyView find the layer again by that
 * same id, so the tag must stay identical in all three places.
 */
package com.fennenex.core;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.controllers.employees.FMEmployeeManager;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.user.Usuario;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;

public class Ayuda extends CommonFragment{
	/**
	 * Type codes passed under ARG_TIPO. Each one picks both the seccion query value in getUrl and
	 * the header title in loadTitleBar. Any other value keeps the help title from loadHeader and
	 * sends an empty seccion.
	 */
	public static final int AYUDA = 0;
	public static final int BASES = 1;
	public static final int POLITICA = 2;
	public static final int AVISO = 3;
	public static final String ARG_TIPO = "tipo";
	public static final String ARG_IDIOMA = "idioma";
	
	private Views vw;
	/**
	 * Default only; loadDataFromBundle always overwrites it.
	 */
	private int tipo = AYUDA;
	private String idioma;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a placeholder; the visible content is the layer that loadInflatedView adds to the
		// host container.
		return inflater.inflate(R.layout.vacio, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//CARGAR DATOS DE LOS ARGUMENTOS
		loadDataFromBundle();
		
		//CREACION DE LA VISTA
		loadView();
	}
	
	@Override
	public boolean isFullScreenFragment() {
		// True only while the topmost layer carries the id given in loadInflatedView, so the
		// full-screen state ends as soon as another layer is pushed on top.
		return miInterfaz.getLastLayer().getId() == LayoutIds.getInstance().getSafeLayoutId(R.layout.ayuda);
	}
	
	@Override
	public void onDestroyView() {
		// The layer is removed by the same id it was tagged with, however the fragment finishes
		// (close bar or back).
		miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.ayuda));
		super.onDestroyView();
	}
	
	//--LOAD DATA-----------------------------------------------------------//
	private void loadDataFromBundle(){
		// The fragment must be created with an arguments Bundle; getArguments returns null
		// otherwise and this line throws.
		tipo = getArguments().getInt(ARG_TIPO, AYUDA);
		// The default is used only when the key is absent or maps to null, so a missing argument
		// falls back to the user's current language.
		idioma = getArguments().getString(ARG_IDIOMA, Usuario.getInstance().getIdioma());
	}
	//----------------------------------------------------------------------//
	
	//--LOAD VIEW-----------------------------------------------------------//
	private void loadView() {
		//CARGAR LA VISTA
		loadInflatedView();
		// A failed inflation has already asked the host to finish this fragment and left vw null,
		// so nothing below may run.
		if (vw == null) return;
		
		//COLOR PERSONALIZADO
		int colorPers = Functions.getPersonalizedColor(getActivity());
		
		//CABECERA
		loadHeader(colorPers);
		
		//CARGAR EL WEBVIEW
		loadWebview();
		
		//TITULO
		loadTitleBar();
	}
	
	private void loadHeader(int colorPers){
		//BARRA
		ImageView barra = (ImageView)vw.get(R.id.iv_close);
		// The close bar gets a solid drawable in the custom color, and ImageUtils.setTint is
		// applied to it afterwards with white and the popup drawable.
		barra.setImageDrawable(new ColorDrawable(colorPers));
		//IMAGEN SUPERIOR COLOCACION
		ImageUtils.setTint(barra, Color.WHITE, R.drawable.lineas_top_left_popup_contenido);
		barra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing the fragment leads to onDestroyView, which removes the layer, so no
				// separate removal is needed here.
				miInterfaz.finishFragment();
			}
		});
	
		//TITULO
		TextView title = (TextView) vw.get(R.id.cabecera_pop_rl_titulo_tv_titulo);
		title.setTextColor(colorPers);
		// Provisional title; loadTitleBar runs after the WebView is set up and replaces it
		// according to tipo.
		title.setText(Lang.get("seccion", "ayuda"));
		
		//EMPLEADO EJECUTIVO
		ImageView employeeImage =(ImageView) vw.get(R.id.cabecera_popup_iv_empleado);
		ImageDownloaderProvider.get().setImageMainSectionEmployee(
				employeeImage, FMEmployeeManager.getInstance().getExecutive());
		
		
	}
	
	private void loadInflatedView(){
		View v = Layer.inflar(getActivity(), R.layout.ayuda, miInterfaz.getParentViewContainer(), false);
		if(v == null){
			miInterfaz.finishFragment();
			return;
		}
		// This id is what isFullScreenFragment compares against and what onDestroyView removes by,
		// so it must be set before setLayer.
		v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.ayuda));
		vw = new Views(v);
		miInterfaz.setLayer(v);
	}
	
	private void loadWebview(){
		//OBTENEMOS EL WEBVIEW
		WebView webView = (WebView) vw.get(R.id.ayuda_wv);
		
		//ESTABLECEMOS LA CONFIGURACION DEL WEBVIEW
		setupWebview(webView);
		
		//CARGAMOS LA URL EN EL WEBVIEW
		webView.loadUrl(getUrl());
	}
	
	private void loadTitleBar(){
		((TextView) vw.get(R.id.cabecera_pop_rl_titulo_tv_titulo)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if(tipo == AYUDA){
	 		((TextView) vw.get(R.id.cabecera_pop_rl_titulo_tv_titulo)).setText(Lang.get("seccion", "ayuda"));
	 	}
	 	else if(tipo == AVISO){
	 		((TextView) vw.get(R.id.cabecera_pop_rl_titulo_tv_titulo)).setText(Lang.get("comun", "aviso_legal"));
	 	}
	 	else if(tipo == BASES){
	 		((TextView) vw.get(R.id.cabecera_pop_rl_titulo_tv_titulo)).setText(Lang.get("comun", "bases_premios"));
	 	}
	 	else if(tipo == POLITICA){
	 		((TextView) vw.get(R.id.cabecera_pop_rl_titulo_tv_titulo)).setText(Lang.get("comun", "politica_privacidad"));
	 	}
	}
	//----------------------------------------------------------------------//
	
	//--PRIVATE-------------------------------------------------------------//
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setupWebview(WebView webView){
		// Setting any WebViewClient keeps navigation to links inside this WebView instead of
		// handing them to an external browser.
		webView.setWebViewClient(new WebViewClient());
		// The initial scale is a percentage, so the page opens at 270 percent.
		webView.setInitialScale(270);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
	}
	
	private String getUrl(){
		String seccion = "";
		
		if(tipo == AYUDA){
			seccion = "ayuda";
		}
		else if(tipo == BASES){
			seccion = "bases";
		}
		else if(tipo == POLITICA){
			seccion = "politica";
		}
		else if(tipo == AVISO){
			seccion = "aviso";
		}
		
		// Worked example: tipo BASES and idioma "es" give Config.gameURL +
		// "ayuda.php?seccion=bases&idioma=es&lic=" + Config.lic. The parts are joined as they are,
		// with no URL encoding.
		return Config.gameURL + "ayuda.php?seccion=" + seccion + "&idioma=" + idioma + "&lic=" + Config.lic;
	}
	//----------------------------------------------------------------------//
}
