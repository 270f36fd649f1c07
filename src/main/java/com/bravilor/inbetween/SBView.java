package com.bravilor.inbetween;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class SBView extends View 
{
	// Private members
	private boolean m_IsFirstRun = true;
	
	// Construction && destruction
	public SBView(Context _Context) 
	{
		super(_Context);	

        // Suggest that this view can be focused
        setFocusable(true);
        setEnabled(true);
        setFocusableInTouchMode(true);		
	}
    
	// Public methods
    @Override 
    public boolean onCheckIsTextEditor() 
    {
        // Report no text editor on the first call only, a text editor afterwards
        boolean Result = false;
        
        // The first query returns false and every later one returns true, so the keyboard is
        // offered only after the first check.
        if (m_IsFirstRun) 
        {
        	m_IsFirstRun = false;
        } 
        else 
        {
        	Result = true;
        }
        
        return Result;
    }	 
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo _OutAttrs)
	{
	    // "Editor info" instance describes how the keyboard will be initialized.
		_OutAttrs.actionId = EditorInfo.IME_ACTION_DONE;
		_OutAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
		// TYPE_NULL with no extract UI keeps the keyboard from editing text itself; input comes
		// through raw key events, as in SBInputConnection.
		_OutAttrs.inputType = InputType.TYPE_NULL;
		
	    return new SBInputConnection(this, false);
	}

}
