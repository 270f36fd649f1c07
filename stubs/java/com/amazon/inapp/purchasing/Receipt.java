// Stand-in for Amazon IAP: the receipt of an item the account owns.
package com.amazon.inapp.purchasing;

public class Receipt
{
    String m_Sku;

    public Receipt(String _Sku)
    {
        m_Sku = _Sku;
    }

    public String getSku()
    {
        return m_Sku;
    }
}
