// Stand-in for Fyber's VirtualCurrencyResponse: the currency and coins credited.
package com.fyber.currency;

public class VirtualCurrencyResponse
{
	final String m_CurrencyId;
	final double m_DeltaOfCoins;

	public VirtualCurrencyResponse(String _CurrencyId, double _DeltaOfCoins)
	{
		m_CurrencyId = _CurrencyId;
		m_DeltaOfCoins = _DeltaOfCoins;
	}

	public String getCurrencyId()
	{
		return m_CurrencyId;
	}

	public double getDeltaOfCoins()
	{
		return m_DeltaOfCoins;
	}
}
