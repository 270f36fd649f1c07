// Stand-in for Swrve's SwrveResourceManager: answers the attributes of the resources it was given.
package com.swrve.sdk;

import java.util.HashMap;
import java.util.Map;

public class SwrveResourceManager
{
	final Map<String, String> m_Attributes = new HashMap<String, String>();

	// What the Swrve server hands over as the app's resources.
	public void put(String _Resource, String _Attribute, String _Value)
	{
		m_Attributes.put(_Resource + "." + _Attribute, _Value);
	}

	public String getAttributeAsString(String _Resource, String _Attribute, String _Default)
	{
		String l_Value = m_Attributes.get(_Resource + "." + _Attribute);
		return l_Value != null ? l_Value : _Default;
	}
}
