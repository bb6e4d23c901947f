package wallpaper.rainy_bird_live_wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One falling drop. It starts just above the top edge at a random x and, with one handleFalling
 * call every 30 ms, crosses the canvas in one to two seconds; past the bottom edge it starts
 * again above the top.
 */
public class Rain_fall {

	private static final Random rand = new Random();

	private final Bitmap drop;
	private final int heightOfCanvas;
	private final int widthOfCanvas;
	/** Pixels per handleFalling call: the canvas height over 33 to 66 calls. */
	private final float speed;
	private float x;
	private float y;
	private boolean touched;

	public Rain_fall(Resources res, Bitmap drop, int heightOfCanvas,
			int widthOfCanvas, String backgroundFlag) {
		this.drop = drop;
		this.heightOfCanvas = heightOfCanvas;
		this.widthOfCanvas = widthOfCanvas;
		speed = heightOfCanvas / (33f + rand.nextInt(34));
		startAboveTop();
	}

	private void startAboveTop() {
		x = rand.nextInt(Math.max(1, widthOfCanvas));
		y = -drop.getHeight();
	}

	public boolean isTouched() {
		return touched;
	}

	public void handleFalling(boolean falling) {
		if (!falling) {
			return;
		}
		y += speed;
		if (y > heightOfCanvas) {
			startAboveTop();
		}
	}

	public void drawDrop(Canvas canvas, Paint paint) {
		canvas.drawBitmap(drop, x, y, paint);
	}
}
