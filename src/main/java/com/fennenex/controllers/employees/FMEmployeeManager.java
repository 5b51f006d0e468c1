/*
 * Lazy singleton holding three employees. Each starts as an employee built from null data and is
 * replaced when load finds an entry of its tipo in the user's employee array. Connect.reloadUser
 * calls load each time a reloaded user carries data, so the getters return the latest values.
 */
package com.fennenex.controllers.employees;

import com.fennenex.data.employees.CoachEmployee;
import com.fennenex.data.employees.Employee;
import com.fennenex.data.employees.FinanceEmployee;

import org.json.JSONArray;
import org.json.JSONObject;

/** The club's employees, read from the user's "empleados" by tipo: 1 coach, 2 finance, 3 executive. */
public class FMEmployeeManager implements EmployeeManager {
	private static FMEmployeeManager instance;

	private Employee coach = new CoachEmployee(null);
	private Employee finance = new FinanceEmployee(null);
	private Employee executive = new Employee(null);

	public static synchronized FMEmployeeManager getInstance() {
		if (instance == null)
			instance = new FMEmployeeManager();
		return instance;
	}

	public void load(JSONArray empleados) {
		// A null array leaves all three as they were. An employee whose tipo is absent from the
		// array keeps its previous value, and with two entries of one tipo the later one wins.
		for (int i = 0; empleados != null && i < empleados.length(); i++) {
			JSONObject e = empleados.optJSONObject(i);
			// optInt gives 0 when tipo is missing, and like any tipo other than 1, 2 or 3 it
			// matches no branch.
			int tipo = e.optInt("tipo");
			if (tipo == 1)
				coach = new CoachEmployee(e);
			else if (tipo == 2)
				finance = new FinanceEmployee(e);
			else if (tipo == 3)
				executive = new Employee(e);
		}
	}

	@Override
	public Employee getCoach() {
		return coach;
	}

	@Override
	public Employee getFinance() {
		return finance;
	}

	@Override
	public Employee getExecutive() {
		return executive;
	}
}
