/*
 * Settings screen that keeps two choices in the default shared preferences and shows them in
 * labels and the window background. "ImageCount" is read as gallery pictures chosen when it is 1
 * or more, and as random when it is 0. "Background" holds one of theme1 to theme4. onCreate loads
 * the preferences before initialize and setPreferences read them, and onActivityResult reapplies
 * them after the photo picker returns. The same screen also offers sharing the app, rating it,
 * sending feedback email and opening the live wallpaper chooser.
 */
package com.cb.mylivewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * SettingsActivity
 * 
 * App theme and gallery images selection activity
 * 
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

	LinearLayout ll, ll_image_selector, ll_theme_selector, ll_share, ll_rate,
			ll_suggest;
	TextView tv_selected_image, tv_selected_theme;
	Button bSetwallpaper;
	/**
	 * Dialog labels; the tapped row's index is the `which` value that the dialog handlers switch
	 * on.
	 */
	String items[] = { "Choose from Gallery", "Keep it Random" },
			themes[] = { "Theme 1", "Theme 2", "Theme 3", "Theme 4" };
	SharedPreferences preferences;
	/**
	 * 1 means gallery mode and 0 means random mode; the set-wallpaper button branches on it.
	 */
	int checkType = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request and result code, so labels and checkType are refreshed from
		// whatever the picker stored.
		setPreferences();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		// Must be assigned before initialize and setPreferences, which both read it.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		initialize();
		setPreferences();
	}

	private void initialize() {
		ll = findViewById(R.id.llSettingsActivity);
		ll_image_selector = findViewById(R.id.ll_image_selector);
		tv_selected_image = findViewById(R.id.tv_seleted_image_option);
		ll_theme_selector = findViewById(R.id.ll_theme_selector);
		tv_selected_theme = findViewById(R.id.tv_seleted_theme_option);
		bSetwallpaper = findViewById(R.id.bt_set_wallpaper);
		ll_suggest = findViewById(R.id.ll_suggest);
		ll_share = findViewById(R.id.ll_share);
		ll_rate = findViewById(R.id.ll_rate);

		// A negative stored count matches neither branch and leaves the label at its layout text.
		if (preferences.getInt("ImageCount", 0) >= 1)
			tv_selected_image.setText("Already chosen from gallery");
		else if (preferences.getInt("ImageCount", 0) == 0)
			tv_selected_image.setText("Already kept random");

		ll_image_selector.setOnClickListener(this);
		ll_theme_selector.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		ll_rate.setOnClickListener(this);
		ll_suggest.setOnClickListener(this);
		bSetwallpaper.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_image_selector:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Request code 0 is not checked in onActivityResult, which reapplies
						// preferences for every result.
						startActivityForResult(new Intent(
								SettingsActivity.this,
								MultiPhotoSelectActivity.class), 0);
						overridePendingTransition(0, 0);
						// Set as soon as the picker opens; setPreferences later resets it from the
						// stored count, e.g. back to 0 if the count is still 0.
						checkType = 1;
						break;
					case 1:
						Toast.makeText(
								getApplicationContext(),
								"Now random images from gallery will be displayed in bubbles",
								Toast.LENGTH_SHORT).show();
						// commit writes synchronously, so the random choice is stored before the
						// dialog closes.
						preferences.edit().putInt("ImageCount", 0).commit();
						tv_selected_image.setText("Already kept Random");
						checkType = 0;
						break;
					}
				}
			}).show();
			break;

		case R.id.ll_theme_selector:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setItems(themes, new DialogInterface.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {

					// Each theme row changes the background at once and stores its key for
					// setPreferences to restore later; for example, row 2 gives bg_11 and
					// "theme3".
					case 0:
						getWindow().setBackgroundDrawableResource(
								R.drawable.bg_9);
						preferences.edit().putString("Background", "theme1")
								.commit();
						tv_selected_theme.setText("Theme 1");
						break;
					case 1:
						getWindow()
								.setBackgroundDrawableResource(R.drawable.bg_4);
						preferences.edit().putString("Background", "theme2")
								.commit();
						tv_selected_theme.setText("Theme 2");
						break;

					case 2:
						getWindow().setBackgroundDrawableResource(
								R.drawable.bg_11);
						preferences.edit().putString("Background", "theme3")
								.commit();
						tv_selected_theme.setText("Theme 3");
						break;

					case 3:
						getWindow().setBackgroundDrawableResource(
								R.drawable.bg_13);
						preferences.edit().putString("Background", "theme4")
								.commit();
						tv_selected_theme.setText("Theme 4");
						break;

					default:
						break;
					}
				}
			}).show();
			break;

		case R.id.ll_share:
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "Download this app and hook on to your homescreen in love with your floating pictures \n https://play.google.com/store/apps/details?id=com.cb.mylivewallpaper ";
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			startActivity(Intent.createChooser(sharingIntent,
					"Share this app using "));
			break;

		case R.id.ll_rate:
			try {
				// Any failure to open the store page, such as having no app for the URI, is caught
				// and printed so the tap does not crash.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.cb.mylivewallpaper"));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.id.ll_suggest:
			// ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle email.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", "feedback@mail.example", null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
			break;

		case R.id.bt_set_wallpaper:
			if (checkType == 1)
				preferences.edit().putInt("ImageCount",
						preferences.getInt("ImageCount", 0));
			else if (checkType == 0)
				preferences.edit().putInt("ImageCount", 0);
			// The confirmation dialog cannot be dismissed by back or an outside tap, because
			// setCancelable(false) leaves only its two buttons.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.app_name))
					.setMessage(
							getResources().getString(
									R.string.set_wallpaper_dialog_text))
					.setCancelable(false)
					.setPositiveButton("Select",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens the system list of live wallpapers, where the user
									// picks this app's wallpaper.
									startActivity(new Intent(
											WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
									overridePendingTransition(0, 0);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								// Cancel only dismisses the dialog and changes nothing.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;

		default:
			break;
		}
	}

	/*
	 * apply the saved preferences to the views and the background
	 */
	@SuppressWarnings("deprecation")
	private void setPreferences() {

		// Keeps checkType in step with the stored count, so the set-wallpaper button uses the mode
		// saved by the picker.
		if (preferences.getInt("ImageCount", 0) >= 1) {
			checkType = 1;
			tv_selected_image.setText("Already chosen from Gallery");
		}

		else if (preferences.getInt("ImageCount", 0) == 0) {
			checkType = 0;
			tv_selected_image.setText("Already kept Random");
		}

		// A missing key (default "") or any other value falls to the final else, which uses the
		// theme1 background but leaves the theme label unchanged.
		if (preferences.getString("Background", "").equals("theme1")) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_9);
			tv_selected_theme.setText("Theme 1");
		} else if (preferences.getString("Background", "").equals("theme2")) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_4);
			tv_selected_theme.setText("Theme 2");
		}

		else if (preferences.getString("Background", "").equals("theme3")) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_11);
			tv_selected_theme.setText("Theme 3");
		} else if (preferences.getString("Background", "").equals("theme4")) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_13);
			tv_selected_theme.setText("Theme 4");
		} else
			getWindow().setBackgroundDrawableResource(R.drawable.bg_9);
	}
}
