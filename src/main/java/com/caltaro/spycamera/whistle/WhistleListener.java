/*
 * Callback fired each time a detector confirms a whistle.
 */
package com.caltaro.spycamera.whistle;

public interface WhistleListener
{
	public void onWhistle();
}
