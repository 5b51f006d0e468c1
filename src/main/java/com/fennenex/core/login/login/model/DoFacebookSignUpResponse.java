package com.fennenex.core.login.login.model;

import com.fennenex.data.Data;

public class DoFacebookSignUpResponse extends SignupServerResponse
{
	private boolean loginCompleted;

	public DoFacebookSignUpResponse(String rawResponse)
	{
		// Must run first: checkLoginCompleted reads rawJsonObject, which the base constructor
		// parses.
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
