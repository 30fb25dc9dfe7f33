package com.caltaro.spycamera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: the main screen is created, started and resumed,
 * its camera preview gets a surface, a few frames of a made-up colour-bar picture come from
 * Robolectric's camera shadow (the device's camera), and the screen is written to
 * target/main-screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ActivityController<MainActivity> controller = MainActivityTest.resume();
		MainActivity activity = controller.get();
		((CustomSpinner) activity.findViewById(R.id.sp_position)).setSelection(1);
		((CustomSpinner) activity.findViewById(R.id.sp_size)).setSelection(3);

		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		for (int frame = 0; frame < 3; frame++)
			shadowOf(camera).invokePreviewCallback(colourBars(size.width, size.height, frame));

		View screen = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, width, height);
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		controller.pause();
		System.out.println("Camera preview " + size.width + "x" + size.height + "; screen written to " + png.getAbsolutePath());
	}

	// Eight vertical colour bars in NV21, moved one bar on each frame
	private static byte[] colourBars(int width, int height, int frame)
	{
		int[][] bars = {{255, 255, 255}, {255, 255, 0}, {0, 255, 255}, {0, 255, 0}, {255, 0, 255}, {255, 0, 0}, {0, 0, 255}, {0, 0, 0}};
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int[] rgb = bars[(x * 8 / width + frame) % 8];
				nv21[y * width + x] = (byte) (0.257 * rgb[0] + 0.504 * rgb[1] + 0.098 * rgb[2] + 16);
				int uv = width * height + (y / 2) * width + (x & ~1);
				nv21[uv] = (byte) (0.439 * rgb[0] - 0.368 * rgb[1] - 0.071 * rgb[2] + 128);
				nv21[uv + 1] = (byte) (-0.148 * rgb[0] - 0.291 * rgb[1] + 0.439 * rgb[2] + 128);
			}
		}
		return nv21;
	}
}
