package com.bravilor.util;

// A billing call that failed, with its result
public class IabException extends Exception
{
	IabResult m_Result;

	/**
	 * Only this package creates these; the message is the result's.
	 */
	IabException(IabResult _Result)
	{
		super(_Result.getMessage());
		m_Result = _Result;
	}

	public IabResult getResult()
	{
		return m_Result;
	}
}
