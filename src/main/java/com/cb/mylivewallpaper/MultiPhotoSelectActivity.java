/*
 * Lists every image path in the device's MediaStore in a grid, lets the user toggle images on and
 * off, and on Done saves the chosen paths to the default SharedPreferences before finishing with
 * RESULT_OK. The adapter starts empty and is filled by loadImages, either straight from onCreate
 * when the read permission is already held or later from onRequestPermissionsResult. The selected
 * list is shared by the adapter, which paints a blue background behind chosen images, and by the
 * click listener, which toggles entries.
 */
package com.cb.mylivewallpaper;

import java.util.ArrayList;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * MultiPhotoSelectActivity
 * 
 * Gallery images selection activity, started by SettingsActivity
 * 
 */
public class MultiPhotoSelectActivity extends Activity {

	GridView gv;
	Button bt_done;
	ArrayAdapter<String> adapter;
	/**
	 * Paths in the order they were first chosen; that order decides which Image index each path
	 * gets. Toggling keeps it free of duplicates.
	 */
	ArrayList<String> selected = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_photo_select);
		gv = findViewById(R.id.gv_photos);
		bt_done = findViewById(R.id.bt_select_done);
		// Resource id 0 is never inflated because getView is overridden and builds its own view.
		adapter = new ArrayAdapter<String>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = new ImageView(MultiPhotoSelectActivity.this);
				iv.setLayoutParams(new GridView.LayoutParams(240, 240));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setPadding(12, 12, 12, 12);
				// A blue frame marks a selected image.
				iv.setBackgroundColor(selected.contains(getItem(position)) ? Color.BLUE
						: Color.TRANSPARENT);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Two-pass decode: the first pass reads only the size, then inSampleSize shrinks
				// to roughly cell width. A 1000 px wide image gives 1000/240 = 4; anything under
				// 240 px gives 0, which max raises to 1.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(getItem(position), options);
				options.inSampleSize = Math.max(1, options.outWidth / 240);
				options.inJustDecodeBounds = false;
				iv.setImageBitmap(BitmapFactory.decodeFile(getItem(position), options));
				return iv;
			}
		};
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// remove returns true only when the path was already chosen, so a second click
				// deselects; otherwise it is appended at the end.
				if (!selected.remove(adapter.getItem(position)))
					selected.add(adapter.getItem(position));
				// Redraws the cells so the blue backgrounds follow the new selection.
				adapter.notifyDataSetChanged();
			}
		});
		bt_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ImageCount tells how many of Image0, Image1, ... hold the chosen paths.
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext()).edit();
				// Image keys from an earlier, larger selection are left in place; the count bounds
				// how many are read.
				editor.putInt("ImageCount", selected.size());
				for (int i = 0; i < selected.size(); i++)
					editor.putString("Image" + i, selected.get(i));
				// commit writes synchronously, so the values are stored before the caller regains
				// focus.
				editor.commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		// READ_MEDIA_IMAGES on API 33 and later, READ_EXTERNAL_STORAGE before.
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
			loadImages();
		else
			requestPermissions(new String[] { permission }, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// An empty or denied result leaves the grid empty; the request code is not checked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			loadImages();
	}

	private void loadImages() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext())
				adapter.add(cursor.getString(0));
			cursor.close();
		}
	}
}
