// Stand-in for Tune's TuneEvent: keeps the name, revenue, receipt and items.
package com.tune;

import java.util.Arrays;
import java.util.List;

public class TuneEvent
{
	final String m_Name;
	double m_Revenue;
	String m_CurrencyCode, m_ReceiptData, m_ReceiptSignature;
	List<TuneEventItem> m_Items;

	public TuneEvent(String _Name)
	{
		m_Name = _Name;
	}

	public TuneEvent withRevenue(double _Revenue)
	{
		m_Revenue = _Revenue;
		return this;
	}

	public TuneEvent withCurrencyCode(String _CurrencyCode)
	{
		m_CurrencyCode = _CurrencyCode;
		return this;
	}

	public TuneEvent withReceipt(String _Data, String _Signature)
	{
		m_ReceiptData = _Data;
		m_ReceiptSignature = _Signature;
		return this;
	}

	public TuneEvent withEventItems(List<TuneEventItem> _Items)
	{
		m_Items = _Items;
		return this;
	}

	@Override
	public String toString()
	{
		return Arrays.asList(m_Name, m_Revenue, m_CurrencyCode, m_ReceiptData, m_ReceiptSignature, m_Items).toString();
	}
}
