package com.dalvonix.candys.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play reports it in its purchase data (JSON). */
public class Purchase {
	private final String sku;
	private final String token;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		sku = json.getString("productId");
		token = json.getString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	String getToken() {
		return token;
	}
}
