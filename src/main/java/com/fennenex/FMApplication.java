package com.fennenex;

import android.app.Activity;
import android.app.Application;

import com.fennenex.compat.Compatibility;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloaderProvider;

import dagger.ObjectGraph;

public class FMApplication extends Application {
	private static FMApplication instance;

	private ObjectGraph objectGraph;
	private Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Compatibility.init(this);
		Config.init(this);
		Lang.init(this);
		ImageDownloaderProvider.init(this);
		objectGraph = ObjectGraph.create(new FMModule(this));
	}

	public static FMApplication getInstance() {
		return instance;
	}

	/** Fills the @Inject fields of target (its class must be in FMModule's injects). */
	public void inject(Object target) {
		objectGraph.inject(target);
	}

	public ObjectGraph getObjectGraph() {
		return objectGraph;
	}

	/** The activity on screen (the @ActivityContext of the injected classes). */
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
