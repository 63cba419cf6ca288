/*
 * Tests the achievement flow from a save to a claimed reward. Saving achievement 2 as done raises
 * a toast built from an achievement row, and the list then shows that row as claimable for 50
 * coins. The test claims it twice and also presses an unfinished row. The coins must rise by
 * exactly one reward, from 100 to 150, and the row must change to claimed.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.solrelin.entertainment.tribalhero.MainActivity;
import cn.solrelin.entertainment.tribalhero.Phone;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AchieveActivityTest {
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void doneAchievementsPayTheirCoinsOnce() {
		AppGame app = Phone.app();
		app.saveAchieve(2, 1);
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("购买任意一个金币礼包", text(toast, R.id.tv_achieve_introduce));
		assertEquals("已完成", text(toast, R.id.tv_achieve_able));

		MainActivity main = Phone.start();
		main.findViewById(R.id.btn_achieve).performClick();
		AchieveActivity achieve = Phone.follow(main, AchieveActivity.class);
		ListView list = (ListView) achieve.findViewById(R.id.lv_achieve);
		assertEquals(30, list.getCount());
		// Idling lets the list lay out its rows, since getChildAt returns only rows that have been
		// laid out.
		Phone.idle(0);
		assertEquals("未完成", text(list.getChildAt(1), R.id.tv_achieve_able));
		View done = list.getChildAt(2);
		assertEquals("领取", text(done, R.id.tv_achieve_able));
		assertEquals("50", text(done, R.id.tv_earnicon));

		// The second press must pay nothing, because the saved state moves from 1 (done) to 2
		// (claimed) on the first press.
		done.findViewById(R.id.btn_achieve_able).performClick();
		done.findViewById(R.id.btn_achieve_able).performClick();
		// Row 1 is still unfinished, so its button must leave the coins unchanged.
		list.getChildAt(1).findViewById(R.id.btn_achieve_able).performClick();
		assertEquals(150, app.getCoin());
		assertEquals(2, app.getAchieve()[2]);
		assertEquals("150", ((TextView) achieve.findViewById(R.id.tv_top_money)).getText().toString());
		// The list is laid out again so that row 2 shows its new claimed state.
		Phone.idle(0);
		assertEquals("已领取", text(list.getChildAt(2), R.id.tv_achieve_able));
	}
}
