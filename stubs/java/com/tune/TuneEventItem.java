// Stand-in for Tune's TuneEventItem: keeps the name, unit price and quantity.
package com.tune;

import java.util.Arrays;

public class TuneEventItem
{
	final String m_Name;
	double m_UnitPrice;
	int m_Quantity;

	public TuneEventItem(String _Name)
	{
		m_Name = _Name;
	}

	public TuneEventItem withUnitPrice(double _UnitPrice)
	{
		m_UnitPrice = _UnitPrice;
		return this;
	}

	public TuneEventItem withQuantity(int _Quantity)
	{
		m_Quantity = _Quantity;
		return this;
	}

	@Override
	public String toString()
	{
		return Arrays.asList(m_Name, m_UnitPrice, m_Quantity).toString();
	}
}
