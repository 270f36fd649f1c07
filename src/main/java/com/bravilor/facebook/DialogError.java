/*
 * Exception for a failed dialog load that carries a message, a numeric error code and the URL that
 * failed.
 */
package com.bravilor.facebook;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	private int m_ErrorCode;
	private String m_FailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		m_ErrorCode = errorCode;
		m_FailingUrl = failingUrl;
	}

	int getErrorCode() {
		return m_ErrorCode;
	}

	String getFailingUrl() {
		return m_FailingUrl;
	}
}
