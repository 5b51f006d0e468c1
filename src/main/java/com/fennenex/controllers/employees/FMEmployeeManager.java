package com.fennenex.controllers.employees;

import com.fennenex.data.employees.Employee;

import org.json.JSONObject;

/** The club's employees, read from the user's "empleados": entrenador, financiero, ejecutivo. */
public class FMEmployeeManager implements EmployeeManager {
	private static FMEmployeeManager instance;

	private Employee coach = new Employee(null);
	private Employee finance = new Employee(null);
	private Employee executive = new Employee(null);

	public static synchronized FMEmployeeManager getInstance() {
		if (instance == null)
			instance = new FMEmployeeManager();
		return instance;
	}

	public void load(JSONObject empleados) {
		if (empleados == null)
			return;
		coach = new Employee(empleados.optJSONObject("entrenador"));
		finance = new Employee(empleados.optJSONObject("financiero"));
		executive = new Employee(empleados.optJSONObject("ejecutivo"));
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
