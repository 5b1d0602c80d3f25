/*
 * Shows the image whose file path arrives in the launching intent's "image" extra, and shares it
 * through a system chooser when the share button is tapped. On share, the path is looked up in the
 * external media store, and a matching row's content URI replaces the URI parsed from the raw
 * path.
 */
package com.cb.mylivewallpaper;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ClickedImage extends Activity {

	ImageView iv;
	Button bt_share;
	String value;
	Bitmap bm;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clicked_imageview);
		iv = findViewById(R.id.ivClicked);
		bt_share = findViewById(R.id.bt_Share);

		// value stays null when the intent has no extras; otherwise it is the "image" file path.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			value = extras.getString("image");
		}

		// decodeFile returns null when the file cannot be decoded, so the view is then left
		// without a bitmap.
		bm = BitmapFactory.decodeFile(value);
		iv.setImageBitmap(bm);
		bt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Uri imageUri = Uri.parse(value);
				// A gallery image is shared by its content URI.
				Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID },
						Media.DATA + "=?", new String[] { value }, null);
				// When no media row has this path, imageUri keeps the URI parsed from the raw path
				// string.
				if (c.moveToFirst())
					imageUri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, c.getLong(0));
				c.close();
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("image/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				// Lets the receiving app read the content URI without holding storage permission
				// itself.
				sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(sharingIntent, "Share"));
			}

		});
	}
}
