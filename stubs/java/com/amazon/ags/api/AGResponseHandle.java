// Stand-in for Amazon GameCircle's AGResponseHandle: holds a request's response and hands it to the
// callback that is set.
package com.amazon.ags.api;

public class AGResponseHandle<T>
{
    final T m_Response;

    public AGResponseHandle(T _Response)
    {
        m_Response = _Response;
    }

    public void setCallback(AGResponseCallback<T> _Callback)
    {
        // Answers at once, not when a response arrives.
        _Callback.onComplete(m_Response);
    }
}
