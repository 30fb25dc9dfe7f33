/*
 * Drives PhotoList on a temporary folder: listing, opening a photo, refreshing from the menu and
 * deleting all photos after a confirming dialog; the second test starts it without the folder
 * extra.
 */
package com.caltaro.spycamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoListTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsOpensRefreshesAndDeletesPhotos() throws Exception
	{
		File dir = folder.getRoot();
		new File(dir, "a.jpg").createNewFile();
		new File(dir, "b.jpg").createNewFile();
		// The marker is to be hidden, leaving two rows; the file order is not fixed, so each row
		// is checked against both names.
		new File(dir, ".nomedia").createNewFile();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoList.class);
		intent.putExtra(PhotoList.BUNDLE_PATH_TO_DIR, dir.getPath());
		PhotoList activity = Robolectric.buildActivity(PhotoList.class, intent).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.lv_photos);
		assertEquals(2, list.getCount());
		assertTrue("a.jpg b.jpg".contains((String) list.getItemAtPosition(0)));
		assertTrue("a.jpg b.jpg".contains((String) list.getItemAtPosition(1)));

		shadowOf(list).performItemClick(1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals(Uri.fromFile(new File(dir, (String) list.getItemAtPosition(1))), view.getData());

		new File(dir, "c.jpg").createNewFile();
		// The refresh action rereads the folder and picks up c.jpg.
		shadowOf(activity).clickMenuItem(R.id.action_search);
		assertEquals(3, list.getCount());

		shadowOf(activity).clickMenuItem(R.id.action_compose);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the deletion finishes before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Deletion removes the photos but leaves the marker.
		assertArrayEquals(new String[] {".nomedia"}, dir.list());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tx_no_photos).getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());
	}

	@Test
	public void showsTheEmptyTextWithoutAFolder()
	{
		// Without the folder extra, the empty text shows and the list is hidden.
		PhotoList activity = Robolectric.buildActivity(PhotoList.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tx_no_photos).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.lv_photos).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.action_compose);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming deletion with no folder leaves the empty state in place.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tx_no_photos).getVisibility());
	}
}
