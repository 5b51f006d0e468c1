package com.fennenex;

import com.fennenex.commons.Dialogs;
import com.fennenex.controllers.employees.EmployeeManager;
import com.fennenex.controllers.employees.FMEmployeeManager;

import dagger.Module;
import dagger.Provides;

/** What the app injects (Dagger 1); each class that FMApplication.inject fills is listed here. */
@Module(injects = {EmployeeManager.class, Dialogs.class}, library = true)
public class FMModule {
	private final FMApplication application;

	public FMModule(FMApplication application) {
		this.application = application;
	}

	@Provides
	EmployeeManager provideEmployeeManager() {
		return FMEmployeeManager.getInstance();
	}
}
