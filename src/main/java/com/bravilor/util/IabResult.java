package com.bravilor.util;

// The outcome of a billing call: a response code (the service's 0..8 or IabHelper's own -1001..-1008)
// and a message that tells it
public class IabResult
{
	int m_Response;
	String m_Message;

	IabResult(int _Response, String _Message)
	{
		m_Response = _Response;
		// The message keeps the code and its description, for example "Setup (response: 3:Billing
		// Unavailable)".
		m_Message = _Message + " (response: " + IabHelper.getResponseDesc(_Response) + ")";
	}

	public int getResponse()
	{
		return m_Response;
	}

	public String getMessage()
	{
		return m_Message;
	}

	public boolean isSuccess()
	{
		// Only 0 is a success; every helper code is a failure.
		return m_Response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return "IabResult: " + m_Message;
	}
}
