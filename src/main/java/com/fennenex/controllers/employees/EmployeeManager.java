/*
 * Read access to the club's coach, finance and executive employees.
 */
package com.fennenex.controllers.employees;

import com.fennenex.data.employees.Employee;

/** The club's employees. */
public interface EmployeeManager {
	Employee getCoach();

	Employee getFinance();

	Employee getExecutive();
}
