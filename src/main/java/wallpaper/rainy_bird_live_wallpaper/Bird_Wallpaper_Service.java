/*
 * Live wallpaper that draws a scaled background image, a bird image over it, and falling drops.
 * Each engine reads settings in onCreate, then loads both bitmaps and starts the frame loop in
 * onSurfaceCreated. After that it redraws about every 30 ms: each drawPaper queues the next
 * DRAW_MSG to its Handler. Launcher scrolling sets mOffset, which shifts both images sideways.
 * Preference changes update flags, the drawn count or the bitmaps in place. Destroying the surface
 * or engine removes queued frames, which ends the loop.
 */
package wallpaper.rainy_bird_live_wallpaper;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

public class Bird_Wallpaper_Service extends WallpaperService{

	/**
	 * Holds only the latest engine; each onCreateEngine call replaces it.
	 */
	private WallpaperEngine myEngine;

	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public Engine onCreateEngine() {
		System.out.println("Service: onCreateEngine");
		myEngine = new WallpaperEngine();
		return myEngine;
	}
	
	@Override
	public void onDestroy() {
		myEngine = null;
		super.onDestroy();
	}

	
	private class WallpaperEngine extends Engine implements GestureDetector.OnGestureListener, SharedPreferences.OnSharedPreferenceChangeListener{

		boolean showrain;
		boolean showbackground;
		boolean showbird;

		float mOffset;

		/**
		 * Frame counter cycling 0 to 499; it starts at -1 so the first frame is 0 and adds a drop.
		 */
		private int count;
		/**
		 * How many drops are moved and drawn per frame, parsed from the leaf_number string; the
		 * list may hold more.
		 */
		private int amount;
		private Random rand;
		private int interval = 30;

		private Paint paint;

		private Canvas canvas;
		private ArrayList<Rain_fall> myDropList;
		private Bitmap currentBackgroundBitmap;
		
		private static final int DRAW_MSG = 0;
		/**
		 * Adding drops stops once myDropList holds 101.
		 */
		private static final int MAX_SIZE = 101;
		private int heightOfCanvas;
		private int widthOfCanvas;
		private String backgroundFlag;
		private String colorFlag;
		private GestureDetector detector;
		
		private float touchX;
		private float touchY;
		private Bitmap samplerain;
		private String foreground;
		private Bitmap foreBitmap;
		/**
		 * Set from display metrics in the constructor, then to the shorter surface side in
		 * onSurfaceChanged; bitmap scaling and the scroll shift both use it.
		 */
		private int mDisplayWidth;
		private int mDisplayHeight;
		private float bgX = 0;
		private int mImagesArrayIndex = 0;
		
		WallpaperEngine(){
			DisplayMetrics dm = getResources().getDisplayMetrics();
            mDisplayWidth = dm.widthPixels;
            mDisplayHeight = dm.heightPixels;
		}
		
		/**
		 * Built with no looper given, so it runs on the thread that constructs the engine; it acts
		 * only on DRAW_MSG.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DRAW_MSG:
					try{
						drawPaper();
						break;
					}catch (NullPointerException e) {
						drawPaper();
					}
				}
			}
		};
		
		
		/**
		 * The first decode reads only the image size; the full decode is then rescaled by
		 * getScaleDimension. On OutOfMemoryError while scaling it waits 500 ms and tries once more;
		 * if that fails too, the unscaled image is returned.
		 */
		public Bitmap decodeSampledBitmapFromResource(Resources res,int resourceId) {

		        // First decode with inJustDecodeBounds=true to check dimensions
		        final BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeResource(res, resourceId, options);
		        
		        final int pixelHeight = options.outHeight;
		        final int pixelWidth = options.outWidth;
		        
		        float scaleTo = getScaleDimension(options, pixelWidth, pixelHeight);
		        final int reqWidth = (int) (pixelWidth * scaleTo);
		        final int reqHeight = (int) (pixelHeight * scaleTo);
		        
		        BitmapFactory.Options options2 = new BitmapFactory.Options();
		        options2.inDither=false; 
		        options2.inPurgeable = true;
		        options2.inInputShareable = true;
		        
		        Bitmap roughBitmap = BitmapFactory.decodeResource(res, resourceId,options2);
		        int tries = 0;
		        do {
					try {
						return Bitmap.createScaledBitmap(roughBitmap, reqWidth, reqHeight, false);
					}catch (OutOfMemoryError e) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException ie) {
							e.printStackTrace();
						}
					}
				}while(++tries < 2);
		        return roughBitmap;
		}

		/**
		 * Divides the display width by the image height, then raises the scale if the scaled width
		 * is under twice the display width. With a 1080-pixel display, a 1000x1000 image gives
		 * 1.08, and 1000*1.08 = 1080 < 2160, so the scale becomes 2.16. A 2000x1000 image gives
		 * 1.08 and a width of 2160, which is kept.
		 */
		private float getScaleDimension(final BitmapFactory.Options options,
				final int pixelWidth, final int pixelHeight) {
			float scaleTo = (float)mDisplayWidth / pixelHeight;
	        
	        Log.i("IL", pixelWidth + " " + pixelHeight + " " + scaleTo);
			if(pixelWidth* scaleTo < mDisplayWidth * 2) {
	        	scaleTo = (float)(mDisplayWidth * 2) / pixelWidth;
	        }
			return scaleTo;
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			System.out.println("Engine: onCreate");
			
			// Every Rain_fall built in drawPaper shares this drop bitmap.
			samplerain = BitmapFactory.decodeResource(getResources(),
					R.drawable.drop1);
			myDropList = new ArrayList<Rain_fall>();
			paint = new Paint();
			paint.setAntiAlias(true);
			count = -1;
			rand = new Random();
			detector = new GestureDetector(this);
			touchX = -1;
			touchY = -1;
			// Settings are read once here and then kept in step by onSharedPreferenceChanged; the
			// count default here is "100".
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(Bird_Wallpaper_Service.this);
			pref.registerOnSharedPreferenceChangeListener(this);
			amount = Integer.parseInt(pref.getString("leaf_number", "100"));
			backgroundFlag = pref.getString("paper_background", "0");
			foreground = pref.getString("fore_ground", "0");

	        showbackground = pref.getBoolean("showbg", true);
			showbird = pref.getBoolean("showbird", true);
			showrain = pref.getBoolean("showrain", true);
			// Without this, onTouchEvent, and so the gesture detector, gets no events.
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onDestroy() {
			System.out.println("Engine: onDestroy");
			// Removing queued DRAW_MSG ends the frame loop, since frames continue only by posting
			// the next.
			mHandler.removeMessages(DRAW_MSG);
			PreferenceManager.getDefaultSharedPreferences(Bird_Wallpaper_Service.this)
				.unregisterOnSharedPreferenceChangeListener(this);

			super.onDestroy();
		}

		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The shorter side is stored as width, so a landscape surface is handled with portrait
			// dimensions.
			if (width < height) {
				mDisplayWidth = width;
				mDisplayHeight = height;
			} else {
				mDisplayWidth = height;
				mDisplayHeight = width;
				Log.i("IL", "enter in");
			}
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			System.out.println("Engine: onSurfaceCreate");
			try {
				// The canvas is locked once to learn the surface size, which each Rain_fall gets
				// for its placement. The bitmaps load and the first frame is sent only after that.
				canvas = holder.lockCanvas();
				heightOfCanvas = canvas.getHeight();
				widthOfCanvas = canvas.getWidth();
				System.out.println("Width = " + widthOfCanvas + ", Height = "
						+ heightOfCanvas);
				updateBackgroundForIndex(backgroundFlag);
				updateForeForIndex(foreground);
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
				mHandler.sendEmptyMessage(DRAW_MSG);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			System.out.println("Engine: onSurfaceDestroyed");
			// paper recycle
			mHandler.removeMessages(DRAW_MSG);
			// Only the background is recycled; onSurfaceCreated reloads it and replaces the bird
			// bitmap.
			if( currentBackgroundBitmap != null ) {
				currentBackgroundBitmap.recycle( );
				currentBackgroundBitmap = null;
			}
			super.onSurfaceDestroyed(holder);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
			        xPixelOffset, yPixelOffset);
			// xOffset runs from 0 to 1 as the home screen scrolls; drawBackground turns it into a
			// pixel shift.
			mOffset = xOffset;
			System.out.println("xPixelOffset: " + xPixelOffset + ", yPixelOffset: " + yPixelOffset);
			bgX = xPixelOffset;
		}
		
		private void drawPaper() {

			// One drop every 5 frames means one about every 150 ms until 101 exist. The wrap from
			// 499 to 0 keeps that spacing, since 500 is a multiple of 5.
			count++;
			if (count >= 500) {
				count = 0;
			}
			// update drop list
			if (showrain && count % 5 == 0 && myDropList.size() < MAX_SIZE) {
				Rain_fall drop = new Rain_fall(
						getResources(), samplerain, heightOfCanvas,
						widthOfCanvas, backgroundFlag);
				myDropList.add(drop);
			}
			// draw drops
			SurfaceHolder holder = getSurfaceHolder();
			try {
				canvas = holder.lockCanvas();
				drawBackground(canvas);
				// Only the first amount drops move and draw; e.g. with amount 10 and 101 drops,
				// the other 91 stay still.
				int size = Math.min(amount, myDropList.size());
				for (int i = 0; i < size; i++) {
					Rain_fall drop = myDropList.get(i);
					if (!drop.isTouched()) {
						drop.handleFalling(true);
					}
					drop.drawDrop(canvas, null);
				}
			} catch (Exception e) {

			} finally {
				// Even when the lock returned null or drawing threw, a locked canvas is posted and
				// the next frame is queued.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
				mHandler.sendEmptyMessageDelayed(DRAW_MSG, interval);
			}
		}
		
		/**
		 * Both images shift left by mDisplayWidth * mOffset; e.g. width 1080 and offset 0.5 shift
		 * by 540. Decoded bitmaps are at least twice the display width, so a full one-width shift
		 * stays inside the image. Without a background, a black fill clears the previous frame.
		 */
		private void drawBackground(Canvas c) {
			if( showbackground ) {
				c.save();
				c.translate(-mDisplayWidth * mOffset, 0);
				c.drawBitmap( currentBackgroundBitmap, 0, 0, null);
				c.restore();
			} else{
				c.drawColor(Color.BLACK);
			}
			if( showbird ) {
				c.save();
				c.translate(-mDisplayWidth * mOffset, 0);
				c.drawBitmap(foreBitmap, 0, 0, null);
				c.restore();
			}
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// The detector's only effect is onDown storing the touch position.
			detector.onTouchEvent(event);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			touchX = e.getX();
			touchY = e.getY();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// A new background or bird choice reloads its bitmap at once. Turning rain off empties
			// the drop list, so drops start again from none. A non-numeric count string throws.
			if (key.equals("leaf_number")) {
				amount = Integer.parseInt(sharedPreferences.getString(key, "100"));
			} else if (key.equals("paper_background")) {
				backgroundFlag = sharedPreferences.getString(key, "0");
				updateBackgroundForIndex(backgroundFlag);
			}  else if (key.equals("fore_ground")) {
				foreground = sharedPreferences.getString(key, "0");
				updateForeForIndex(foreground);
			} else if(key.equals("showbg")) {
				showbackground = sharedPreferences.getBoolean(key, true);
			} else if(key.equals("showbird")) {
				showbird = sharedPreferences.getBoolean(key, true);
			} else if(key.equals("showrain")) {
				showrain = sharedPreferences.getBoolean(key, true);
				if(!showrain) {
					myDropList.removeAll(myDropList);
				}
			}
		}
		
		/**
		 * The old bird bitmap is recycled before the new one decodes; an index outside "0" to "4"
		 * leaves foreBitmap null.
		 */
		private void updateForeForIndex(String index) {
			if( foreBitmap != null && !foreBitmap.isRecycled() ) {
				System.out.println("Bitmap will be recycled!");
				foreBitmap.recycle();
				foreBitmap  = null;
			}
			Bitmap temp = null;
			if (index.equals("0")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bird_1);
			} else if (index.equals("1")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bird_2);
			} else if (index.equals("2")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bird_3);
			} else if (index.equals("3")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bird_4);
			} else if (index.equals("4")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bird_5);
			}
			foreBitmap = temp;
		}

		/**
		 * Same as updateForeForIndex for the five backgrounds; any other index leaves
		 * currentBackgroundBitmap null.
		 */
		private void updateBackgroundForIndex(String index) {
			if( currentBackgroundBitmap != null && !currentBackgroundBitmap.isRecycled() ) {
				System.out.println("Bitmap will be recycled!");
				currentBackgroundBitmap.recycle();
				currentBackgroundBitmap  = null;
			}
			Bitmap temp = null;
			if (index.equals("0")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bg_1);
			} else if (index.equals("1")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bg_2);
			} else if (index.equals("2")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bg_3);
			} else if (index.equals("3")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bg_4);
			} else if (index.equals("4")) {
				temp = decodeSampledBitmapFromResource(getResources(), R.drawable.bg_5);
			}
			currentBackgroundBitmap = temp;
		}

	}// end of engine
	

}
