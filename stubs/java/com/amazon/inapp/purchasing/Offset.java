// Stand-in for Amazon IAP: where a purchase updates request starts.
package com.amazon.inapp.purchasing;

public class Offset
{
    public static final Offset BEGINNING = new Offset();
}
