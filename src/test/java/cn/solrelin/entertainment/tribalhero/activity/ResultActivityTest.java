/*
 * Checks the result screen shown after a game. From the extras bPass, earnedexp, level and istayhp
 * it pays coins, exp and achievements into AppGame on creation, then animates the hero level and
 * the exp bar. Its buttons set the static Const.GAME_STATE and finish, leaving the next step to
 * the caller.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.solrelin.entertainment.tribalhero.Phone;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
	private static ResultActivity open(Intent result) {
		Phone.start();
		return Robolectric.buildActivity(ResultActivity.class, result).setup().get();
	}

	private static String text(ResultActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void winPaysCoinsAndExpAndPlaysTheLevelUp() {
		AppGame app = Phone.app();
		app.saveHeroExp(250);
		ResultActivity result = open(new Intent().putExtra("bPass", true).putExtra("earnedexp", 100)
				.putExtra("level", 3).putExtra("istayhp", 1));
		// The win adds 14 coins to the default 100, that is 8 plus twice level 3, and the total
		// line shows "+14".
		assertEquals(100 + 8 + 3 * 2, app.getCoin());
		assertEquals("+14", text(result, R.id.iv_total_num));
		// reaching the threshold exactly levels up
		assertEquals(1, app.getHeroLv());
		assertEquals(0, app.getHeroExp());
		// Levelling up from a win marks achievement 23 as done, and the right button becomes next.
		assertEquals(1, app.getAchieve()[23]);
		assertEquals(R.drawable.btn_next, shadowOf(result.findViewById(R.id.btn_right).getBackground()).getCreatedFromResId());

		// After 2000 ms of idling, the animation shows level 2 (one above the stored 1) and an
		// empty bar against the level-1 threshold of 410.
		Phone.idle(2000);
		assertEquals("2", text(result, R.id.tv_hero_l));
		assertEquals(View.VISIBLE, result.findViewById(R.id.iv_uplv).getVisibility());
		assertEquals("0/410", text(result, R.id.tv_progerss_num));

		result.findViewById(R.id.btn_right).performClick();
		// GAME_STATE is a static field, so it carries the chosen action out of this activity as it
		// finishes.
		assertEquals(Const.STATE_BTNCLICK_NEXTLEVEL, Const.GAME_STATE);
		assertTrue(result.isFinishing());
	}

	@Test
	public void lossKeepsHalfTheExpAndOffersReplay() {
		AppGame app = Phone.app();
		app.saveHeroLv(1);
		ResultActivity result = open(new Intent().putExtra("bPass", false).putExtra("earnedexp", 1250));
		// A loss keeps half of the earned exp: 1250 becomes 625, and no coins are paid.
		assertEquals("+625", text(result, R.id.iv_exp_num));
		assertEquals(100, app.getCoin());
		assertEquals(2, app.getHeroLv());
		// From level 1, the 625 exp passes the 410 threshold, so the hero reaches level 2 with 625
		// - 410 = 215 left.
		assertEquals(625 - 410, app.getHeroExp());
		// A loss marks achievement 18 as done but not 19.
		assertEquals(1, app.getAchieve()[18]);
		assertEquals(0, app.getAchieve()[19]);
		assertEquals(R.drawable.btn_replay, shadowOf(result.findViewById(R.id.btn_right).getBackground()).getCreatedFromResId());
		// the bar carries the exp above the threshold, as saved
		Phone.idle(2000);
		// The bar shows the 215 carried over against 600, the threshold for the next level.
		assertEquals("215/600", text(result, R.id.tv_progerss_num));

		result.findViewById(R.id.btn_right).performClick();
		assertEquals(Const.STATE_BTNCLICK_REPLAY, Const.GAME_STATE);
		// Reopened with only bPass false, the left button sends the player back to the scenes.
		result = open(new Intent().putExtra("bPass", false));
		result.findViewById(R.id.btn_left).performClick();
		assertEquals(Const.STATE_BTNCLICK_BACKTOSENCE, Const.GAME_STATE);
	}
}
