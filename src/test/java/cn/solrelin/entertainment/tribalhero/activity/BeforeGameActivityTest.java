/*
 * Tests the screen shown before a level, opened for level 4 of scene 1. It covers buying special
 * arrows through a dialog whose + and - buttons repeat while held, and refusing a buy when coins
 * run short. It also covers unlocking a skill and passing the level through TempActivity to
 * GameActivity. The helpers open a row's buy dialog, hold a button by sending touch events while
 * the looper clock advances, and read trimmed dialog text.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solrelin.entertainment.tribalhero.Phone;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeforeGameActivityTest {
	private static BeforeGameActivity open() {
		// The menu is started first so that Tools and SoundManager hold the screen size and sounds
		// that this screen reads.
		Phone.start();
		return Robolectric.buildActivity(BeforeGameActivity.class,
				new Intent().putExtra("curlevel", 4).putExtra("curscene", 1)).setup().get();
	}

	/** Opens the buy dialog of an arrow row. */
	static Dialog buyDialog(ListView rows, int row) {
		// Rows exist only after the list's layout pass, which idling runs.
		Phone.idle(0);
		rows.getChildAt(row).findViewById(R.id.btn_upgrade).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Holds + or - down for that long. */
	static void hold(Dialog dialog, int button, long ms) {
		View view = dialog.findViewById(button);
		Phone.touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		Phone.idle(ms);
		Phone.touch(view, MotionEvent.ACTION_UP, 5, 5);
		Phone.idle(1000);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void arrowsAreBoughtWithHeldPlusAndMinus() {
		AppGame app = Phone.app();
		BeforeGameActivity before = open();
		Dialog buy = buyDialog((ListView) before.findViewById(R.id.lv_weapen), 1);
		// Worked numbers: holding + for 450 ms gives 3 arrows for 120 coins, 40 each. Holding -
		// for 100 ms removes one, leaving 2 arrows for 80 coins, so the coins go from 100 to 20.
		hold(buy, R.id.btn_add, 450);
		assertEquals("3", text(buy, R.id.tv_num_buy));
		assertEquals("120", text(buy, R.id.tv_icon_num));
		hold(buy, R.id.btn_mul, 100);
		assertEquals("2/999", text(buy, R.id.tv_num_arrow));
		buy.findViewById(R.id.btn_ok).performClick();
		assertEquals(2, app.getWeaponCount(1));
		assertEquals(20, app.getCoin());
		// The first arrow purchase completes achievement 1.
		assertEquals(1, app.getAchieve()[1]);

		buy = buyDialog((ListView) before.findViewById(R.id.lv_weapen), 0);
		// On row 0, holding + for 250 ms asks for more than the 20 coins left. OK then shows 金币不足
		// and keeps the dialog open, with the stock and coins unchanged.
		hold(buy, R.id.btn_add, 250);
		buy.findViewById(R.id.btn_ok).performClick();
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		assertTrue(buy.isShowing());
		assertEquals(0, app.getWeaponCount(0));
		assertEquals(20, app.getCoin());
	}

	@Test
	public void skillListUnlocksAndBeginStartsTheLevel() {
		Phone.app().saveHeroLv(2);
		Phone.app().saveHeroExp(600);
		BeforeGameActivity before = open();
		ImageView fullBar = (ImageView) before.findViewById(R.id.img_hero_exp);
		// The experience bar's bitmap must still be usable after the screen has built it for a
		// level 2 hero with 600 exp.
		assertFalse(((BitmapDrawable) fullBar.getDrawable()).getBitmap().isRecycled());
		before.findViewById(R.id.btn_skill).performClick();
		assertEquals(View.VISIBLE, before.findViewById(R.id.lv_skill).getVisibility());
		// The shared helper from HeroInfoActivityTest unlocks skill row 1 and waits for 解锁成功; the
		// saved lock for skill 1 must then read 1.
		assertTrue(HeroInfoActivityTest.upgrade(before, 1, "解锁成功"));
		assertEquals(1, Phone.app().getSkillLock(1));

		before.findViewById(R.id.btn_begin).performClick();
		TempActivity temp = Phone.follow(before, TempActivity.class);
		// TempActivity's hand-over is checked after 500 ms of looper time, and the level and scene
		// must arrive unchanged as 4 and 1.
		Phone.idle(500);
		Intent level = shadowOf(temp).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), level.getComponent().getClassName());
		assertEquals(4, level.getIntExtra("curlevel", -1));
		assertEquals(1, level.getIntExtra("curscene", -1));
	}
}
