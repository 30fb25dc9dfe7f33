package com.caltaro.spycamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * A basic Camera preview class
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private SurfaceHolder holder;
	private Camera camera;
	private Context context;
	private int previewWidth,previewHeight;
	public byte[] previewBuffer=null;

	public CameraPreview(Context context, Camera camera)
	{
		super(context);
		this.context=context;
		this.camera = camera;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
		// Older platforms need push buffers for a camera preview. Newer ones ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public int getCameraPreviewWidth()
	{
		return previewWidth;
	}
	
	public int getCameraPreviewHeight()
	{
		return previewHeight;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void surfaceCreated(SurfaceHolder holder)
	{		
		Camera.Parameters parameters = camera.getParameters();
		List<String> balance=parameters.getSupportedWhiteBalance();
		if(balance!=null)//white balance
		{
			if(balance.contains(Camera.Parameters.WHITE_BALANCE_SHADE))
			{
				parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_SHADE);
			}
			else if(balance.contains(Camera.Parameters.WHITE_BALANCE_AUTO))
			{
				parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}
		}
		//Set scene mode to auto
		List<String> sceneModes=parameters.getSupportedSceneModes();
		if(sceneModes!=null)
		{
			if(sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO))
			{
				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			}
		}
		//set focus mode
		List<String> focusModes=parameters.getSupportedFocusModes();
		//Android 2.3 and over only
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			{
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			{
				 parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}
		else
		{
			if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			{
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
				
		}
		// Pushes exposure compensation to its brightest supported step.
		parameters.setExposureCompensation(parameters.getMaxExposureCompensation());
		
		//Get the current screen size
		Display d=((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width,height;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point ss=new Point();
			d.getSize(ss);
			width=ss.x;
			height=ss.y;
		}
		else
		{
			width=d.getWidth();
			height = d.getHeight();
		}
		// The pixel budget shrinks as the screen grows. A 1080x1920 screen has 2,073,600 pixels,
		// which is over 2M, so the budget is 20% = 414,720. That admits 640x480 (307,200) but not
		// 1280x720 (921,600).
		int maxPixels;
		//Max pixels to be used for Preview
		if (width*height>2000000)
			maxPixels=(int) (width*height*0.200);
		else if (width*height>1000000)
			maxPixels=(int) (width*height*0.400);
		else if (width*height>400000)
			maxPixels=(int) (width*height*0.500);
		else
			maxPixels=(int) (width*height*0.850);

		//Get all supported preview sizes
		List<Camera.Size> allSupportedSize = parameters.getSupportedPreviewSizes();
		//get the largest that will fit
		Camera.Size bestSize=null,smallestSize=null;
		// Keeps the largest size within budget. It also tracks the smallest size as a fallback for
		// when no size fits.
		for (Camera.Size size : allSupportedSize)
		{
			if(size.width*size.height<=maxPixels)
			{
				if(bestSize == null)
				{
					bestSize=size;
				}
				else
				{
					if(bestSize.width*bestSize.height < size.width*size.height) bestSize = size;
				}
			}
			if(smallestSize == null)
			{
				smallestSize=size;
			}
			else
			{
				if(smallestSize.width*smallestSize.height > size.width*size.height) smallestSize = size;
			}
		}

		//We should always have a best size any how
		Camera.Size useThisSize;
		if(bestSize!=null)
		{
			useThisSize=bestSize;
		}
		else
		{
			useThisSize=smallestSize;
		}
		parameters.setPreviewSize(useThisSize.width,useThisSize.height);

		// Set the camera parameters to what we want
		camera.setParameters(parameters);

		try
		{
			// The display must be attached before startPreview.
			camera.setPreviewDisplay(holder);
			camera.startPreview();

			// And now we have a prewview window, so lets set a real buffer..
			configurePreviewBuffer();

		} catch (IOException e)
		{
			// Without a display the preview does not start, so no frames arrive.
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		previewBuffer=null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		configurePreviewBuffer();
	}
	
	private void configurePreviewBuffer()
	{
		Camera.Parameters parameters = camera.getParameters();
		
		Camera.Size previewSize = parameters.getPreviewSize();
		// When we change the preview buffer size, or the surface was destroyed, we need to Allocate a new buffer to recieve frames in.
		if (previewBuffer == null || previewSize.width != previewWidth || previewSize.height != previewHeight)
		{
			previewWidth = previewSize.width;
			previewHeight = previewSize.height;
			
			float wh=previewWidth*previewHeight;
			// The float cast keeps fractional bytes per pixel. NV21 has 12 bits, so 1.5 bytes;
			// integer 12/8 would give 1. At 640x480 that is 460,800 bytes.
			int bytes = (int)((float)ImageFormat.getBitsPerPixel(parameters.getPreviewFormat())/8*wh);
			
			previewBuffer = new byte[bytes];
	
			// Queue a new buffer on the preview surface
			queuePreviewBuffer();
		}
	}
	
    public final void queuePreviewBuffer()
    {
    	// Each queued buffer receives one frame. Call this again after every frame is handled or
    	// frames stop arriving.
    	if (camera != null && previewBuffer!=null)
    	{
    		camera.addCallbackBuffer(previewBuffer);
    	}
    }
}
