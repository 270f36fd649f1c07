package com.bravilor.inbetween;

public final class R 
{
	// Classes
	public static final class string 
	{
		// Public constants
		public static final int app_name        =   0x7f060000;
		public static final int facebook_error	= 	0x7f060001;
	}
}
