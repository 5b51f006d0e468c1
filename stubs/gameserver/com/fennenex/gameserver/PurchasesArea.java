package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the game server stand-in: in-app purchases (InAPPPurchases/validate). A paid store purchase
 * of a product of config.products_pagos credits its coins or cash once per purchase token; the product
 * of the mega prize promotion (its escudos equal bundle.escudos_base) also gives the bundle's items and
 * ends the promotion.
 */
class PurchasesArea extends Area {

	private final Set<String> tokens = new HashSet<>();

	PurchasesArea(GameServer server) {
		super(server);
		server.route("InAPPPurchases/validate", this::validate);
	}

	private Object validate(Map<String, String> params) {
		String sku = params.getOrDefault("product", "");
		JsonObject purchase;
		try {
			purchase = JsonParser.parseString(params.getOrDefault("purchase_data", "")).getAsJsonObject();
		} catch (RuntimeException e) {
			return error("Bad purchase");
		}
		String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : "";
		if (!purchase.has("productId") || !sku.equals(purchase.get("productId").getAsString()) || token.isEmpty()
				|| params.getOrDefault("signature", "").isEmpty()) return error("Bad purchase");
		if (!tokens.add(token)) return error("This purchase was already delivered");
		JsonObject product = null;
		for (JsonElement e : config().getAsJsonArray("products_pagos")) {
			if (e.getAsJsonObject().get("product").getAsString().equals(sku)) product = e.getAsJsonObject();
		}
		if (product == null) return error("No such product");
		add(user(), "escudos", num(product, "escudos"));
		add(user(), "presupuesto", num(product, "cash"));

		JsonObject answer = withUser();
		JsonObject promo = world().getAsJsonObject("promociones");
		if (promo != null && num(product, "escudos") > 0
				&& num(product, "escudos") == num(promo.getAsJsonObject("bundle"), "escudos_base")) {
			JsonArray items = promo.getAsJsonObject("bundle").getAsJsonArray("items");
			for (JsonElement e : items) {
				JsonObject item = e.getAsJsonObject();
				if (num(item, "tipo") == 10) user().addProperty("franquicia_gratis", 1);
				else give(item);
			}
			JsonObject megapremio = new JsonObject();
			megapremio.add("items", items);
			JsonObject wrapper = new JsonObject();
			wrapper.add("megapremio", megapremio);
			JsonObject purchases = new JsonObject();
			purchases.add("megapremio", wrapper);
			answer.add("InAPPPurchases", purchases);
			world().remove("promociones");
		}
		return answer;
	}
}
