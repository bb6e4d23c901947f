/*
 * Checks one drop's motion on a 320 by 470 canvas with a 3 by 14 bitmap. The drop's position is
 * read through a Canvas subclass that records drawBitmap's left and top instead of drawing.
 */
package wallpaper.rainy_bird_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Rain_fallTest {

	private static PointF where(Rain_fall drop) {
		PointF at = new PointF();
		drop.drawDrop(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				at.set(left, top);
			}
		}, null);
		return at;
	}

	@Test
	public void fallsByItsSpeedStaysPutOnFalseAndRestartsAboveTheTop() {
		Bitmap bitmap = Bitmap.createBitmap(3, 14, Bitmap.Config.ARGB_8888);
		Rain_fall drop = new Rain_fall(RuntimeEnvironment.getApplication().getResources(), bitmap, 470, 320, "0");
		PointF start = where(drop);
		assertTrue(start.x >= 0 && start.x < 320);
		assertEquals(-14, start.y, 0);

		drop.handleFalling(false);
		assertEquals(start, where(drop));

		drop.handleFalling(true);
		PointF previous = where(drop);
		float speed = previous.y - start.y;
		assertEquals(start.x, previous.x, 0);
		// The divisor in the drop is 33 to 66, so the speed lies between about 7.12 and 14.24; the
		// test's lower bound of 470/67 leaves slack.
		assertTrue("speed " + speed, speed >= 470 / 67f && speed <= 470 / 33f);

		// At the slowest speed, about 7.12, it takes 68 steps to go from -14 to past 470, so 70
		// calls always reach a restart.
		for (int calls = 2; calls <= 70; calls++) {
			drop.handleFalling(true);
			PointF now = where(drop);
			if (now.y < previous.y) {
				// A restart may only happen once one more step would pass the canvas height of
				// 470.
				assertTrue(previous.y + speed > 470);
				assertEquals(-14, now.y, 0);
				assertTrue(now.x >= 0 && now.x < 320);
				return;
			}
			assertEquals(previous.y + speed, now.y, 0.001);
			previous = now;
		}
		throw new AssertionError("the drop never restarted");
	}
}
