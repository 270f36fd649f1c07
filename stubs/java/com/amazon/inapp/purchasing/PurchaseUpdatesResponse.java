// Stand-in for Amazon IAP: the answer to a purchase updates request, the receipts owned (always found).
package com.amazon.inapp.purchasing;

import java.util.List;

public class PurchaseUpdatesResponse
{
    public enum PurchaseUpdatesRequestStatus
    {
        SUCCESSFUL, FAILED
    }

    List<Receipt> m_Receipts;
    Offset m_Offset;

    PurchaseUpdatesResponse(List<Receipt> _Receipts, Offset _Offset)
    {
        m_Receipts = _Receipts;
        m_Offset = _Offset;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
    {
        // Always SUCCESSFUL; Amazon IAP can answer FAILED.
        return PurchaseUpdatesRequestStatus.SUCCESSFUL;
    }

    public List<Receipt> getReceipts()
    {
        return m_Receipts;
    }

    public Offset getOffset()
    {
        return m_Offset;
    }

    public boolean isMore()
    {
        return false;
    }
}
