/*
 * Runs the live wallpaper engine under Robolectric and inspects the pixels it paints. The
 * DisplaySurface shadow makes every Surface lock return a canvas on one shared bitmap, which setUp
 * sizes to the display metrics before each test. start() replays the system's create, size and
 * surface calls. frames() then advances the main looper 30 ms per step, so each step runs one
 * queued frame. Tests change saved preferences, scroll offsets or the engine's drawing flag, then
 * check colours at fixed points or count drop pixels across the whole display.
 */
package wallpaper.rainy_bird_live_wallpaper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Bird_Wallpaper_ServiceTest.DisplaySurface.class)
public class Bird_Wallpaper_ServiceTest {

	/** The display that Robolectric lacks: every Surface canvas draws into one bitmap. */
	@Implements(Surface.class)
	public static class DisplaySurface {
		/**
		 * This is static because Robolectric creates the shadow instances itself. setUp replaces
		 * the bitmap for each test, and tests erase it to detect a redraw.
		 */
		static Bitmap display;

		@Implementation
		protected Canvas lockCanvas(Rect inOutDirty) {
			// The dirty rect is ignored. Each lock wraps the same bitmap, so new drawing lands on
			// top of the previous frame.
			return new Canvas(display);
		}

		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	/**
	 * The exact ARGB colours the tests expect from each image. The index matches the saved
	 * "paper_background" or "fore_ground" value, and index 0 applies when nothing is saved.
	 */
	private static final int[] BACKGROUNDS = {0xFF1B2A4A, 0xFF1E3D2A, 0xFF3A1F4A, 0xFF4A2020, 0xFF2E3A3A};
	private static final int[] BIRDS = {0xFFFF8C00, 0xFFFFD700, 0xFFE03030, 0xFFFF4FC8, 0xFF3FD43F};
	private static final int DROP = 0xFFDDEEFF;
	/** A point of the bird's shape and one of open background, on the first home-screen page. */
	private static final int BIRD_X = 160, BIRD_Y = 375, OPEN_X = 300, OPEN_Y = 20;

	private Context context;
	private int width;
	private int height;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		DisplaySurface.display = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The calls the system makes when the wallpaper is shown, then the first frames. */
	private WallpaperService.Engine start() {
		return start(width, height);
	}

	private WallpaperService.Engine start(int surfaceWidth, int surfaceHeight) {
		WallpaperService.Engine engine = Robolectric.buildService(Bird_Wallpaper_Service.class).create().get()
				.onCreateEngine();
		// The holder only hands out a canvas while this engine field is true, and no window attach
		// sets it here.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		// These follow the system's order: create, then report the surface size, then create the
		// surface. The three frames that follow give the first drawing time to run.
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, surfaceWidth, surfaceHeight);
		engine.onSurfaceCreated(holder);
		frames(3);
		return engine;
	}

	/** Each call runs one frame: the engine queues the next one 30 ms on. */
	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Moves the clock 30 ms and runs the tasks that are due, so a frame queued 30 ms ahead
			// runs exactly once per call.
			ShadowLooper.idleMainLooper(30, MILLISECONDS);
		}
	}

	/** At least two of five pixels in a row: a 3 pixel wide drop can't hide the colour. */
	private static boolean shows(int colour, int x, int y) {
		int seen = 0;
		for (int i = x; i < x + 5; i++) {
			seen += DisplaySurface.display.getPixel(i, y) == colour ? 1 : 0;
		}
		return seen >= 2;
	}

	/**
	 * Scans every pixel of the display for an exact colour match; this is used to tell whether any
	 * drop is on screen.
	 */
	private static int count(int colour) {
		Bitmap display = DisplaySurface.display;
		int seen = 0;
		for (int y = 0; y < display.getHeight(); y++) {
			for (int x = 0; x < display.getWidth(); x++) {
				seen += display.getPixel(x, y) == colour ? 1 : 0;
			}
		}
		return seen;
	}

	@Test
	public void pickerFindsTheWallpaperAndItsSettings() throws Exception {
		// GET_META_DATA loads the wallpaper meta-data that the WallpaperInfo constructor parses to
		// find the settings activity.
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(Bird_Wallpaper_Service.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Bird_Settings.class.getName(), new WallpaperInfo(context, found.get(0)).getSettingsActivity());
	}

	@Test
	public void drawsTheSavedBackgroundAndBirdWithFallingRain() {
		// The preferences are saved before start(), so the engine reads them when it is created.
		prefs().edit().putString("paper_background", "2").putString("fore_ground", "1").commit();
		WallpaperService.Engine engine = start();
		assertTrue(shows(BACKGROUNDS[2], OPEN_X, OPEN_Y));
		assertTrue(shows(BIRDS[1], BIRD_X, BIRD_Y));
		// The bird's colour must not reach the open point, so the bird is not filling the whole
		// screen.
		assertFalse(shows(BIRDS[1], OPEN_X, OPEN_Y));
		// Drops are added on frames 0 and 5; frame 7 adds none, so any change there is movement.
		frames(4);
		assertTrue(count(DROP) > 0);
		// A snapshot that is compared after one more frame.
		Bitmap before = DisplaySurface.display.copy(Bitmap.Config.ARGB_8888, false);
		frames(1);
		assertFalse(before.sameAs(DisplaySurface.display));

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		// Erasing to transparent means only drawing done after the surface is recreated can bring
		// the colours back.
		DisplaySurface.display.eraseColor(Color.TRANSPARENT);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		frames(2);
		assertTrue(shows(BACKGROUNDS[2], OPEN_X, OPEN_Y));
		assertTrue(shows(BIRDS[1], BIRD_X, BIRD_Y));
	}

	@Test
	public void switchesImagesWhenTheirSettingsAreSaved() {
		start();
		assertTrue(shows(BACKGROUNDS[0], OPEN_X, OPEN_Y));
		assertTrue(shows(BIRDS[0], BIRD_X, BIRD_Y));
		// The preferences are saved while the engine runs; two frames later the new images must
		// show without restarting the engine.
		prefs().edit().putString("paper_background", "4").putString("fore_ground", "2").commit();
		frames(2);
		assertTrue(shows(BACKGROUNDS[4], OPEN_X, OPEN_Y));
		assertTrue(shows(BIRDS[2], BIRD_X, BIRD_Y));
	}

	@Test
	public void showSettingsHideAndBringBackEachLayer() {
		start();
		prefs().edit().putBoolean("showbg", false).putBoolean("showbird", false).commit();
		frames(2);
		// With background and bird hidden, both points are expected to be plain black.
		assertTrue(shows(Color.BLACK, OPEN_X, OPEN_Y));
		assertTrue(shows(Color.BLACK, BIRD_X, BIRD_Y));

		frames(10);
		assertTrue(count(DROP) > 0);
		prefs().edit().putBoolean("showrain", false).commit();
		frames(10);
		// Ten frames with rain off must leave no drop pixels at all, so drops are hidden and not
		// merely left to fall off screen.
		assertEquals(0, count(DROP));
		prefs().edit().putBoolean("showrain", true).commit();
		frames(10);
		assertTrue(count(DROP) > 0);
	}

	@Test
	public void leafNumberBoundsTheDropsDrawn() {
		prefs().edit().putString("leaf_number", "10").commit();
		start();
		// 100 frames add 20 drops; only the first 10, at most 3x14 pixels each, are drawn.
		frames(100);
		int drawn = count(DROP);
		// The bound is 10 drops of at most 3 by 14 pixels each, so 420 pixels; a count above it
		// means more than ten drops were drawn.
		assertTrue("drop pixels " + drawn, drawn > 0 && drawn <= 10 * 3 * 14);
	}

	@Test
	public void pageScrollShiftsBackgroundAndBirdLeft() {
		WallpaperService.Engine engine = start();
		// The arguments are xOffset 0.5, xOffsetStep 0.25 and xPixels of minus half the width. On
		// a 320 pixel wide display, the bird point moves from x 160 to x 0.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -width / 2, 0);
		frames(1);
		assertTrue(shows(BIRDS[0], BIRD_X - width / 2, BIRD_Y));
		// After the shift, the old bird point shows open background.
		assertTrue(shows(BACKGROUNDS[0], BIRD_X, BIRD_Y));
	}

	@Test
	public void framesGoOnAfterTheSurfaceWasNotReady() {
		WallpaperService.Engine engine = start();
		// With the flag false, the holder gives no canvas for these two frames. The test then
		// checks that frames are still queued and drawing resumes.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", false);
		frames(2);
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		DisplaySurface.display.eraseColor(Color.TRANSPARENT);
		frames(2);
		assertTrue(shows(BACKGROUNDS[0], OPEN_X, OPEN_Y));
	}

	@Test
	public void drawsImagesUnscaledWhenScalingRunsOutOfMemory() {
		// Images scaled to two widths of this surface would need far more memory than any machine has.
		start(5_000_000, 6_000_000);
		// The sampled points lie near the top-left corner, inside the images drawn at their own
		// size.
		assertTrue(shows(BACKGROUNDS[0], 10, 10));
		assertTrue(shows(BIRDS[0], 14, 37));
	}
}
