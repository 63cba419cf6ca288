/*
 * Checks the shop opened from the main menu. The three coin packs must be fully on screen, and
 * unpaid billing adds no coins. Tools are bought through a quantity dialog and refused when coins
 * run short. Back leads to the menu, or just finishes when the extra beforegame is true.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solrelin.entertainment.tribalhero.MainActivity;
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
public class ShopActivityTest {
	private static ShopActivity open() {
		MainActivity main = Phone.start();
		main.findViewById(R.id.btn_shop).performClick();
		return Phone.follow(main, ShopActivity.class);
	}

	@Test
	public void coinPacksAllShowAndUnpaidBillingAddsNoCoins() {
		ShopActivity shop = open();
		ViewGroup packs = (ViewGroup) shop.findViewById(R.id.scroll);
		// The bounds of an 800 by 480 screen, against which each buy button must fit.
		Rect screen = new Rect(0, 0, 800, 480);
		for (int i = 0; i < 3; i++) {
			View buy = packs.getChildAt(i).findViewById(R.id.btn_item);
			Rect shown = new Rect();
			// Each pack's button must be visible, lie inside the screen and not be clipped in
			// width.
			assertTrue(buy.getGlobalVisibleRect(shown) && screen.contains(shown) && shown.width() == buy.getWidth());
			buy.performClick();
		}
		// With billing unpaid the coins stay at 100, achievement 2 stays undone and the top bar
		// still reads "100".
		assertEquals(100, Phone.app().getCoin());
		assertEquals(0, Phone.app().getAchieve()[2]);
		assertEquals("100", ((TextView) shop.findViewById(R.id.tv_top_money)).getText().toString());
	}

	@Test
	public void toolsAreBoughtWithCoinsAndRefusedWithout() {
		AppGame app = Phone.app();
		ShopActivity shop = open();
		shop.findViewById(R.id.btn_tools).performClick();
		ViewGroup tools = (ViewGroup) shop.findViewById(R.id.ll_tools);
		assertEquals(View.VISIBLE, tools.getVisibility());

		tools.getChildAt(1).findViewById(R.id.btn_item).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		// Holding add for 250 in the dialog raises the quantity before OK. Coins then go from 100
		// to 20, and the count of tool 1 reads 2 out of a cap of 999.
		BeforeGameActivityTest.hold(buy, R.id.btn_add, 250);
		buy.findViewById(R.id.btn_ok).performClick();
		assertEquals(20, app.getCoin());
		assertEquals(2, app.getWeaponCount(1));
		assertEquals("2/999", ((TextView) tools.getChildAt(1).findViewById(R.id.tv_item_dec_num)).getText().toString());
		// Buying a tool marks achievement 1 as done.
		assertEquals(1, app.getAchieve()[1]);

		// a tool no longer affordable still answers a tap
		View dear = tools.getChildAt(2).findViewById(R.id.btn_item);
		// Raw down and up events exercise the touch path of a button the player can no longer
		// afford. The tap only toasts and spends nothing.
		Phone.touch(dear, MotionEvent.ACTION_DOWN, 5, 5);
		Phone.touch(dear, MotionEvent.ACTION_UP, 5, 5);
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		assertEquals(20, app.getCoin());
		assertEquals(0, app.getWeaponCount(2));
	}

	@Test
	public void backGoesToTheMenuOrToTheScreenItCameFrom() {
		ShopActivity shop = open();
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from the shop opened by the menu starts MainActivity with backmian true.
		assertTrue(Phone.follow(shop, MainActivity.class).getIntent().getBooleanExtra("backmian", false));

		// Built directly with beforegame true, back only finishes and starts no activity.
		shop = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("beforegame", true)).setup().get();
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shop.isFinishing());
		assertEquals(null, shadowOf(shop).getNextStartedActivity());
	}
}
