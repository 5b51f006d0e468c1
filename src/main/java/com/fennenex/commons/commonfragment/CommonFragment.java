package com.fennenex.commons.commonfragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.fennenex.FMApplication;
import com.fennenex.commons.CommonActivity;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.controllers.employees.EmployeeManager;
import com.fennenex.controllers.header.HeaderController;
import com.fennenex.error.ErrorManager;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.MiInterfaz;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.inject.Inject;

/** The base of the game's screens: host, server answers, events and injection. */
public abstract class CommonFragment extends Fragment {
	protected MiInterfaz miInterfaz;
	protected JSONObject receivedData;
	protected JSONObject lastReceivedData;
	protected ErrorManager errorManager;
	protected EmployeeManager employeeManager;
	protected IMisiones iMisiones;

	/** The default error callback: tells the user the server can't be reached. */
	protected Runnable rError = new Runnable() {
		@Override
		public void run() {
			errorManager.processNoConnection();
		}
	};

	/**
	 * Runs a Connect_Holder against the server; the answer goes to receivedData (the one before to
	 * lastReceivedData) before the holder's success Runnable runs on the main thread.
	 */
	public class ConnectToServerAsyncTask extends ConnectToServerAsyncTaskMaster {
		public ConnectToServerAsyncTask() {
			super(true);
		}

		@Override
		protected ErrorManager getErrorManager() {
			return errorManager;
		}

		@Override
		protected void onAnswer(JSONObject answer) {
			lastReceivedData = receivedData;
			receivedData = answer;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		miInterfaz = (MiInterfaz) context;
		iMisiones = (IMisiones) context;
		errorManager = new ErrorManager(miInterfaz);
		FMApplication app = (FMApplication) context.getApplicationContext();
		employeeManager = app.getObjectGraph().get(EmployeeManager.class);
		if (hasInjectFields(getClass()))
			app.inject(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (hasOnEventMethod(getClass()) && !EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private static boolean hasInjectFields(Class<?> c) {
		for (; c != CommonFragment.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.isAnnotationPresent(Inject.class))
					return true;
		return false;
	}

	/** EventBus 2.4 refuses to register a class without onEvent methods. */
	private static boolean hasOnEventMethod(Class<?> c) {
		for (Method m : c.getMethods())
			if (m.getName().startsWith("onEvent"))
				return true;
		return false;
	}

	/** Whether this screen covers the whole window (the header is hidden then). */
	public boolean isFullScreenFragment() {
		return false;
	}

	/** Whether the header shows through this screen even when it is full screen. */
	public boolean hasTransparencies() {
		return false;
	}

	/** Whether the back key is ignored now. */
	public boolean isBackLocked() {
		return false;
	}

	public Context getCustomContext() {
		return getActivity();
	}

	public CommonActivity getCommonActivity() {
		return (CommonActivity) getActivity();
	}

	/** Shows the header again after a change of club or colour. */
	public void setCabeceraLayout() {
		HeaderController.getInstance().update();
	}
}
