/*
 * Live wallpaper whose engine decodes the wall drawable once, scaled to the surface size, and
 * paints it at the origin. The decoded bitmap is shared between loading and drawing under
 * bitmapLock. onSurfaceChanged loads it only while none is held and draws, onVisibilityChanged
 * redraws when shown, and onSurfaceDestroyed drops it so the next surface change decodes it again.
 */
package com.caltaro.spycamera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class CameraWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine()
    {
        // Each call builds a new engine with its own bitmap and lock.
        return new WallpaperRenderer();
    }

    private final class WallpaperRenderer extends Engine
    {
    	private Bitmap bmPresent;
        /**
         * Guards bmPresent so a draw never sees a half-finished load.
         */
        private Object bitmapLock=new Object();
    	private int width,height;
        private Paint paint = new Paint();

        public WallpaperRenderer()
        {
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(10f);
        }
        
        @Override
        public final void onVisibilityChanged(boolean visible)
        {
            if (visible)
            {
                drawFrame();
            }
        }

        @Override
        public final void onSurfaceDestroyed(SurfaceHolder holder)
        {
            super.onSurfaceDestroyed(holder);
            // Clearing it makes the next onSurfaceChanged decode a fresh bitmap.
            bmPresent=null;
            System.gc();
        }

        @Override
        public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
        	this.width = width;
        	this.height = height;
        	// A size change while a bitmap is held keeps the old bitmap and does not redraw here.
        	if(bmPresent==null)
        	{
	        	synchronized(bitmapLock)
	    		{
	            	//Load the bitmap at a size close to the current surface size
	        		
	        		Resources r = getResources();
	        		int reqWidth = this.width , reqHeight = this.height;
	        		 // First decode with inJustDecodeBounds=true to check dimensions
	        	    final BitmapFactory.Options options = new BitmapFactory.Options();
	        	    // This pass only fills outWidth and outHeight, allocating no pixels.
	        	    options.inJustDecodeBounds = true;
	        	    BitmapFactory.decodeResource(r, R.drawable.wall, options);
    		        
    		        // Calculate inSampleSize
    		        // Raw height and width of image
	        	    final int imageHeight = options.outHeight;
	        	    final int imageWidth = options.outWidth;
	        	    int inSampleSize = 1;

	        	    // Ratio uses the shorter image side; for a 3000x2000 image and 720x1280
	        	    // surface, round(2000/1280)=2, while 2000x1200 gives round(0.94)=1, a
	        	    // full-size decode.
	        	    if (imageHeight > reqHeight || imageWidth > reqWidth)
	        	    {
	        	        if (imageWidth > imageHeight)
	        	        {
	        	            inSampleSize = Math.round((float)imageHeight / (float)reqHeight);
	        	        }
	        	        else
	        	        {
	        	            inSampleSize = Math.round((float)imageWidth / (float)reqWidth);
	        	        }
	        	    }

    		        // Decode bitmap with inSampleSize set
    		        options.inSampleSize = inSampleSize;
    		        options.inJustDecodeBounds = false;
    		        
    		        Bitmap bmOriginal = BitmapFactory.decodeResource(r, R.drawable.wall, options);
    		        
	        		// Stretches to the exact surface size, so the image's aspect ratio is not
	        		// kept.
	        		bmPresent = Bitmap.createScaledBitmap(bmOriginal, this.width, this.height, true);
	    		}
	            // Paints the new bitmap at once rather than waiting for a visibility change.
	            drawFrame();
        	}
            super.onSurfaceChanged(holder, format, width, height);
        }

        private void drawFrame()
        {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try
            {
                // lockCanvas can return null when no surface is ready, so every later step checks
                // c.
                c = holder.lockCanvas();
                synchronized(bitmapLock)
        		{
                    if (c != null)
                    {
                    	if(bmPresent!=null)
                    	{
                    		//Draw the bitmap on the surface
                            c.drawBitmap(bmPresent, 0, 0, paint);
                    	}
                    }
        		}
            }
            finally
            {
                if (c != null)
                {
                	// Posting in finally releases the canvas even if drawing throws; it is skipped
                	// when nothing was locked.
                	holder.unlockCanvasAndPost(c);
                }
            }
        }
    }

}
