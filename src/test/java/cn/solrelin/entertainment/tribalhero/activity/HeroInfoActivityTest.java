/*
 * Checks the hero info screen: current and next-level stats, the width of the experience bar, the
 * skill dialog and the lock toast, the shop link, and how skills unlock and upgrade for coins
 * within the hero level. Each test seeds level, exp, coins and skills through Phone.app() before
 * open() builds the activity, so the screen reads those values when it is created. The upgrade
 * helper is package-visible and taps a row of the skill list.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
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
public class HeroInfoActivityTest {
	/** Taps the unlock or upgrade button of a skill row; true when it shows that toast. */
	static boolean upgrade(Activity screen, int row, String toast) {
		// Idling first lets the list lay out its rows before getChildAt, and the reset makes
		// showedToast see only the toast from this tap.
		Phone.idle(0);
		ShadowToast.reset();
		ListView list = (ListView) screen.findViewById(R.id.lv_skill);
		list.getChildAt(row).findViewById(R.id.btn_upgrade).performClick();
		return ShadowToast.showedToast(toast);
	}

	private static HeroInfoActivity open() {
		Phone.start();
		return Robolectric.buildActivity(HeroInfoActivity.class).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThisAndNextLevelAndTheExpBar() {
		Phone.app().saveHeroLv(1);
		Phone.app().saveHeroExp(205);
		HeroInfoActivity hero = open();
		assertEquals("攻击力:315", text(hero, R.id.tv_cur_attackvalue));
		assertEquals("生命值:1600", text(hero, R.id.tv_cur_totalblood));
		assertEquals("攻击力:350", text(hero, R.id.tv_next_attackvalue));
		assertEquals("生命值:2500", text(hero, R.id.tv_next_totalblood));
		// A saved level of 1 is shown as 2, so the stored level is one below the one displayed.
		assertEquals(" 2 ", text(hero, R.id.tv_hero_l));
		ImageView bar = (ImageView) hero.findViewById(R.id.img_hero_exp);
		// Width traced: 205 of 410 exp is 0.5, times the 230 base width, times 1.5, is 172.5, and
		// the cast gives 172.
		assertEquals((int) (205f / 410 * 230 * 1.5f), ((BitmapDrawable) bar.getDrawable()).getBitmap().getWidth());
		Phone.app().saveHeroExp(410);
		// A bar exactly at the threshold (410 of 410) must still hold a bitmap that has not been
		// recycled.
		ImageView fullBar = (ImageView) open().findViewById(R.id.img_hero_exp);
		assertFalse(((BitmapDrawable) fullBar.getDrawable()).getBitmap().isRecycled());

		hero.findViewById(R.id.btn_skill1).performClick();
		Phone.idle(0);
		// Skill 1 opens a dialog. Skill 2 at this hero level gives only the toast asking for hero
		// level 3.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		hero.findViewById(R.id.btn_skill2).performClick();
		assertEquals("该技能解锁需要英雄等级达到3级", ShadowToast.getTextOfLatestToast());
		hero.findViewById(R.id.btn_shop).performClick();
		// When the shop is opened from here it gets beforegame true, and ShopActivityTest shows
		// that this makes back just finish the shop.
		assertTrue(Phone.follow(hero, ShopActivity.class).getIntent().getBooleanExtra("beforegame", false));
	}

	@Test
	public void skillsUnlockAndUpgradeForCoinsWithinTheHeroLevel() {
		AppGame app = Phone.app();
		// At the default level 0 the unlock is refused, the lock stays 0 and the coins stay at the
		// default 100.
		assertTrue(upgrade(open(), 0, "解锁需要英雄等级2"));
		assertEquals(0, app.getSkillLock(0));
		assertEquals(100, app.getCoin());

		app.saveHeroLv(1);
		app.saveCoin(200);
		HeroInfoActivity hero = open();
		// With 200 coins the unlock and then the first upgrade leave 40, so together they cost
		// 160.
		assertTrue(upgrade(hero, 0, "解锁成功"));
		assertEquals(1, app.getSkillLock(0));
		assertEquals(0, app.getSkillLv(0));
		assertTrue(upgrade(hero, 0, "升级成功"));
		assertEquals(1, app.getSkillLv(0));
		assertEquals(40, app.getCoin());
		// The first successful skill upgrade also marks achievement 1 as done.
		assertEquals(1, app.getAchieve()[1]);
		// With 40 coins left, another upgrade and the unlock of row 1 are both refused, and
		// nothing is spent.
		assertTrue(upgrade(hero, 0, "升级失败,请充值"));
		assertTrue(upgrade(hero, 1, "解锁失败,请充值"));
		assertEquals(40, app.getCoin());
		app.saveCoin(1000);
		// Even with 1000 coins, the hero level caps the skill level. The refusal is checked before
		// any charge, so the coins stay at 1000.
		assertTrue(upgrade(open(), 0, "升级需要英雄等级4"));
		assertEquals(1000, app.getCoin());
	}

	@Test
	public void lastLevelIsTheTopAndCompletesTheSkillAchievement() {
		AppGame app = Phone.app();
		// Skill 1 sits at level 8 with plenty of coins and hero level 29, so one more upgrade
		// reaches 9, the top.
		app.saveHeroLv(29);
		app.saveCoin(10000);
		app.saveSkillLock(1, 1);
		app.saveSkillLv(1, 8);
		HeroInfoActivity hero = open();
		assertTrue(upgrade(hero, 1, "升级成功"));
		assertEquals(1, app.getAchieve()[25]);
		Phone.idle(0);
		ListView list = (ListView) hero.findViewById(R.id.lv_skill);
		// After idling, the list rebinds and the row's button shows the max artwork.
		assertEquals(R.drawable.info_btn_max,
				shadowOf(list.getChildAt(1).findViewById(R.id.btn_upgrade).getBackground()).getCreatedFromResId());
		// A tap at the top is refused, and the level stays at 9 rather than going past it.
		assertTrue(upgrade(hero, 1, "已达到最高等级"));
		assertEquals(9, app.getSkillLv(1));
	}
}
