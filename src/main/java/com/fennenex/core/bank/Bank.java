/*
 * Shows the bank balance from Usuario when the view is built. A deposit-all tap sends
 * Bank/depositAll, and on a non-error answer rDepositAll redraws the balance, refreshes the header
 * and posts OnBankDepositAllConfirmed. After the activity is created, a running tutorial sequence
 * is resumed.
 */
package com.fennenex.core.bank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.busevents.tutorial.OnBankDepositAllConfirmed;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.header.HeaderController;
import com.fennenex.core.R;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.data.Lang;
import com.fennenex.data.user.Usuario;
import com.fennenex.error.ErrorManager;
import com.fennenex.tools.Functions;

import de.greenrobot.event.EventBus;

/**
 * Bank screen (missions, the newspaper, Finances and the bank tutorial open it): the money in the
 * bank, and the deposit-all button that moves all the cash there.
 */
public class Bank extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.banco, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "banco"));
		((TextView) v.findViewById(R.id.banco_tv_saldo)).setText(Functions.formatNumber(Usuario.getInstance().getPresupuestoBanco()));
		v.findViewById(R.id.banco_tv_ingresar_todo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap builds a new task because an AsyncTask runs only once, so a second tap
				// before the answer sends a second request.
				new ConnectToServerAsyncTask().execute(new Connect_Holder("Bank/depositAll", "", 2, rError, rDepositAll));
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadTutorial();
	}

	private final Runnable rDepositAll = new Runnable() {
		@Override
		public void run() {
			if (ErrorManager.isError(receivedData))
				return;
			// The balance is read again from Usuario, not from the answer. getView is null when
			// the screen was left before the answer, and then only the header update and the event
			// still happen.
			if (getView() != null)
				((TextView) getView().findViewById(R.id.banco_tv_saldo)).setText(Functions.formatNumber(Usuario.getInstance().getPresupuestoBanco()));
			HeaderController.getInstance().update();
			EventBus.getDefault().post(new OnBankDepositAllConfirmed());
		}
	};

	/** The tutorial under way, which led here, goes on. */
	private void loadTutorial() {
		// Switches only when a tutorial sequence is running and no tutorial layer is on screen;
		// otherwise the bank screen stays as it is.
		if (!TutorialManager.getInstance().hasLayerOnScreen() && TutorialManager.getInstance().getCurrentSequence() != null)
			miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
