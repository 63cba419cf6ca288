/*
 * Checks that the help screen pages through four panels with its previous and next buttons and
 * that opening it grants the first achievement. Each step taps a button and then asserts, through
 * assertPage, which panel is the only one shown.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import cn.solrelin.entertainment.tribalhero.Phone;
import cn.solrelin.entertainment.tribalhero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	/**
	 * Panels in display order, so an index into this array is the page number that assertPage
	 * checks.
	 */
	private static final int[] PAGES = { R.id.rl_help_0, R.id.rl_help_1, R.id.rl_help_2, R.id.rl_help_3 };

	/**
	 * Passes only when the panel at index page is VISIBLE and all the others are INVISIBLE, which
	 * is stricter than GONE.
	 */
	private static void assertPage(HelpActivity help, int page) {
		for (int i = 0; i < PAGES.length; i++) {
			assertEquals(i == page ? View.VISIBLE : View.INVISIBLE, help.findViewById(PAGES[i]).getVisibility());
		}
	}

	@Test
	public void fourPagesWithPreviousAndNextAndTheFirstAchievement() {
		Phone.start();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Just opening help marks achievement 0 as done, which shows exactly one toast.
		assertEquals(1, Phone.app().getAchieve()[0]);
		assertEquals(1, ShadowToast.shownToastCount());
		assertPage(help, 0);
		// On page 0 the previous button is hidden, so there is nothing to go back to.
		assertEquals(View.INVISIBLE, help.findViewById(R.id.btn_pre).getVisibility());

		View next = help.findViewById(R.id.btn_next);
		next.performClick();
		next.performClick();
		assertPage(help, 2);
		// The shared container rl_help changes its background with the page, and page 2 uses
		// helpview_2.
		assertEquals(R.drawable.helpview_2, shadowOf(help.findViewById(R.id.rl_help).getBackground()).getCreatedFromResId());
		help.findViewById(R.id.btn_pre).performClick();
		assertPage(help, 1);
		next.performClick();
		next.performClick();
		assertPage(help, 3);
		// Next on the last page (index 3) finishes the activity instead of wrapping to page 0.
		next.performClick();
		assertTrue(help.isFinishing());
	}
}
