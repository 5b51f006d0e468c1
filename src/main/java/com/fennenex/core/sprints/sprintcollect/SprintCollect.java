/*
 * Lists the prizes of a sprint as plain text rows and offers a collect button. Tapping it sends
 * id_sprint to Sprints/collect through ConnectToServerAsyncTask. When the answer is not an error,
 * an UpdateSprings event is posted on the EventBus and the screen is finished. newInstance sets
 * the sprint id and gift list, which onCreateView needs.
 */
package com.fennenex.core.sprints.sprintcollect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.busevents.sprints.UpdateSprings;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.R;
import com.fennenex.core.sprints.sprintsprizes.model.CategoryType;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItem;
import com.fennenex.data.Lang;
import com.fennenex.error.ErrorManager;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Shows the prizes won in a finished sprint round and collects them (Sprints/collect); then the
 * sprints are fetched again and this screen closes.
 */
public class SprintCollect extends CommonFragment {
	private long sprintId;
	private List<GiftItem> giftItems;

	public static SprintCollect newInstance(long sprintId, CategoryType category, List<GiftItem> giftItems) {
		SprintCollect fragment = new SprintCollect();
		fragment.sprintId = sprintId;
		fragment.giftItems = giftItems;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seccion, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("sprints", "recompensas"));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.seccion_ll_container);
		// One TextView per gift, in list order. giftItems must not be null; an empty list shows
		// only the header and the button.
		for (GiftItem item : giftItems) {
			TextView tv = new TextView(getActivity());
			tv.setText(item.getTitle());
			ll.addView(tv);
		}
		TextView collect = (TextView) v.findViewById(R.id.seccion_tv_boton);
		collect.setText(Lang.get("comun", "recoger"));
		collect.setVisibility(View.VISIBLE);
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The post body is a single form field built by concatenation, for example
				// id_sprint=42. The Runnable runs when the request completes and reads
				// receivedData.
				new ConnectToServerAsyncTask().execute(new Connect_Holder("Sprints/collect", "id_sprint=" + sprintId, 2, null, new Runnable() {
					@Override
					public void run() {
						// On an error answer nothing else happens: no event is posted and the
						// screen stays open.
						if (ErrorManager.isError(receivedData)) return;
						EventBus.getDefault().post(new UpdateSprings());
						// The screen closes only after the event is posted.
						miInterfaz.finishFragment();
					}
				}));
			}
		});
		return v;
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
