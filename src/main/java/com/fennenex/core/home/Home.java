package com.fennenex.core.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.R;
import com.fennenex.data.Data;
import com.fennenex.error.ErrorManager;

import org.json.JSONArray;
import org.json.JSONObject;

/** The landing screen: the newspaper, the items that Home/getData sends. */
public class Home extends CommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new ConnectToServerAsyncTask().execute(new Connect_Holder("Home/getData", "", 2, rError, rDatos));
	}

	private final Runnable rDatos = new Runnable() {
		@Override
		public void run() {
			if (ErrorManager.isError(receivedData) || getView() == null)
				return;
			loadPeriodico(Data.getInstance(receivedData).getJSONObject("datos").getJSONArray("periodico").toJSONArray());
		}
	};

	/** One item a news: its title and text. */
	private void loadPeriodico(JSONArray periodico) {
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.home_ll_periodico);
		ll.removeAllViews();
		for (int i = 0; i < periodico.length(); i++) {
			JSONObject noticia = periodico.optJSONObject(i);
			View item = Layer.inflar(getActivity(), R.layout.item_periodico, ll, false);
			((TextView) item.findViewById(R.id.item_periodico_tv_titulo)).setText(noticia.optString("titulo"));
			((TextView) item.findViewById(R.id.item_periodico_tv_texto)).setText(noticia.optString("texto"));
			ll.addView(item);
		}
	}
}
