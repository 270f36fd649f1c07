package com.bravilor.facebook;

// An error that the Facebook service reports
public class FacebookError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message is the service's error text as received.
	 */
	public FacebookError(String _Message)
	{
		super(_Message);
	}
}
