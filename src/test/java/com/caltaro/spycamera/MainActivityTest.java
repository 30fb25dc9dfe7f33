/*
 * Runs MainActivity under Robolectric with a faked camera, microphone and package manager, and
 * checks frame drawing, photos taken on a whistle and the catalog's store links. resume is the
 * shared start-up, also used by other test classes, and feedMicrophone scripts what each audio
 * read returns. After every test, pause pauses the activity and clears the audio source, so one
 * test's threads and script don't reach the next.
 */
package com.caltaro.spycamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest
{
	private ActivityController<MainActivity> controller;

	/** Starts the main screen as Android does and gives the camera preview its surface. */
	static ActivityController<MainActivity> resume()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.preview_container);
		// The container's first child is the CameraPreview added in onResume; its fake holder lets
		// the test fire the surface callbacks Android would.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(container.getChildAt(0))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// Surface creation is what sets the preview size and queues the first buffer, as
		// CameraPreviewTest shows.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1, 1);
		return controller;
	}

	/**
	 * Feeds the microphone one buffer a letter of the script: W a 2 kHz whistle, N random noise, Q
	 * silence; the last letter goes on.
	 */
	public static void feedMicrophone(final String script, final AtomicInteger reads)
	{
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking)
			{
				// Each read uses one letter and counts itself in reads; past the end of the script
				// the last letter repeats.
				char kind = script.charAt(Math.min(reads.getAndIncrement(), script.length() - 1));
				for (int i = 0; i < sizeInBytes / 2; i++)
				{
					// Samples have amplitude 8000; the sine assumes 44100 samples a second and
					// restarts its phase with each buffer.
					double sample = kind == 'W' ? 8000 * Math.sin(2 * Math.PI * 2000 * i / 44100) : kind == 'N' ? 8000 * (Math.random() * 2 - 1) : 0;
					// Each 16-bit sample is stored low byte first, then high byte.
					audioData[offsetInBytes + 2 * i] = (byte) (short) sample;
					audioData[offsetInBytes + 2 * i + 1] = (byte) ((short) sample >> 8);
				}
				return sizeInBytes;
			}
		});
	}

	@After
	public void pause()
	{
		// Pausing releases the camera and stops the detector and recorder, whose threads would
		// otherwise keep running.
		if (controller != null)
			controller.pause();
		ShadowAudioRecord.clearSource();
	}

	private File[] photos()
	{
		File dir = controller.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return dir.listFiles(new java.io.FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				// Only .jpg files count, which leaves out the .nomedia marker.
				return file.getName().endsWith(".jpg");
			}
		});
	}

	@Test
	public void drawsEachCameraFrameOnTheDrawer()
	{
		controller = resume();
		MainActivity activity = controller.get();
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		// A 1080x1920 screen allows 20% of its pixels: 640x480 is the largest size that fits.
		Camera.Size size = camera.getParameters().getPreviewSize();
		assertEquals(640, size.width);
		assertEquals(480, size.height);

		// An NV21 frame is width*height*3/2 bytes; all 128 is mid-grey with no colour, decoding to
		// 130, 130, 130.
		byte[] grey = new byte[640 * 480 * 3 / 2];
		Arrays.fill(grey, (byte) 128);
		shadowOf(camera).invokePreviewCallback(grey);
		CameraDrawer drawer = (CameraDrawer) activity.findViewById(R.id.camera_drawer);
		assertEquals(640, drawer.bitmap.getWidth());
		assertEquals(480, drawer.bitmap.getHeight());
		int pixel = drawer.bitmap.getPixel(321, 17);
		assertEquals(Color.rgb(130, 130, 130), pixel);
		// One buffer queued when the surface was created, and one more after this frame.
		assertEquals(2, shadowOf(camera).getAddedCallbackBuffers().size());

		CustomSpinner position = (CustomSpinner) activity.findViewById(R.id.sp_position);
		shadowOf(drawer).clearWasInvalidated();
		// Reselecting the current item is still expected to redraw the drawer.
		position.setSelection(position.getSelectedItemPosition());
		assertTrue(shadowOf(drawer).wasInvalidated());
	}

	@Test
	public void aWhistleTakesAPhotoThatThePhotoListShows() throws Exception
	{
		AtomicInteger reads = new AtomicInteger();
		// Three whistle buffers make one call, and the silence after them keeps a second photo
		// from being taken.
		feedMicrophone("WWWQ", reads);
		controller = resume();
		// Polls up to 200 times, 20 ms apart; idling the main looper runs the posted capture and
		// its picture callback.
		for (int i = 0; i < 200 && photos().length == 0; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, photos().length);

		shadowOf(controller.get()).clickMenuItem(R.id.action_photos);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		PhotoList list = Robolectric.buildActivity(PhotoList.class, intent).setup().get();
		ListView listed = (ListView) list.findViewById(R.id.lv_photos);
		assertEquals(1, listed.getCount());
		assertEquals(photos()[0].getName(), listed.getItemAtPosition(0));
	}

	@Test
	public void noiseTakesNoPhoto() throws Exception
	{
		AtomicInteger reads = new AtomicInteger();
		feedMicrophone("N", reads);
		controller = resume();
		// Waits until 30 noise buffers have been read, then runs anything posted before checking.
		while (reads.get() < 30)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, photos().length);
	}

	@Test
	public void showsTheNextAppsNotInstalledAndOpensTheirStorePages()
	{
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.caltaro.nightvisioncamera";
		// With this package installed, the four slots are expected to hold these apps in this
		// order.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		controller = resume();
		MainActivity activity = controller.get();

		int[] imageIds = {R.id.app_image1, R.id.app_image2, R.id.app_image3, R.id.app_image4};
		int[] textIds = {R.id.app_text1, R.id.app_text2, R.id.app_text3, R.id.app_text4};
		int[] images = {R.drawable.othergame_4, R.drawable.othergame_17, R.drawable.othergame_12, R.drawable.othergame_8};
		String[] names = {"Transparent Phone HD Effect", "Metal Detector HD", "Mega Zoom Camera", "Cartoon Camera HD"};
		for (int i = 0; i < 4; i++)
		{
			ImageView image = (ImageView) activity.findViewById(imageIds[i]);
			assertEquals(ImageView.VISIBLE, image.getVisibility());
			assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			assertEquals(names[i], ((TextView) activity.findViewById(textIds[i])).getText().toString());
		}

		// The third slot is expected to open its store page through the market scheme.
		activity.findViewById(R.id.app_image3).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.caltaro.megazoomcamera"), market.getData());
	}

	@Test
	public void opensTheStorePageOverHttpWhereNothingHandlesMarket()
	{
		controller = resume();
		Uri page = Uri.parse("http://play.google.com/store/apps/details?id=com.caltaro.transparentphone");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
		// Only the http page resolves, and with activity checking on, starting the market intent
		// fails, so the click has to fall back to the web page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		controller.get().findViewById(R.id.app_image1).performClick();
		assertEquals(page, shadowOf(controller.get()).getNextStartedActivity().getData());
	}
}
