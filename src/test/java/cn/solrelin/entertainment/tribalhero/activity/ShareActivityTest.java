/*
 * Checks the share screen opened from the menu's Weibo and Tencent buttons. The Weibo post answers
 * at once, copies the app icon to external storage and grants achievement 1. The Tencent post
 * answers on another thread, so shareOnItsThread polls for its toast. Empty or blank text is
 * refused, and the screen stays open.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import cn.solrelin.entertainment.tribalhero.MainActivity;
import cn.solrelin.entertainment.tribalhero.Phone;
import cn.solrelin.entertainment.tribalhero.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	@Before
	public void mountStorage() {
		// Runs before each test, because the Weibo share writes its icon to external storage and
		// needs it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static ShareActivity share(int button) {
		MainActivity main = Phone.start();
		main.findViewById(button).performClick();
		return Phone.follow(main, ShareActivity.class);
	}

	/** Taps share and waits for the Tencent request, off the UI thread, to hand its Toast back. */
	private static void shareOnItsThread(ShareActivity share) throws Exception {
		// Taking the count before the tap lets the loop spot the toast that comes back later.
		int toasts = ShadowToast.shownToastCount();
		share.findViewById(R.id.btn_sharing).performClick();
		// Right after the click no toast has appeared, which shows the Tencent request answers off
		// the UI thread.
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Polls up to 250 times at 20 ms each, about 5 s, idling the main looper each round so a
		// posted toast gets shown. A timeout does not fail here; the next assertion does.
		for (int i = 0; i < 250 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(20);
			Phone.idle(0);
		}
	}

	@Test
	public void weiboPostsTheTextWithTheIcon() throws Exception {
		ShareActivity share = share(R.id.btn_share_sina);
		share.findViewById(R.id.btn_sharing).performClick();
		assertTrue(ShadowToast.showedToast("分享成功！"));
		assertTrue(share.isFinishing());
		assertEquals(1, Phone.app().getAchieve()[1]);
		File icon = new File(Environment.getExternalStorageDirectory(), "qweibosdk2/icon.png");
		// The copied qweibosdk2/icon.png must match the size of the hdpi icon resource byte for
		// byte in length.
		assertEquals(new File(ShareActivity.class.getResource("/res/drawable-hdpi/icon.png").toURI()).length(), icon.length());
	}

	@Test
	public void weiboRefusesAnEmptyText() {
		ShareActivity share = share(R.id.btn_share_sina);
		((EditText) share.findViewById(R.id.et_share)).setText("");
		share.findViewById(R.id.btn_sharing).performClick();
		assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		// A refused share grants no achievement.
		assertEquals(0, Phone.app().getAchieve()[1]);
	}

	@Test
	public void tencentWeiboPostsAndRefusesAnEmptyText() throws Exception {
		ShareActivity share = share(R.id.btn_share_qq);
		// In Tencent mode the cancel button is GONE.
		assertEquals(View.GONE, share.findViewById(R.id.btn_cancle_sharing).getVisibility());
		((EditText) share.findViewById(R.id.et_share)).setText(" ");
		shareOnItsThread(share);
		assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
		((EditText) share.findViewById(R.id.et_share)).setText("部落英雄");
		shareOnItsThread(share);
		assertTrue(ShadowToast.showedToast("分享成功！"));
		assertTrue(share.isFinishing());
	}
}
