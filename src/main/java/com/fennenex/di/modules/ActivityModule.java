package com.fennenex.di.modules;

import android.app.Activity;
import android.content.Context;

import com.fennenex.FMModule;
import com.fennenex.commons.commonfragment.animators.SecondaryHeaderAnimator;
import com.fennenex.di.qualifiers.ActivityContext;

import dagger.Module;
import dagger.Provides;

/** What is built for one activity (added to the application's graph): its header animator. */
@Module(injects = {SecondaryHeaderAnimator.class}, addsTo = FMModule.class)
public class ActivityModule {
	private final Activity activity;

	public ActivityModule(Activity activity) {
		this.activity = activity;
	}

	@Provides
	@ActivityContext
	Context provideActivityContext() {
		return activity;
	}
}
