package com.bravilor.util;

import java.util.ArrayList;

// The items the user owns, as queryInventory found them
public class Inventory
{
	ArrayList<String> m_OwnedSkus = new ArrayList<String>();

	public ArrayList<String> getAllOwnedSkus()
	{
		// A copy, so callers cannot change the inventory.
		return new ArrayList<String>(m_OwnedSkus);
	}
}
