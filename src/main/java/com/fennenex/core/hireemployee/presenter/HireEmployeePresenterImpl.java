package com.fennenex.core.hireemployee.presenter;

import com.fennenex.ads.model.AdLocation;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.employees.CoachEmployee;
import com.fennenex.data.employees.Employee;
import com.fennenex.data.employees.FinanceEmployee;
import com.fennenex.error.ErrorManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the employees of the screen's type (Employees/getData: the hired one first,
 * then those for hire) and hires one after the view's confirmation (Employees/hire, which answers
 * the new list and the user). Error answers are shown by the server task.
 */
public class HireEmployeePresenterImpl implements HireEmployeePresenter {
	private HireEmployeeView view;
	private int employeeType;

	@Override
	public void setView(HireEmployeeView view) {
		this.view = view;
	}

	@Override
	public void initialize(int employeeType) {
		this.employeeType = employeeType;
		call("Employees/getData", "tipo=" + employeeType);
		if (!hasToLoadTutorial())
			view.loadAd(AdLocation.HIRE_EMPLOYEE);
		else if (employeeType == 2)
			view.launchMarketingDirectorTutorial();
		else
			view.launchHeadCoachTutorial();
	}

	@Override
	public void hire(final Employee employee) {
		view.showConfirmationAlert(employee, new Runnable() {
			@Override
			public void run() {
				view.hideConfirmationAlert();
				call("Employees/hire", "id_empleado=" + employee.getId());
			}
		});
	}

	@Override
	public boolean hasToLoadTutorial() {
		return TutorialManager.getInstance().hasUndoneSequence(employeeType == 2 ? SequenceType.MARKETING_DIRECTOR : SequenceType.HEAD_COACH);
	}

	/** Shows the employees of the answer (datos.empleados). */
	private void call(String endpoint, String params) {
		final ConnectToServerAsyncTaskMaster task = new ConnectToServerAsyncTaskMaster(true);
		task.execute(new Connect_Holder(endpoint, params, 2, null, new Runnable() {
			@Override
			public void run() {
				if (ErrorManager.isError(task.getReceivedData()))
					return;
				JSONArray list = task.getReceivedData().optJSONObject("datos").optJSONArray("empleados");
				List<Employee> employees = new ArrayList<Employee>();
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject e = list.optJSONObject(i);
					employees.add(e.optInt("tipo") == 1 ? new CoachEmployee(e) : new FinanceEmployee(e));
				}
				view.showEmployees(employees);
			}
		}));
	}
}
