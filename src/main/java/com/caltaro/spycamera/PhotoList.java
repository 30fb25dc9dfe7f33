/*
 * An activity that lists the files in a directory named in the launching intent, opens a tapped
 * file in an external image viewer, and can delete every listed file after a yes/no dialog.
 * refreshPhotoList rebuilds the parallel files and fileNames arrays and then shows either the list
 * or the empty-state text. It runs when the activity is created, after a deletion, and from a menu
 * item.
 */
package com.caltaro.spycamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;

public class PhotoList extends ActionBarActivity {

	public final static String BUNDLE_PATH_TO_DIR = "DIR_PATH";
	/**
	 * fileNames and files are filled together, so index i of each refers to the same file; the
	 * click handler relies on this to map a list position to its File.
	 */
	private String[] fileNames = null;
	private File[] files = null;
	private File directory = null;
	private static final int DIALOG_DELETE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photolist_layout);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		Bundle bundle = getIntent().getExtras();
		// When the intent has no extras, directory stays null, and refreshPhotoList then shows the
		// empty state.
		if (bundle != null) {
			String path = bundle.getString(BUNDLE_PATH_TO_DIR);
			directory = new File(path);
		}

		refreshPhotoList();

		
	}

	private void refreshPhotoList() {
		fileNames = null;
		files = null;
		if (directory != null && directory.exists()) {
			// listFiles applies fileFilter, so the .nomedia marker is never shown or counted.
			files = directory.listFiles(fileFilter);
			fileNames = new String[files.length];
			for (int i = 0; i < fileNames.length; i++) {
				fileNames[i] = files[i].getName();
			}
		}

		
		// A missing directory leaves fileNames null, and an empty one gives length zero; both show
		// the text and hide the list.
		if (fileNames == null || fileNames.length <= 0) {
			TextView tx = (TextView) findViewById(R.id.tx_no_photos);
			tx.setVisibility(View.VISIBLE);

			ListView lvPhotos = (ListView) findViewById(R.id.lv_photos);
			lvPhotos.setVisibility(View.INVISIBLE);
		} else {

			TextView tx = (TextView) findViewById(R.id.tx_no_photos);
			tx.setVisibility(View.INVISIBLE);

			ListView lvPhotos = (ListView) findViewById(R.id.lv_photos);

			lvPhotos.setVisibility(View.VISIBLE);
			lvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// files is read at click time, so it is the array from the latest refresh,
					// matching the adapter set below.
					intent.setDataAndType(Uri.fromFile(files[position]),
							"image/*");
					startActivity(intent);
				}
			});
			lvPhotos.setAdapter(new ArrayAdapter<String>(this,
					R.layout.listview_item, fileNames));

		}
	}

	// Skips the .nomedia marker file
	private FileFilter fileFilter = new FileFilter() {
		public boolean accept(File file) {
			String path = file.getPath();
			// The test is on the whole path, not only the name, so any directory segment
			// containing ".nomedia" also excludes the file.
			return (!path.contains(".nomedia"));
		}
	};

	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = null;
		// Only DIALOG_DELETE builds a dialog; any other id returns null.
		switch (id) {
		case DIALOG_DELETE:
			builder.setMessage(R.string.do_you_want_to_delete_all_photos_);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(directory != null && directory.isDirectory())
							{

	    					    // The same filter is used, so the .nomedia marker is left on disk.
	    					    // delete results are ignored, and the refresh afterwards shows
	    					    // whatever remains.
	    					    File[] filesToDelete = directory.listFiles(fileFilter);
	    					    for (int i = 0; i < filesToDelete .length; i++)
	    					    {
	    					    	filesToDelete[i].delete();
	    					    }
							}
	    					refreshPhotoList();
						}
					});
			// A null listener simply dismisses the dialog.
			builder.setNegativeButton(R.string.no, null);
			AlertDialog alert = builder.create();
			dialog = alert;
			break;
		default:
		}
		return dialog;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// action_compose opens the delete confirmation, and action_search reloads the list from
		// disk.
		case R.id.action_compose:
			showDialog(DIALOG_DELETE);
			return true;
		case R.id.action_search:
			refreshPhotoList();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

}
