// Stand-in for Adjust's AdjustEvent: keeps the event token and revenue.
package com.adjust.sdk;

public class AdjustEvent
{
	final String m_Token;
	double m_Revenue;
	String m_Currency;

	public AdjustEvent(String _Token)
	{
		m_Token = _Token;
	}

	public void setRevenue(double _Revenue, String _Currency)
	{
		m_Revenue = _Revenue;
		m_Currency = _Currency;
	}
}
