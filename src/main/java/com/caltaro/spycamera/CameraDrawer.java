/*
 * Draws a bitmap scaled into part of this view: a corner, the center or the whole view, with a
 * zoom divisor setting how small it gets. setImage stores the bitmap, placement and divisor and
 * calls invalidate, which leads to onDraw recomputing the destination rectangle from the current
 * view size.
 */
package com.caltaro.spycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraDrawer extends SurfaceView
{
	/**
	 * While null, onDraw draws nothing; assigning it directly skips the invalidate that setImage
	 * does.
	 */
	public Bitmap bitmap=null;
	/**
	 * Left and top stay 0, so onDraw always takes the whole bitmap as the source.
	 */
	private Rect srcRect=new Rect(0,0,0,0);
	private Rect dstRect=new Rect(0,0,0,0);
	private int scaleMode = 0;
	/**
	 * Divides the view size, so a larger value gives a smaller image; it stays 0 until setImage
	 * gets a level from 0 to 4.
	 */
	private float zoom;
	
	public CameraDrawer(Context context)
	{
		super(context);
		initView();
	}

	public CameraDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public CameraDrawer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	private void initView()
	{
		// A SurfaceView does not call onDraw unless this flag is cleared.
		setWillNotDraw(false);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if(bitmap!=null)
		{
			srcRect.right = bitmap.getWidth();
			srcRect.bottom = bitmap.getHeight();

			// Position of the image on the view: corners, center or full screen
			switch (scaleMode)
			{
				case 0:
					dstRect.left = 0;
					dstRect.top = 0;
					// Top-left corner; for a 1000x800 view and zoom 4 this gives 0,0 to 250,200.
					dstRect.right = (int) (getWidth()/zoom);
					dstRect.bottom = (int) (getHeight()/zoom);
					break;
				case 1:
					// Top-right corner; same example gives left 1000-250=750, so 750,0 to
					// 1000,200.
					dstRect.left = (int) (getWidth()- getWidth()/zoom);
					dstRect.top = 0;
					dstRect.right = getWidth();
					dstRect.bottom = (int) (getHeight()/zoom);
					break;
				case 2:
					dstRect.left = 0;
					dstRect.top = (int) (getHeight()- getHeight()/zoom);
					dstRect.right = (int) (getWidth()/zoom);
					dstRect.bottom = getHeight();
					break;
				case 3:
					dstRect.left = (int) (getWidth()- getWidth()/zoom);
					dstRect.top = (int) (getHeight()- getHeight()/zoom);
					dstRect.right = getWidth();
					dstRect.bottom = getHeight();
					break;
				case 4:
					// Centered: half the view size minus half the scaled size, so 1000x800 at zoom
					// 4 gives 375,300 to 625,500.
					dstRect.left = (int) (getWidth()/2-getWidth()/zoom/2);
					dstRect.top = (int) (getHeight()/2-getHeight()/zoom/2);
					dstRect.right = (int) (getWidth()/2+getWidth()/zoom/2);
					dstRect.bottom = (int) (getHeight()/2+getHeight()/zoom/2);
					break;
				case 5:
					// Full view, ignoring zoom; any other mode value reuses the previous
					// rectangle.
					dstRect.left = 0;
					dstRect.top = 0;
					dstRect.right = getWidth();
					dstRect.bottom = getHeight();
					break;
			}

			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}
	}
	
	public final void setImage(Bitmap b,int scaleMode,int zoomLevel)
	{
		bitmap = b;
		this.scaleMode = scaleMode;
		// Levels 0 to 4 map to divisors 5 down to 1.5; any other level keeps the previous zoom.
		switch (zoomLevel)
		{
			case 0:
				zoom=5;	
				break;
			case 1:
				zoom=4;	
				break;
			case 2:
				zoom=3;	
				break;
			case 3:
				zoom=2;	
				break;
			case 4:
				zoom=1.5f;
				break;
		
		}
		invalidate();
	}
}
