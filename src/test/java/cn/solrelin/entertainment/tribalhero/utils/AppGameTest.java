/*
 * Checks AppGame's saved values and its achievements. Values are stored through Encryption with
 * the device UUID as the key, so a fresh Encryption can read them back. Anything sealed under
 * another key, tampered with, or left in plain text decrypts to null, and the getter falls back to
 * its default. Each achievement moves one way only: 0 undone, 1 done, 2 claimed.
 */
package cn.solrelin.entertainment.tribalhero.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cn.solrelin.entertainment.tribalhero.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppGameTest {
	@Test
	public void savedValuesAreSealedWithTheDeviceKeyAndReadBackAfterARestart() {
		AppGame app = Phone.app();
		assertEquals(100, app.getCoin());
		app.saveCoin(1234);
		app.saveSkillLv(2, 5);
		app.saveWeaponCount(1, 9);
		app.saveCurSceneLV(3, 4);
		// Verification passes after the four saves.
		assertTrue(app.doVerification());

		SharedPreferences prefs = app.getSharedPreferences(AppGame.PREFER_FILE, 0);
		String sealed = prefs.getString(AppGame.MONEY, "");
		// The stored money string does not contain the plain value.
		assertFalse(sealed.contains("1234"));
		// A new Encryption instance decrypts the value, so reading back needs only the UUID and
		// the stored string, not the instance that wrote it.
		Encryption restarted = new Encryption();
		assertEquals("1234", restarted.decrypt(app.getUUID(), sealed));
		// Skill levels are stored as one dash-joined list, so index 2 holds the 5.
		assertEquals("0-0-5-0", restarted.decrypt(app.getUUID(), prefs.getString(AppGame.SKILL_LV, "")));
		assertNull(restarted.decrypt("another device", sealed));
		// Changing the last four characters makes decrypt return null instead of a wrong value.
		assertNull(restarted.decrypt(app.getUUID(), sealed.substring(0, sealed.length() - 4) + "AAAA"));
		assertNull(restarted.decrypt(app.getUUID(), "not sealed"));

		// Money sealed under another key reads as the default 100, while the other keys keep their
		// values.
		prefs.edit().putString(AppGame.MONEY, restarted.encrypt("another device", "99999")).commit();
		assertEquals(100, app.getCoin());
		assertArrayEquals(new int[] { 0, 9, 0 }, app.getAllWeaponCount());
		assertArrayEquals(new int[] { 3, 4 }, app.getCurSceneLV());
	}

	@Test
	public void achievementsGoFromUndoneToDoneToClaimedOnly() {
		AppGame app = Phone.app();
		// Going straight from 0 to 2 is ignored. Setting 1 twice toasts only once, and 1 after 2
		// leaves 2.
		app.saveAchieve(5, 2);
		assertEquals(0, app.getAchieve()[5]);
		app.saveAchieve(5, 1);
		app.saveAchieve(5, 1);
		assertEquals(1, ShadowToast.shownToastCount());
		app.saveAchieve(5, 2);
		app.saveAchieve(5, 1);
		assertEquals(2, app.getAchieve()[5]);

		// Finishing achievements 0 to 27 leaves 29 undone. Finishing 28 then also finishes 29, and
		// there are 30 entries in all.
		for (int i = 0; i < 28; i++) {
			app.saveAchieve(i, 1);
		}
		assertEquals(0, app.getAchieve()[29]);
		app.saveAchieve(28, 1);
		assertEquals(1, app.getAchieve()[29]);
		assertEquals(30, app.getAchieve().length);
	}
}
