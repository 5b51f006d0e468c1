/*
 * The presenter drives this view. After it starts loading, it launches a tutorial or an ad. It
 * passes the list after a server answer that isn't an error. It opens the confirmation alert,
 * whose onAccept runs the hire.
 */
package com.fennenex.core.hireemployee.presenter;

import com.fennenex.ads.model.AdLocation;
import com.fennenex.data.employees.Employee;

import java.util.List;

/**
 * The hire-employee screen, as its presenter sees it.
 */
public interface HireEmployeeView {
	void launchMarketingDirectorTutorial();

	void launchHeadCoachTutorial();

	void showEmployees(List<Employee> employees);

	void showConfirmationAlert(Employee employee, Runnable onAccept);

	void hideConfirmationAlert();

	void scrollToLastEmployee();

	void loadAd(AdLocation location);
}
