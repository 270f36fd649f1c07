// Stand-in for Amazon IAP: the answer to a purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
    public enum PurchaseRequestStatus
    {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
    }

    String m_RequestId;
    Receipt m_Receipt;
    PurchaseRequestStatus m_Status;

    public PurchaseResponse(String _RequestId, Receipt _Receipt, PurchaseRequestStatus _Status)
    {
        m_RequestId = _RequestId;
        m_Receipt = _Receipt;
        m_Status = _Status;
    }

    public String getRequestId()
    {
        return m_RequestId;
    }

    public Receipt getReceipt()
    {
        return m_Receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus()
    {
        return m_Status;
    }
}
