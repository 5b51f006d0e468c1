/*
 * Turns a raw signup server reply into typed fields, and hands tutorial steps and special-planet
 * data to their singleton managers. The constructor parses the string once into rawJsonObject,
 * which subclasses read after super returns, then runs each parse step in a fixed order. A
 * JSONException is only logged, and it skips every later step, so those fields keep their defaults
 * of null, false or 0.
 */
package com.fennenex.core.login.login.model;

import com.fennenex.connect.ServerResponse;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.data.Data;
import com.fennenex.data.specialplanet.SpecialPlanetManager;
import com.fennenex.tools.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignupServerResponse extends ServerResponse
{
	private int idFranquicia;
	private boolean isFirstLogin;
	private JSONObject promo;
	private JSONObject dataForHome;
	private String ticket, raw;
	protected JSONObject rawJsonObject;

	public SignupServerResponse(String rawResponse)
	{
		this.raw = rawResponse;
		try
		{
			// If the string is not valid JSON, rawJsonObject stays null and no parse step runs.
			rawJsonObject = new JSONObject(rawResponse);
			parseStatus(rawJsonObject);
			parseTicket(rawJsonObject);
			parseFranchiseId(rawJsonObject);
			parsePromotions(rawJsonObject);
			parseFirstLogin(rawJsonObject);
			parseDataForHome(rawJsonObject);
			parseSignupTutorial(rawJsonObject);
			parseSpecialPlanet(rawJsonObject);
		}
		catch(JSONException e)
		{
			Functions.myLog("Could not parse signup info.");
		}
	}

	private void parseStatus(JSONObject rawJsonObject)
	{
		setStatus(Data.getInstance(rawJsonObject).getInt("status").toInt());
	}

	private void parseSignupTutorial(JSONObject rawJsonObject)
	{
		JSONArray steps = Data.getInstance(rawJsonObject)
		                      .getJSONObject("Users")
		                      .getJSONArray("tutorial").toJSONArray();
		// The tutorial manager is initialised only when at least one step is present, so an empty
		// array leaves its state unchanged.
		if(steps.length() > 0)
			TutorialManager.getInstance().init(steps);
	}

	private void parseSpecialPlanet(JSONObject rawJsonObject)
	{
		SpecialPlanetManager.getInstance().updateSpecialPlanet(
				Data.getInstance(rawJsonObject)
				    .getJSONObject("usuario")
				    .getJSONObject("special_planet")
				    .toJSONObject());
	}

	private void parseFirstLogin(JSONObject rawJsonObject)
	{
		// A missing isFirstLogin defaults to 0, so the flag is true only when the value is exactly
		// 1.
		isFirstLogin = Data.getInstance(rawJsonObject)
		                   .getJSONObject("Users")
		                   .getJSONObject("login")
		                   .getInt("isFirstLogin", 0).toInt() == 1;
	}

	private void parsePromotions(JSONObject rawJsonObject)
	{
		JSONObject datos = Data.getInstance(rawJsonObject)
		                       .getJSONObject("Users")
		                       .getJSONObject("login")
		                       .getJSONObject("datos").toJSONObject();

		// Without a promociones entry, promo stays null.
		if(!datos.has("promociones"))
			return;

		promo = Data.getInstance(datos).getJSONObject("promociones").toJSONObject();
	}

	private void parseTicket(JSONObject rawJsonObject)
	{
		if(Data.getInstance(rawJsonObject).getJSONObject("Users").has("ticket"))
			ticket = Data.getInstance(rawJsonObject).getJSONObject("Users").getString("ticket").toString();
		// The ticket inside Users.login is checked second, so it overwrites a Users-level ticket
		// when both exist.
		if(Data.getInstance(rawJsonObject).getJSONObject("Users").getJSONObject("login").has("ticket"))
			ticket = Data.getInstance(rawJsonObject).getJSONObject("Users")
				.getJSONObject("login").getString("ticket").toString();
	}

	private void parseFranchiseId(JSONObject rawJsonObject)
	{
		idFranquicia = Data.getInstance(rawJsonObject)
		                   .getJSONObject("usuario")
		                   .getInt("id_franquicia").toInt();
	}

	private void parseDataForHome(JSONObject rawJsonObject)
	{
		dataForHome = Data.getInstance(rawJsonObject).getJSONObject("Users").toJSONObject();
	}

	public String getRaw()
	{
		return raw;
	}

	public String getTicket()
	{
		return ticket;
	}

	public boolean hasTicket()
	{
		// A null ticket and an empty ticket both count as having no ticket.
		return ticket != null && !ticket.isEmpty();
	}

	public int getIdFranquicia()
	{
		return idFranquicia;
	}

	public JSONObject getPromo()
	{
		return promo;
	}

	public boolean isFirstLogin()
	{
		return isFirstLogin;
	}

	public JSONObject getDataForHome()
	{
		return dataForHome;
	}
}
