/*
 * Checks that the wallpaper engine, on a surface change, keeps the wall picture scaled to the
 * surface's size and draws it.
 */
package com.caltaro.spycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraWallpaperServiceTest
{
	@Test
	public void drawsTheWallScaledToTheSurface()
	{
		// Only the engine is needed; the service itself is set up just to create it.
		WallpaperService.Engine engine = Robolectric.setupService(CameraWallpaperService.class).onCreateEngine();
		// The host allows drawing once the surface is ready.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 200, 300);

		// bmPresent is expected at the surface's size, 200 by 300.
		Bitmap wall = ReflectionHelpers.getField(engine, "bmPresent");
		assertEquals(200, wall.getWidth());
		assertEquals(300, wall.getHeight());
		Canvas canvas = engine.getSurfaceHolder().lockCanvas();
		// The legacy canvas shadow describes the drawing calls made on it in words; passing the
		// description as the message shows what was drawn when the check fails.
		String drawn = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription();
		assertTrue(drawn, drawn.contains("drawable/wall scaled to 200 x 300"));
	}
}
