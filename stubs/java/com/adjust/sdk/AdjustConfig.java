// Stand-in for Adjust's AdjustConfig: keeps the app token, environment and log level.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig
{
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final String m_AppToken;
	final String m_Environment;
	LogLevel m_LogLevel;

	public AdjustConfig(Context _Context, String _AppToken, String _Environment)
	{
		m_AppToken = _AppToken;
		m_Environment = _Environment;
	}

	public void setLogLevel(LogLevel _LogLevel)
	{
		m_LogLevel = _LogLevel;
	}
}
