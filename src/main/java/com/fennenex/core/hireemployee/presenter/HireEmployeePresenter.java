package com.fennenex.core.hireemployee.presenter;

import com.fennenex.data.employees.Employee;

/**
 * Loads the employees of one type for hire (1 coach, 2 marketing director) and hires them.
 */
public interface HireEmployeePresenter {
	void setView(HireEmployeeView view);

	void initialize(int employeeType);

	void hire(Employee employee);

	boolean hasToLoadTutorial();
}
