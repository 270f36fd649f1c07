// Stand-in for Fyber's VirtualCurrencyErrorResponse (never sent by the stand-in).
package com.fyber.currency;

public class VirtualCurrencyErrorResponse
{
}
