// Stand-in for Swrve's SwrveConfig: keeps the push sender id and the user id.
package com.swrve.sdk.config;

public class SwrveConfig
{
	final String m_SenderId;
	String m_UserId;

	SwrveConfig(String _SenderId)
	{
		m_SenderId = _SenderId;
	}

	public static SwrveConfig withPush(String _SenderId)
	{
		return new SwrveConfig(_SenderId);
	}

	public void setUserId(String _UserId)
	{
		m_UserId = _UserId;
	}

	@Override
	public String toString()
	{
		return "push " + m_SenderId + " user " + m_UserId;
	}
}
