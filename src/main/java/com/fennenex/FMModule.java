package com.fennenex;

import com.fennenex.commons.Dialogs;
import com.fennenex.controllers.employees.EmployeeManager;
import com.fennenex.controllers.employees.FMEmployeeManager;
import com.fennenex.core.hireemployee.HireEmployee;
import com.fennenex.core.hireemployee.presenter.HireEmployeePresenter;
import com.fennenex.core.hireemployee.presenter.HireEmployeePresenterImpl;

import dagger.Module;
import dagger.Provides;

/** What the app injects (Dagger 1); each class that FMApplication.inject fills is listed here. */
@Module(injects = {EmployeeManager.class, Dialogs.class, HireEmployee.class}, library = true)
public class FMModule {
	private final FMApplication application;

	public FMModule(FMApplication application) {
		this.application = application;
	}

	@Provides
	EmployeeManager provideEmployeeManager() {
		return FMEmployeeManager.getInstance();
	}

	@Provides
	HireEmployeePresenter provideHireEmployeePresenter() {
		return new HireEmployeePresenterImpl();
	}
}
