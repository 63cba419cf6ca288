package cn.solrelin.entertainment.tribalhero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import cn.solrelin.entertainment.tribalhero.utils.AppGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The phone's part in the tests: the looper, the screens each screen starts, touches, and the
 * game's surface, a Canvas over a Bitmap.
 */
public class Phone implements SurfaceHolder {
	private final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	public static AppGame app() {
		return (AppGame) RuntimeEnvironment.getApplication();
	}

	/** The program's start: MainActivity sets the screen into Tools and starts SoundManager. */
	public static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the screen that the activity started last, as the phone would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle(0);
	}

	public Canvas lockCanvas() {
		return new Canvas(screen);
	}

	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	public void unlockCanvasAndPost(Canvas canvas) {
	}

	public void addCallback(Callback callback) {
	}

	public void removeCallback(Callback callback) {
	}

	public boolean isCreating() {
		return false;
	}

	public void setType(int type) {
	}

	public void setFixedSize(int width, int height) {
	}

	public void setSizeFromLayout() {
	}

	public void setFormat(int format) {
	}

	public void setKeepScreenOn(boolean screenOn) {
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, 800, 480);
	}

	public Surface getSurface() {
		return null;
	}
}
