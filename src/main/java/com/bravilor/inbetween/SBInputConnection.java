package com.bravilor.inbetween;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

public class SBInputConnection extends BaseInputConnection 
{
	// Private members
	private final KeyEvent		m_DelKeyDownEvent;
	private final KeyEvent		m_DelKeyUpEvent;
	
	// Constructors
	public SBInputConnection(View _TargetView, boolean _IsFullEditor)
	{
		super (_TargetView, _IsFullEditor);
		
		m_DelKeyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
	    m_DelKeyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);		
	}
	
	// Public methods
	@Override
	public boolean deleteSurroundingText(int _BeforeLength, int _AfterLength)
	{
		// Send a delete key press for a single character deleted before the cursor
		if (_BeforeLength == 1 && _AfterLength == 0) 
		{
			// A one-character backspace is also sent as DEL key events, because the view keeps no
			// text and the native side reads keys.
			super.sendKeyEvent(m_DelKeyDownEvent);
			super.sendKeyEvent(m_DelKeyUpEvent);
		}

		// The base deletion still runs after the key events.
		return super.deleteSurroundingText(_BeforeLength, _AfterLength);	
	}

	@Override
    public CharSequence getTextBeforeCursor(int _Length, int _Flags)
	{
		// Always report 1024 spaces before the cursor, whatever is asked for
		return new String(new char[1024]).replace("\0", " ");
	}


	@Override
    public CharSequence getTextAfterCursor(int _Length, int _Flags)
	{
		// A single space, so the input method never sees the end of the text as empty.
		return " ";
	}

	@Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags)
	{
		return new ExtractedText();
	}
}
