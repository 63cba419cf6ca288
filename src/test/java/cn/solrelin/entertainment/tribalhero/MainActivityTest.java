/*
 * Robolectric tests of the main menu. They check that starting the menu publishes the screen size
 * and density into Tools and that each button starts its own screen. They also check that the
 * sound switch is saved in AppGame and that SoundManager obeys it, including after a fresh menu
 * start.
 */
package cn.solrelin.entertainment.tribalhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.util.DisplayMetrics;

import cn.solrelin.entertainment.tribalhero.activity.AchieveActivity;
import cn.solrelin.entertainment.tribalhero.activity.SceneActivity;
import cn.solrelin.entertainment.tribalhero.activity.ShareActivity;
import cn.solrelin.entertainment.tribalhero.activity.ShopActivity;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void menuSetsTheScreenAndEachButtonOpensItsScreen() {
		MainActivity main = Phone.start();
		DisplayMetrics screen = main.getResources().getDisplayMetrics();
		assertEquals(screen.widthPixels, Tools.iScreen_Width);
		assertEquals(480, Tools.iScreen_Height);
		assertEquals(1.5f, Tools.DENSITY_LOCAL, 0);

		int[] buttons = { R.id.btn_start, R.id.btn_shop, R.id.btn_achieve, R.id.btn_share_sina, R.id.btn_share_qq };
		Class<?>[] screens = { SceneActivity.class, ShopActivity.class, AchieveActivity.class, ShareActivity.class,
				ShareActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each check sees only the
			// screen that the latest click started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// After the Sina button, the static token must hold a valid session.
		assertTrue(MainActivity.accessToken.isSessionValid());
	}

	@Test
	public void soundSwitchIsSavedAndFollowed() throws Exception {
		MainActivity main = Phone.start();
		// The pool is private, so reflection reaches it in order to ask its shadow which sounds
		// were played.
		Field field = SoundManager.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(SoundManager.getInstance()));

		main.findViewById(R.id.btn_sound).performClick();
		assertFalse(Phone.app().getSoundFlag());
		// Cleared so that only the shop click, if it sounds at all, is counted.
		pool.clearPlayed();
		main.findViewById(R.id.btn_shop).performClick();
		assertFalse(pool.wasResourcePlayed(R.raw.btn_click));

		// A second menu start reads the flag back from AppGame, so the saved off state must reach
		// SoundManager; init keeps the existing pool, so `pool` still watches the sounds that are
		// played.
		MainActivity again = Phone.start();
		assertFalse(SoundManager.bSoundFlag);
		again.findViewById(R.id.btn_sound).performClick();
		again.findViewById(R.id.btn_shop).performClick();
		assertTrue(pool.wasResourcePlayed(R.raw.btn_click));
	}
}
