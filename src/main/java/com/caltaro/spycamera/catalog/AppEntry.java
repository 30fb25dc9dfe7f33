/*
 * Holds one catalog app's id, its install state and its slot.
 */
package com.caltaro.spycamera.catalog;

public final class AppEntry
{
	int appId;
	int viewId;
	boolean installed;
	
	public AppEntry(int appId)
	{
		this.appId = appId;
	}
}
