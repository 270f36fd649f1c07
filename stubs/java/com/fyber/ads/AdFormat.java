// Stand-in for Fyber's AdFormat (no ad is ever missing here).
package com.fyber.ads;

public enum AdFormat
{
}
