/*
 * Settings screen for the wallpaper. onCreate loads the preference XML, starts the ad SDK, and
 * registers for preference changes. It then writes the current count, background and bird choices
 * into the list summaries and gives four image rows their titles and icons. Later edits reach
 * onSharedPreferenceChanged, which rebuilds the matching summary. Clicks on the image rows reach
 * onPreferenceClick, which sends a share chooser or opens a store page.
 */
package wallpaper.rainy_bird_live_wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

@SuppressWarnings("deprecation")
public class Bird_Settings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * List preferences whose summaries mirror the stored value; they are looked up by key in
	 * onCreate and read again on each change.
	 */
	private ListPreference amount;
	private ListPreference background;
	private ListPreference bird;
	private static final int REQUEST_SET_LIVE_WALLPAPER = 0;
	private Bird_MyImagePreference shareToPreference;
	private Bird_MyImagePreference rate;
	private Bird_MyImagePreference lovetouchapp; 
	private Bird_MyImagePreference chrestmaslivewallpaper;
	private StartAppAd startAppAd;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.rainy_wallpaper_setting);

		setContentView(R.layout.rainy_preference_main);
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
		startAppAd = new StartAppAd(this);
		StartAppAd.showSlider(this);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Registered before the summaries are seeded, so every later write to these keys is seen;
		// removed again in onDestroy.
		pref.registerOnSharedPreferenceChangeListener(this);
		amount = (ListPreference) findPreference("leaf_number");
		background = (ListPreference) findPreference("paper_background");
		bird = (ListPreference) findPreference("fore_ground");

		// Each key falls back to its own default when never written; e.g. an unset leaf_number
		// reads "50" and shows the normal-count text.
		setLeafNumberSummary(pref.getString("leaf_number", "50"));
		setBackgroundSummary(pref.getString("paper_background", "0"));
		setBirdSummary(pref.getString("fore_ground", "0"));

		// Titles and icons are set here, before the list binds its rows, because onBindView reads
		// these fields; the casts require the XML to declare these keys with that preference
		// class.
		shareToPreference = (Bird_MyImagePreference) findPreference("sharing");
		shareToPreference.setOnPreferenceClickListener(this);
		shareToPreference.title = getResources().getString(
				R.string.share_title);
		shareToPreference.mImage = R.drawable.share;

		rate = (Bird_MyImagePreference) findPreference("rate");
		rate.setOnPreferenceClickListener(this);
		rate.title = getResources().getString(R.string.rating_text_content);
		rate.mImage = R.drawable.rate;

		lovetouchapp = (Bird_MyImagePreference) findPreference("lovetouch");
		lovetouchapp.setOnPreferenceClickListener(this);
		lovetouchapp.title = getResources().getString(R.string.app1application1);
		lovetouchapp.mImage = R.drawable.love_icon;
		
		chrestmaslivewallpaper = (Bird_MyImagePreference) findPreference("chrestmaslivewallpaper");
		chrestmaslivewallpaper.setOnPreferenceClickListener(this);
		chrestmaslivewallpaper.title = getResources().getString(R.string.app1application2);
		chrestmaslivewallpaper.mImage = R.drawable.valentines_day_icon;
		
		startAppAd.loadAd();
		startAppAd.showAd();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the same default preferences used in onCreate, so no callbacks arrive
		// after the activity is gone.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The new value is read from the ListPreference. Other keys, such as the show toggles,
		// leave every summary unchanged.
		if (key.equals("leaf_number")) {
			setLeafNumberSummary(amount.getValue());
		} else if (key.equals("paper_background")) {
			setBackgroundSummary(background.getValue());
		} else if (key.equals("fore_ground")) {
			setBirdSummary(bird.getValue());
		}
	}

	/**
	 * Maps "0" to "4" onto the five bird names and sets "prefix: name"; e.g. "2" gives the bird_3
	 * string. Any other value leaves only "prefix: ". A null flag throws.
	 */
	private void setBirdSummary(String flag) {
		String subTitle = "";
		if (flag.equals("0")) {
			subTitle = getString(R.string.bird_1);
		} else if (flag.equals("1")) {
			subTitle = getString(R.string.bird_2);
		} else if (flag.equals("2")) {
			subTitle = getString(R.string.bird_3);
		} else if (flag.equals("3")) {
			subTitle = getString(R.string.bird_4);
		} else if (flag.equals("4")) {
			subTitle = getString(R.string.bird_5);
		}
		bird.setSummary(getString(R.string.bird_summary_prefix) + ": "
				+ subTitle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (((keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0)) {
		}
		return super.onKeyDown(keyCode, event);
		
	}
	/**
	 * Count values match as exact strings: "100" many, "50" normal, "10" few; anything else gets
	 * an empty suffix.
	 */
	private void setLeafNumberSummary(String flag) {
		String subTitle = "";
		if (flag.equals("100")) {
			subTitle = getString(R.string.bird_number_many);
		} else if (flag.equals("50")) {
			subTitle = getString(R.string.bird_number_normal);
		} else if (flag.equals("10")) {
			subTitle = getString(R.string.bird_number_few);
		}
		amount.setSummary(getString(R.string.bird_number_summary_prefix)
				+ ": " + subTitle);
	}

	private void setBackgroundSummary(String flag) {
		String subTitle = "";
		if (flag.equals("0")) {
			subTitle = getString(R.string.bg_1);
		} else if (flag.equals("1")) {
			subTitle = getString(R.string.bg_2);
		} else if (flag.equals("2")) {
			subTitle = getString(R.string.bg_3);
		} else if (flag.equals("3")) {
			subTitle = getString(R.string.bg_4);
		} else if (flag.equals("4")) {
			subTitle = getString(R.string.bg_5);
		}
		background.setSummary(getString(R.string.bg_summary_prefix) + ": "
				+ subTitle);
	}

	/**
	 * Rows are matched by reference against those saved in onCreate; the three non-share rows open
	 * a store page through ACTION_VIEW. Returns false in every case.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (preference == shareToPreference) {
			shareThisApp();
		} else {
			if (preference == rate) {
				Uri urlStr = Uri
						.parse("https://play.google.com/store/apps/details?id=wallpaper.rainy_bird_live_wallpaper");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(urlStr);
				startActivity(intent);
			}else if (preference == lovetouchapp) {
				Uri urlStr = Uri
						.parse("https://play.google.com/store/apps/details?id=com.wallpaper.love_touch_live_wallpaper");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(urlStr);
				startActivity(intent);
			}else if (preference == chrestmaslivewallpaper) {
				Uri urlStr = Uri
						.parse("https://play.google.com/store/apps/details?id=wallpaper.valentines_day_wallpaper_2015");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(urlStr);
				startActivity(intent);
			}
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		// The ad object hears about the back press after the activity has handled it.
		super.onBackPressed();
		startAppAd.onBackPressed();
	}

	/**
	 * Sends plain text with the share title as subject and the app name joined straight to the
	 * share text as body, through a chooser titled with this activity's title.
	 */
	private void shareThisApp() {
		String title = getString(R.string.share_title);
		String share_prefix = getString(R.string.app_name);
		String share_content = getString(R.string.share_text_content);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, share_prefix + share_content);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

}
