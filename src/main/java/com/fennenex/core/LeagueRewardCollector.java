package com.fennenex.core;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Promo;
import com.fennenex.error.ErrorManager;
import com.fennenex.interfaces.MiInterfaz;

/**
 * Collects the prize of the finished league (Leagues/collectReward) with the given task; once
 * collected, the league promotion is over. onDone runs after the answer.
 */
public class LeagueRewardCollector {
	private final CommonFragment.ConnectToServerAsyncTask task;
	private final Runnable onDone;

	public LeagueRewardCollector(MiInterfaz miInterfaz, CommonFragment.ConnectToServerAsyncTask task, Runnable onDone) {
		this.task = task;
		this.onDone = onDone;
	}

	public void show() {
		task.execute(new Connect_Holder("Leagues/collectReward", "", 2, null, new Runnable() {
			@Override
			public void run() {
				if (!ErrorManager.isError(task.getReceivedData()))
					Promo.getInstance().reset();
				onDone.run();
			}
		}));
	}
}
