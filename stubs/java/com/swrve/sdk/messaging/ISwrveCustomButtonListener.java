// Stand-in for Swrve's ISwrveCustomButtonListener: told of a custom button pressed in a message.
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener
{
	void onAction(String _OfferId, String _Action);
}
