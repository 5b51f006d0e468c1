package com.fennenex.core.login.login.model;

import com.fennenex.data.Data;

public class DoFTBAccountSignUpResponse extends SignupServerResponse
{
	private boolean loginCompleted;

	public DoFTBAccountSignUpResponse(String rawResponse)
	{
		// The base constructor parses the response first, so rawJsonObject is ready before
		// checkLoginCompleted reads it.
		super(rawResponse);
		this.loginCompleted = checkLoginCompleted();
	}

	private boolean checkLoginCompleted()
	{
		// Login is completed when the response has user data and the team already has a name.
		this.loginCompleted =
				Data.getInstance(rawJsonObject).getJSONObject("Users").toJSONObject().length() > 0 &&
				!Data
						.getInstance(rawJsonObject)
						.getJSONObject("usuario")
						.toJSONObject()
						.optString("nombre_equipo", "")
						.equals("");

		return this.loginCompleted;
	}

	public boolean isLoginCompleted()
	{
		return loginCompleted;
	}
}
