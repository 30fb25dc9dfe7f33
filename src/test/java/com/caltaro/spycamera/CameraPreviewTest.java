/*
 * Checks, with Robolectric's camera shadow and the surface callbacks called by hand, how
 * CameraPreview picks a preview size and queues its frame buffer.
 */
package com.caltaro.spycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w100dp-h100dp")
public class CameraPreviewTest
{
	@Test
	public void takesTheSmallestSizeWhenNoneFitsTheScreensBudget()
	{
		// On a 100dp by 100dp screen no preview size fits the share of screen pixels allowed, so
		// the smallest, 320x240, is expected.
		Camera camera = Camera.open();
		CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(), camera);
		preview.surfaceCreated(preview.getHolder());
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		assertEquals(240, camera.getParameters().getPreviewSize().height);
	}

	@Test
	public void queuesABufferAgainWhenTheSurfaceIsCreatedAgain()
	{
		Camera camera = Camera.open();
		CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(), camera);
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceDestroyed(preview.getHolder());
		preview.surfaceCreated(preview.getHolder());
		assertNotNull(preview.previewBuffer);
		// Index 1 is the second buffer given to the camera: re-creating the surface has to queue
		// the current buffer again, or buffered frames would stop arriving.
		assertSame(preview.previewBuffer, shadowOf(camera).getAddedCallbackBuffers().get(1));
	}
}
