/*
 * Robolectric tests drive SettingsActivity, MultiPhotoSelectActivity and ClickedImage through real
 * clicks, then check stored preferences, label text, window backgrounds and started intents. start
 * builds a fresh SettingsActivity on every call, so restoring from preferences can be checked by
 * starting again. click opens a dialog and picks a list item or button; galleryImage adds a solid
 * red PNG to MediaStore; openPicker and returnTo carry the settings screen into the picker and its
 * result back. All tests share the app's default preferences, the same store the activities read
 * and write.
 */
package com.cb.mylivewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class MyLiveWallpaperTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	Intent pickerIntent;

	SettingsActivity start() {
		return Robolectric.setupActivity(SettingsActivity.class);
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view, then the dialog item or button 'which'. */
	AlertDialog click(Activity a, int id, int which) {
		a.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A negative which is a button constant such as BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE
		// (-2); zero or more is a list item index.
		if (which < 0)
			dialog.getButton(which).performClick();
		else
			shadowOf(dialog).clickOnItem(which);
		// Runs work posted to the main thread, such as dismissal and toasts, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	void assertBackground(Activity a, int drawable) {
		// Compares constant states because getDrawable returns a new drawable object on each call.
		assertEquals(a.getDrawable(drawable).getConstantState(),
				a.getWindow().getDecorView().getBackground().getConstantState());
	}

	int color(View imageView) {
		// Pixel (0, 0) is enough because galleryImage fills the whole bitmap with one color.
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Adds a red gallery image; the provider picks its path. */
	Uri galleryImage() throws Exception {
		// Empty values let the provider choose the file path stored in the DATA column, which the
		// picker later reads.
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		OutputStream out = app.getContentResolver().openOutputStream(uri);
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// PNG is lossless, so the decoded pixel stays exactly Color.RED.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return uri;
	}

	MultiPhotoSelectActivity openPicker(SettingsActivity a) {
		click(a, R.id.ll_image_selector, 0);
		// Kept so returnTo can deliver the result against the same request.
		pickerIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MultiPhotoSelectActivity.class.getName(), pickerIntent.getComponent().getClassName());
		return Robolectric.buildActivity(MultiPhotoSelectActivity.class, pickerIntent).setup().get();
	}

	void returnTo(SettingsActivity a, MultiPhotoSelectActivity picker) {
		assertTrue(picker.isFinishing());
		// Only the result code travels back; the picker attaches no data.
		shadowOf(a).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), null);
	}

	@Test
	public void startShowsStoredImageChoiceAndDefaultTheme() {
		SettingsActivity a = start();
		// With no ImageCount stored the label reads random; with ImageCount 1 it reads gallery.
		assertEquals("Already kept Random", text(a, R.id.tv_seleted_image_option));
		assertBackground(a, R.drawable.bg_9);
		prefs.edit().putInt("ImageCount", 1).commit();
		assertEquals("Already chosen from Gallery", text(start(), R.id.tv_seleted_image_option));
	}

	@Test
	public void themesAreShownStoredAndRestored() {
		// Theme i+1 maps to backgrounds[i], the preference value "theme"+(i+1) and the label
		// "Theme "+(i+1); the first entry is also the default background.
		int[] backgrounds = { R.drawable.bg_9, R.drawable.bg_4, R.drawable.bg_11, R.drawable.bg_13 };
		for (int i = 0; i < 4; i++) {
			SettingsActivity a = start();
			click(a, R.id.ll_theme_selector, i);
			assertBackground(a, backgrounds[i]);
			assertEquals("theme" + (i + 1), prefs.getString("Background", null));
			assertEquals("Theme " + (i + 1), text(a, R.id.tv_seleted_theme_option));
			// A new activity must restore the theme from preferences alone.
			a = start();
			assertBackground(a, backgrounds[i]);
			assertEquals("Theme " + (i + 1), text(a, R.id.tv_seleted_theme_option));
		}
	}

	@Test
	public void keepItRandomStoresZero() {
		prefs.edit().putInt("ImageCount", 2).commit();
		SettingsActivity a = start();
		// Item 1 of the image dialog is keep random; item 0 opens the picker.
		click(a, R.id.ll_image_selector, 1);
		assertEquals("Now random images from gallery will be displayed in bubbles",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs.getInt("ImageCount", -1));
		assertEquals("Already kept Random", text(a, R.id.tv_seleted_image_option));
	}

	@Test
	public void chosenGalleryImagesAreStoredAndShown() throws Exception {
		for (int i = 0; i < 3; i++)
			galleryImage();
		SettingsActivity a = start();
		MultiPhotoSelectActivity picker = openPicker(a);
		// The expected permission means the tests run on SDK 33 or later.
		String permission = shadowOf(picker).getLastRequestedPermission().requestedPermissions[0];
		assertEquals(Manifest.permission.READ_MEDIA_IMAGES, permission);
		shadowOf(app).grantPermissions(permission);
		// No permission dialog appears under Robolectric, so the grant is delivered by hand.
		picker.onRequestPermissionsResult(0, new String[] { permission },
				new int[] { PackageManager.PERMISSION_GRANTED });

		GridView grid = picker.findViewById(R.id.gv_photos);
		assertEquals(3, grid.getCount());
		// Clicks 2, 0, 2, 1 select 2, select 0, deselect 2 and select 1, leaving the selection as
		// positions 0 then 1.
		for (int position : new int[] { 2, 0, 2, 1 })
			grid.performItemClick(null, position, position);
		// A view built after the clicks reflects the current selection in its background.
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals(Color.RED, color(first));
		assertEquals(Color.BLUE, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(Color.TRANSPARENT,
				((ColorDrawable) grid.getAdapter().getView(2, null, grid).getBackground()).getColor());
		picker.findViewById(R.id.bt_select_done).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(2, prefs.getInt("ImageCount", 0));
		for (int i = 0; i < 2; i++)
			assertEquals(grid.getItemAtPosition(i), prefs.getString("Image" + i, null));
		returnTo(a, picker);
		assertEquals("Already chosen from Gallery", text(a, R.id.tv_seleted_image_option));
	}

	@Test
	public void backKeepsTheChoiceAndConfirmingNoneKeepsRandom() {
		prefs.edit().putInt("ImageCount", 2).commit();
		SettingsActivity a = start();
		MultiPhotoSelectActivity picker = openPicker(a);
		// Back finishes without calling setResult, so nothing is written and the stored count of 2
		// stays.
		picker.onBackPressed();
		returnTo(a, picker);
		assertEquals(2, prefs.getInt("ImageCount", 0));
		assertEquals("Already chosen from Gallery", text(a, R.id.tv_seleted_image_option));

		picker = openPicker(a);
		// Done with nothing selected stores ImageCount 0, which the settings label shows as
		// random.
		picker.findViewById(R.id.bt_select_done).performClick();
		returnTo(a, picker);
		assertEquals(0, prefs.getInt("ImageCount", -1));
		assertEquals("Already kept Random", text(a, R.id.tv_seleted_image_option));
	}

	@Test
	public void shareRateAndSuggestStartTheirIntents() {
		SettingsActivity a = start();
		a.findViewById(R.id.ll_share).performClick();
		// Share and suggest start a chooser whose EXTRA_INTENT carries the real intent.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.cb.mylivewallpaper"));
		a.findViewById(R.id.ll_suggest).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getScheme());
		a.findViewById(R.id.ll_rate).performClick();
		assertEquals(Uri.parse("market://details?id=com.cb.mylivewallpaper"),
				shadowOf(a).getNextStartedActivity().getData());
		// With no market app to take it, the click must not crash the screen.
		shadowOf(app).checkActivities(true);
		a.findViewById(R.id.ll_rate).performClick();
	}

	@Test
	public void setWallpaperDialogOpensTheLiveWallpaperChooser() {
		SettingsActivity a = start();
		// The negative button closes the dialog and starts nothing.
		AlertDialog dialog = click(a, R.id.bt_set_wallpaper, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(a.getString(R.string.app_name), shadowOf(dialog).getTitle());
		assertEquals(a.getString(R.string.set_wallpaper_dialog_text), shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		click(a, R.id.bt_set_wallpaper, AlertDialog.BUTTON_POSITIVE);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void clickedImageShowsAndSharesTheImage() throws Exception {
		Uri uri = galleryImage();
		// Reads back the provider-chosen path, since ClickedImage takes a file path in its image
		// extra.
		Cursor path = app.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		path.moveToFirst();
		ClickedImage c = Robolectric.buildActivity(ClickedImage.class, new Intent(app,
				ClickedImage.class).putExtra("image", path.getString(0))).setup().get();
		assertEquals(Color.RED, color(c.findViewById(R.id.ivClicked)));
		c.findViewById(R.id.bt_Share).performClick();
		Intent send = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		// The shared stream is the content Uri, not the file path.
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Started with no extras it opens without crashing.
		Robolectric.setupActivity(ClickedImage.class);
	}
}
