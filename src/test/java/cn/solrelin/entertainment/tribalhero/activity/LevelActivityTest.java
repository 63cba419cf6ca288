/*
 * Checks the level picker of a scene. The button artwork and markers follow the progress saved
 * with saveCurSceneLV, locked levels start nothing, and a playable level goes through TempActivity
 * to BeforeGameActivity with its level and scene extras. The third level sits behind an activation
 * dialog, which stays shut while billing is unpaid, and back leads to SceneActivity.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import cn.solrelin.entertainment.tribalhero.Phone;
import cn.solrelin.entertainment.tribalhero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {
	/**
	 * The scene index travels as the "scene" extra, which the activity reads when it is created.
	 */
	private LevelActivity open(int scene) {
		Phone.start();
		return Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("scene", scene)).setup().get();
	}

	/**
	 * Returns the resource id the background drawable was created from, so button art can be
	 * compared without pixels.
	 */
	private static int art(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void levelsFollowTheProgressAndOpenThePreparationThroughTempActivity() {
		// With the saved pair (0, 1), level 1 is selected with its marker showing, level 2 is new
		// with its marker hidden, and level 3 is locked.
		Phone.app().saveCurSceneLV(0, 1);
		LevelActivity levels = open(0);
		assertEquals(R.drawable.btn_level_selected, art(levels.findViewById(R.id.btn_lv_1)));
		assertEquals(View.VISIBLE, levels.findViewById(R.id.iv_lv_0).getVisibility());
		assertEquals(R.drawable.btn_level_new, art(levels.findViewById(R.id.btn_lv_2)));
		assertEquals(View.INVISIBLE, levels.findViewById(R.id.iv_lv_1).getVisibility());
		assertEquals(R.drawable.btn_level_item_lock, art(levels.findViewById(R.id.btn_lv_3)));

		levels.findViewById(R.id.btn_lv_3).performClick();
		// Tapping a locked level starts no activity.
		assertNull(shadowOf(levels).getNextStartedActivity());

		levels.findViewById(R.id.btn_lv_2).performClick();
		TempActivity temp = Phone.follow(levels, TempActivity.class);
		// The test idles 500 ms before it expects TempActivity to have started the preparation
		// screen.
		Phone.idle(500);
		BeforeGameActivity before = Phone.follow(temp, BeforeGameActivity.class);
		// Button btn_lv_2 arrives as curlevel 1, so the level and scene extras are zero-based.
		assertEquals(1, before.getIntent().getIntExtra("curlevel", -1));
		assertEquals(0, before.getIntent().getIntExtra("curscene", -1));
	}

	@Test
	public void thirdLevelAsksForActivationAndUnpaidBillingKeepsItShut() {
		// With progress 5 the third level is reachable, but a tap shows the activation dialog
		// instead of starting it.
		Phone.app().saveCurSceneLV(0, 5);
		LevelActivity levels = open(0);
		levels.findViewById(R.id.btn_lv_3).performClick();
		Dialog activation = ShadowDialog.getLatestDialog();
		assertTrue(activation.isShowing());

		activation.findViewById(R.id.btn_activation).performClick();
		// Activating closes the dialog, but unpaid billing leaves the "activation" secure pref at
		// "false", so the level stays shut and a second tap starts nothing.
		assertFalse(activation.isShowing());
		assertEquals("false", Phone.app().getStringPrefSec("activation", "false"));
		levels.findViewById(R.id.btn_lv_3).performClick();
		assertNull(shadowOf(levels).getNextStartedActivity());

		ConnectivityManager network = (ConnectivityManager) levels.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activation button in the reopened dialog toasts
		// networkerror_help.
		shadowOf(network).setActiveNetworkInfo(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_activation).performClick();
		assertEquals(levels.getString(R.string.networkerror_help), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void heroButtonOpensHeroInfoAndBackReturnsToTheScenes() {
		LevelActivity levels = open(1);
		levels.findViewById(R.id.btn_lv_1).performClick();
		// In scene 1, with no progress seeded, level 1 starts nothing.
		assertNull(shadowOf(levels).getNextStartedActivity());
		levels.findViewById(R.id.btn_heroinfo).performClick();
		Phone.follow(levels, HeroInfoActivity.class);
		// Back from the level picker starts SceneActivity.
		levels.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SceneActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
	}
}
