/*
 * Shows the camera's live picture through a CameraDrawer, placed and sized by two spinners, and
 * saves a JPEG each time the whistle detector reports a whistle. onResume opens the camera, adds a
 * CameraPreview and registers a buffered frame callback that turns each NV21 frame into a Bitmap
 * for the drawer; it also starts the recorder and detector and fills the app catalog. onPause
 * undoes these steps, so camera is null between a pause and the next resume. Photos go to the
 * app's pictures folder, whose path the menu hands to PhotoList.
 */
package com.caltaro.spycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.caltaro.spycamera.catalog.AppCatalog;
import com.caltaro.spycamera.whistle.AudioRecorder;
import com.caltaro.spycamera.whistle.WhistleDetector;
import com.caltaro.spycamera.whistle.WhistleListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher screen: the camera's live picture drawn small over a plain wallpaper, moved and
 * sized by two spinners; a whistle takes a photo.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ActionBarActivity implements WhistleListener
{
	/**
	 * Null from onPause until the next onResume; the whistle handler checks it before taking a
	 * picture.
	 */
	private Camera camera;
	private CameraPreview preview;
	private CameraDrawer drawer;
	private CustomSpinner spPosition, spSize;
	private AudioRecorder recorder;
	private WhistleDetector detector;
	private File photoDir;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		drawer = (CameraDrawer) findViewById(R.id.camera_drawer);
		spPosition = (CustomSpinner) findViewById(R.id.sp_position);
		spSize = (CustomSpinner) findViewById(R.id.sp_size);
		// One listener serves both spinners: it redraws the last frame the drawer already holds
		// with the new position and size, so a change shows without waiting for the next frame.
		AdapterView.OnItemSelectedListener redraw = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				drawer.setImage(drawer.bitmap, spPosition.getSelectedItemPosition(), spSize.getSelectedItemPosition());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		};
		spPosition.setOnItemSelectedListener(redraw);
		spSize.setOnItemSelectedListener(redraw);
		// The app's own pictures folder, where savePhoto writes and whose path PhotoList receives.
		photoDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		camera = Camera.open();
		// A new preview is added to the container on every resume, which is why onPause removes it
		// again.
		preview = new CameraPreview(this, camera);
		((ViewGroup) findViewById(R.id.preview_container)).addView(preview);
		camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback()
		{
			@Override
			public void onPreviewFrame(byte[] data, Camera camera)
			{
				drawer.setImage(toBitmap(data, preview.getCameraPreviewWidth(), preview.getCameraPreviewHeight()),
						spPosition.getSelectedItemPosition(), spSize.getSelectedItemPosition());
				// With a buffered callback the camera only fills buffers that are queued, so
				// without requeueing here frames would stop after the first.
				preview.queuePreviewBuffer();
			}
		});

		recorder = new AudioRecorder();
		recorder.start();
		detector = new WhistleDetector(recorder);
		detector.setListener(this);
		detector.start();

		AppCatalog.setViewIds(new int[] {R.id.app_image1, R.id.app_image2, R.id.app_image3, R.id.app_image4});
		AppCatalog.setTextIds(new int[] {R.id.app_text1, R.id.app_text2, R.id.app_text3, R.id.app_text4});
		AppCatalog.showApps(this);
	}

	@Override
	protected void onPause()
	{
		// The detector is stopped before the recorder it reads from, and the frame callback is
		// cleared before the preview stops and the camera is released.
		detector.stopListening();
		recorder.stopRecording();
		camera.setPreviewCallbackWithBuffer(null);
		camera.stopPreview();
		camera.release();
		// Lets a whistle that arrives after the pause see that no camera is open.
		camera = null;
		((ViewGroup) findViewById(R.id.preview_container)).removeView(preview);
		super.onPause();
	}

	// Decodes an NV21 frame (a full-size luma plane, then interleaved V and U at half size) to pixels
	private static Bitmap toBitmap(byte[] nv21, int width, int height)
	{
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			// Chroma starts after the width*height luma bytes, with one row of width bytes for
			// every two picture rows; x & ~1 picks the V,U pair that two neighbouring pixels
			// share, so for x = 321 V is at uv + 320 and U at uv + 321.
			int uv = width * height + (y >> 1) * width;
			for (int x = 0; x < width; x++)
			{
				// For an all-128 frame, lum = 1.164 * (128 - 16) = 130.368 and u = v = 0, so each
				// channel becomes 130.
				float lum = 1.164f * Math.max(0, (nv21[y * width + x] & 0xff) - 16);
				int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
				int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
				pixels[y * width + x] = Color.rgb(clamp(lum + 1.596f * v), clamp(lum - 0.813f * v - 0.391f * u), clamp(lum + 2.018f * u));
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(float value)
	{
		// Truncates toward zero, then limits to 0..255: 300.7 gives 255 and -5.2 gives 0.
		return Math.max(0, Math.min(255, (int) value));
	}

	@Override
	public void onWhistle()
	{
		// onPause clears camera on the UI thread, so running the capture there keeps the null
		// check and takePicture from interleaving with the release.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The whistle may come after the screen was paused and the camera released.
				if (camera == null)
					return;
				camera.takePicture(null, null, new Camera.PictureCallback()
				{
					@Override
					public void onPictureTaken(byte[] data, Camera camera)
					{
						savePhoto(data);
						// The preview stops for a picture, so it is restarted and the buffer
						// queued again for frames to reach the drawer.
						camera.startPreview();
						preview.queuePreviewBuffer();
					}
				});
			}
		});
	}

	private void savePhoto(byte[] jpeg)
	{
		// Milliseconds keep apart photos taken within one second; Locale.US keeps the digits
		// ASCII.
		String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date()) + ".jpg";
		try
		{
			// Keeps the photos out of the gallery; PhotoList hides this marker.
			new File(photoDir, ".nomedia").createNewFile();
			// createNewFile leaves an existing marker as it is, so it is harmless on every save;
			// an IOException from either file is only printed.
			FileOutputStream out = new FileOutputStream(new File(photoDir, name));
			out.write(jpeg);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_photos)
		{
			Intent intent = new Intent(this, PhotoList.class);
			intent.putExtra(PhotoList.BUNDLE_PATH_TO_DIR, photoDir.getPath());
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
