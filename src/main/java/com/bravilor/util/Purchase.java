package com.bravilor.util;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase, read from the purchase data (JSON) that the billing service signed
public class Purchase
{
	String m_Sku;
	String m_DeveloperPayload;

	Purchase(String _Json) throws JSONException
	{
		JSONObject l_Json = new JSONObject(_Json);
		// productId is required: without it a JSONException is thrown. developerPayload is
		// optional and is empty when absent.
		m_Sku = l_Json.getString("productId");
		m_DeveloperPayload = l_Json.optString("developerPayload");
	}

	public String getSku()
	{
		return m_Sku;
	}

	public String getDeveloperPayload()
	{
		return m_DeveloperPayload;
	}
}
