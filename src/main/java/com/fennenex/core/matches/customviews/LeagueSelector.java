/*
 * Builds a popup layer for choosing a league group. It inflates the selection layout, titles it
 * with localized strings, colors the header and close button with the user's personalized color,
 * and reports grid taps to a Callback by position. show hands this view to MainActivity as a
 * layer. The close button, close() and detachment each remove the layer by the id that setup also
 * assigns to this view, so those ids must stay the same.
 */
package com.fennenex.core.matches.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.matches.adapter.LeagueAdapter;
import com.fennenex.data.Lang;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;

public class LeagueSelector extends FrameLayout {
	private Views vw;
	private Callback callback;

	public LeagueSelector(Context context) {
		super(context);
		setup();
	}
	
	public LeagueSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	public LeagueSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	
	/**
	 * Runs from every constructor. If inflation yields null, the method returns before any child
	 * is wired or added, which leaves the frame empty.
	 */
	private void setup() {

		// Gives this view the same id that every close path passes to removeLayerById.
		this.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_select_league));
		
		View v = Layer.inflar(getContext(), R.layout.inc_select_league, null, false);
		if(v == null) return;
		vw = new Views(v);
		
		final ImageView btn_cerrar = (ImageView)vw.get(R.id.iv_close);
	
		btn_cerrar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getContext()).removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_select_league));
			}
		});

		((TextView) vw.get(R.id.cabecera_pop_rl_titulo_tv_pretitulo)).setText(Lang.get("retos", "elige_grupo"));
		((TextView) vw.get(R.id.cabecera_pop_rl_titulo_tv_titulo)).setText(Lang.get("retos", "cambiar_rivales"));
		
		GridView gv = (GridView)vw.get(R.id.inc_select_league_gv);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps that arrive before setCallback has run are dropped.
				if (callback == null) return;
				callback.onItemSelected(position);
			}
		});

		int personalizedColor = Functions.getPersonalizedColor(getContext());
		((TextView)vw.get(R.id.cabecera_pop_rl_titulo_tv_titulo)).setTextColor(personalizedColor);
		// The close icon is replaced by a flat drawable in the personalized color, then
		// ImageUtils.setTint applies white together with the lineas_top_left_popup_contenido
		// drawable.
		btn_cerrar.setImageDrawable(new ColorDrawable(personalizedColor));
		ImageUtils.setTint(btn_cerrar, Color.WHITE, R.drawable.lineas_top_left_popup_contenido);

		addView(v);
	}

	/**
	 * Also removes the layer when the view leaves the window by any other route, before the
	 * framework's own detach handling runs.
	 */
	@Override
	protected void onDetachedFromWindow() {
		((MainActivity)getContext()).removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_select_league));

		super.onDetachedFromWindow();
	}

	public void setAdapter(LeagueAdapter adapter) {
		((GridView)vw.get(R.id.inc_select_league_gv)).setAdapter(adapter);
	}
	
	public void show(){
		((MainActivity)getContext()).setLayer(this);
	}
	
	public void close(){
		((MainActivity)getContext()).removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_select_league));
	}


	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public interface Callback {
		void onItemSelected(int position);
	}
}
