/*
 * Spinner whose setSelection also calls the item-selected listener when the given position is
 * already selected, so picking the current item again still reaches the listener.
 */
package com.caltaro.spycamera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner
{

	public CustomSpinner(Context context)
	{
		super(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	// Notifies the listener even when the already selected item is selected again
	@Override
	public void setSelection(int position)
	{
		// Read before the super call, which would already have changed the position on a new
		// choice.
		boolean sameSelected = position == getSelectedItemPosition();

		super.setSelection(position);

		if (sameSelected)
		{
			if (getOnItemSelectedListener() != null)
			{
				// Called directly, within this call, with the current view and id.
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			}
		}
	}
}
