/*
 * Checks the scene picker reached from the main menu's start button. Scene buttons react to a
 * touch down and up: a locked scene keeps its locked art and starts nothing, and an open scene
 * starts LevelActivity with its zero-based index and finishes. Back returns to the menu with the
 * backmian flag.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.solrelin.entertainment.tribalhero.MainActivity;
import cn.solrelin.entertainment.tribalhero.Phone;
import cn.solrelin.entertainment.tribalhero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {
	@Test
	public void openScenesPlayTheTapAndOpenTheirLevels() {
		// The saved pair (1, 3) leaves scene 2 open and scene 3 locked.
		Phone.app().saveCurSceneLV(1, 3);
		MainActivity main = Phone.start();
		main.findViewById(R.id.btn_start).performClick();
		SceneActivity scenes = Phone.follow(main, SceneActivity.class);

		View locked = scenes.findViewById(R.id.btn_scene_3);
		// The taps are raw down and up events rather than performClick, and the 1000 ms idle lets
		// the tap play out before the checks.
		Phone.touch(locked, MotionEvent.ACTION_DOWN, 10, 10);
		Phone.touch(locked, MotionEvent.ACTION_UP, 10, 10);
		Phone.idle(1000);
		assertNull(shadowOf(scenes).getNextStartedActivity());
		// The locked scene keeps btn_scene_2_1 as its art after the tap.
		assertEquals(R.drawable.btn_scene_2_1, shadowOf(locked.getBackground()).getCreatedFromResId());

		View open = scenes.findViewById(R.id.btn_scene_2);
		Phone.touch(open, MotionEvent.ACTION_DOWN, 10, 10);
		Phone.touch(open, MotionEvent.ACTION_UP, 10, 10);
		Phone.idle(1000);
		Intent levels = shadowOf(scenes).getNextStartedActivity();
		assertEquals(LevelActivity.class.getName(), levels.getComponent().getClassName());
		// btn_scene_2 sends scene 1, so scene numbers in the extra are zero-based.
		assertEquals(1, levels.getIntExtra("scene", -1));
		assertTrue(scenes.isFinishing());
	}

	@Test
	public void backReturnsToTheMenu() {
		SceneActivity scenes = Phone.follow(clickStart(), SceneActivity.class);
		scenes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(scenes).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		// The menu intent carries backmian true, which tells MainActivity it was reached by going
		// back.
		assertTrue(menu.getBooleanExtra("backmian", false));
	}

	private static MainActivity clickStart() {
		MainActivity main = Phone.start();
		main.findViewById(R.id.btn_start).performClick();
		return main;
	}
}
