// Stand-in for Amazon GameCircle's UpdateProgressResponse: whether a progress update failed.
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse
{
    final boolean m_IsError;

    UpdateProgressResponse(boolean _IsError)
    {
        m_IsError = _IsError;
    }

    public boolean isError()
    {
        return m_IsError;
    }
}
