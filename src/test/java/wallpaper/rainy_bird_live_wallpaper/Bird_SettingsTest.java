/*
 * Drives the wallpaper's settings activity under Robolectric and checks what it shows and what it
 * starts. Each test opens a fresh activity through open(). Helpers find a preference's list
 * position by scanning the adapter, inflate that row and click it, then read the intent the
 * activity started from its shadow. Summary checks compare against a prefix string joined by ": "
 * to a label. Preferences saved before open() are the values the activity sees when it is created.
 */
package wallpaper.rainy_bird_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Bird_SettingsTest {

	/**
	 * setup() takes the activity through create, start and resume, so the preference list and its
	 * adapter exist before any lookup.
	 */
	private static Bird_Settings open() {
		return Robolectric.buildActivity(Bird_Settings.class).setup().get();
	}

	private static String summary(Bird_Settings settings, String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	/**
	 * Builds the summary text the tests expect. A label of 0 stands for a value with no label, so
	 * the expected text is the prefix followed by ": " and nothing more.
	 */
	private static String line(Bird_Settings settings, int prefix, int label) {
		return settings.getString(prefix) + ": " + (label == 0 ? "" : settings.getString(label));
	}

	/**
	 * Matches by identity, so the adapter item must be the very Preference that findPreference
	 * returns. If no row matches, it throws an AssertionError naming the key, and the loop in the
	 * first test relies on that to prove a row exists.
	 */
	private static int position(Bird_Settings settings, String key) {
		ListAdapter adapter = settings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == settings.findPreference(key)) {
				return i;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/**
	 * Passing a null convertView makes the adapter inflate a new row view on every call.
	 */
	private static View row(Bird_Settings settings, String key) {
		ListView list = settings.getListView();
		return list.getAdapter().getView(position(settings, key), null, list);
	}

	/**
	 * performItemClick goes through the list's item-click handling, so the activity's own handler
	 * for that row runs. The started intent is read from the shadow and is null if the click
	 * started nothing.
	 */
	private static Intent click(Bird_Settings settings, String key) {
		int position = position(settings, key);
		settings.getListView().performItemClick(row(settings, key), position, position);
		return shadowOf(settings).getNextStartedActivity();
	}

	/**
	 * Checks the custom row layout: its text must equal the title string, and its image must be a
	 * BitmapDrawable with the same pixels as the decoded icon resource. The cast fails if the row
	 * holds any other drawable type.
	 */
	private static void assertImageRow(Bird_Settings settings, String key, int title, int icon) {
		View row = row(settings, key);
		assertEquals(settings.getString(title), ((TextView) row.findViewById(R.id.recommend_text)).getText().toString());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) row.findViewById(R.id.recommend_image)).getDrawable();
		assertTrue(key, shown.getBitmap().sameAs(BitmapFactory.decodeResource(settings.getResources(), icon)));
	}

	@Test
	public void opensWithEveryListSummaryAndEveryImageRow() {
		Bird_Settings settings = open();
		assertEquals(line(settings, R.string.bird_number_summary_prefix, R.string.bird_number_normal),
				summary(settings, "leaf_number"));
		assertEquals(line(settings, R.string.bg_summary_prefix, R.string.bg_1), summary(settings, "paper_background"));
		assertEquals(line(settings, R.string.bird_summary_prefix, R.string.bird_1), summary(settings, "fore_ground"));
		// These rows only need to exist; their summaries are not checked.
		for (String key : new String[] {"showbg", "showbird", "showrain"}) {
			position(settings, key);
		}
		assertImageRow(settings, "sharing", R.string.share_title, R.drawable.share);
		assertImageRow(settings, "rate", R.string.rating_text_content, R.drawable.rate);
		assertImageRow(settings, "lovetouch", R.string.app1application1, R.drawable.love_icon);
		assertImageRow(settings, "chrestmaslivewallpaper", R.string.app1application2, R.drawable.valentines_day_icon);
	}

	@Test
	public void savedValuesWithoutALabelShowThePrefixAlone() {
		// The tests expect none of these saved values to have a label. commit() writes
		// synchronously, so the activity reads them when it is created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("leaf_number", "7").putString("paper_background", "5")
				.putString("fore_ground", "-1").commit();
		Bird_Settings settings = open();
		assertEquals(line(settings, R.string.bird_number_summary_prefix, 0), summary(settings, "leaf_number"));
		assertEquals(line(settings, R.string.bg_summary_prefix, 0), summary(settings, "paper_background"));
		assertEquals(line(settings, R.string.bird_summary_prefix, 0), summary(settings, "fore_ground"));
	}

	@Test
	public void choosingAValueUpdatesThatRowsSummary() {
		Bird_Settings settings = open();
		((ListPreference) settings.findPreference("leaf_number")).setValue("100");
		((ListPreference) settings.findPreference("paper_background")).setValue("4");
		((ListPreference) settings.findPreference("fore_ground")).setValue("3");
		// Runs any work posted to the main thread, so summary updates from the value changes land
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// The expected mapping here is "100" to the many label, background "4" to bg_5 and bird
		// "3" to bird_4, so value n shows label n+1 for background and bird.
		assertEquals(line(settings, R.string.bird_number_summary_prefix, R.string.bird_number_many),
				summary(settings, "leaf_number"));
		assertEquals(line(settings, R.string.bg_summary_prefix, R.string.bg_5), summary(settings, "paper_background"));
		assertEquals(line(settings, R.string.bird_summary_prefix, R.string.bird_4), summary(settings, "fore_ground"));
	}

	@Test
	public void shareRowOffersTheAppAsPlainText() {
		Bird_Settings settings = open();
		Intent chooser = click(settings, "sharing");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(settings.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the app name followed directly by the content string, with no
		// separator between them.
		assertEquals(settings.getString(R.string.app_name) + settings.getString(R.string.share_text_content),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void storeRowsOpenTheirOwnPagesAndBackFinishes() {
		Bird_Settings settings = open();
		String store = "https://play.google.com/store/apps/details?id=";
		// Each row key is paired with the id the test expects to be appended to the store page
		// address.
		String[][] rows = {{"rate", "wallpaper.rainy_bird_live_wallpaper"},
				{"lovetouch", "com.wallpaper.love_touch_live_wallpaper"},
				{"chrestmaslivewallpaper", "wallpaper.valentines_day_wallpaper_2015"}};
		for (String[] row : rows) {
			Intent view = click(settings, row[0]);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(store + row[1], view.getDataString());
		}
		// The earlier clicks must not have finished the activity; only the back press does.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}
}
