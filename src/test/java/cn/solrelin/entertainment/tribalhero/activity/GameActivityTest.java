/*
 * Plays real GameActivity levels under Robolectric. load builds the activity with a scene and a
 * level, waits until the loader hides the rl_start overlay, and finds the GameViewCanvas. run
 * gives that view a Phone surface so that the game's CanvasThread draws and steps the game.
 * Meanwhile the test thread advances the looper and can tap the leading monster. setUp starts the
 * menu first and sets each frame to 1 ms; tearDown destroys the surface if one was made and
 * restores the 50 ms frames. Shared statics such as Tools.bPaused, Weapon.iType and
 * Const.GAME_STATE are read directly between steps.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solrelin.entertainment.tribalhero.Phone;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.role.Enemy;
import cn.solrelin.entertainment.tribalhero.role.Hero;
import cn.solrelin.entertainment.tribalhero.role.SkillLast;
import cn.solrelin.entertainment.tribalhero.role.Weapon;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.Const;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;
import cn.solrelin.entertainment.tribalhero.view.GameViewCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private GameViewCanvas view;
	/**
	 * Tells tearDown whether a surface was handed to the view, and so whether there is a game
	 * thread to stop.
	 */
	private boolean bRunning;

	@Before
	public void setUp() {
		Phone.start();
		// One millisecond per frame instead of 50 lets whole waves play out within run's
		// two-minute limit.
		Tools.iSleepTime = 1;
	}

	@After
	public void tearDown() throws Exception {
		if (bRunning) {
			// The 50 ms sleep leaves the game thread time to stop before iSleepTime is reset for
			// the next test.
			view.surfaceDestroyed(null);
			Thread.sleep(50);
		}
		// iSleepTime is static and outlives this test, so it is put back to its normal value.
		Tools.iSleepTime = 50;
	}

	private void load(int scene, int level) throws Exception {
		load(scene, level, false);
	}

	/**
	 * Starts the level as TempActivity hands it over, and waits for the game's own loader. The
	 * window may lose its focus while the level loads, as when the notification shade is pulled.
	 */
	private void load(int scene, int level, boolean blur) throws Exception {
		controller = Robolectric.buildActivity(GameActivity.class,
				new Intent().putExtra("curscene", scene).putExtra("curlevel", level)).create();
		game = controller.get();
		if (blur) {
			// The focus loss lands between create and start, the point where a notification shade
			// could be pulled during loading.
			game.onWindowFocusChanged(false);
		}
		// The lifecycle steps are run one by one so that the optional focus loss can fall between
		// create and start.
		controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		// Waits at most 250 × 20 ms = 5 s of real time for the loader, idling the looper each
		// round so that the loader's messages reach the UI.
		for (int i = 0; i < 250 && game.findViewById(R.id.rl_start).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			Phone.idle(0);
		}
		view = (GameViewCanvas) ((ViewGroup) game.findViewById(R.id.rl_main)).getChildAt(0);
	}

	/**
	 * The phone makes the surface and calls surfaceCreated; the game's CanvasThread then draws and
	 * steps the game. Runs until done, aiming at the leading monster if asked to.
	 */
	private void run(boolean aim, BooleanSupplier done) throws Exception {
		if (!bRunning) {
			// Only the first run hands over a surface; later runs keep the game thread that is
			// already running.
			view.surfaceCreated(new Phone());
			bRunning = true;
		}
		// Two-minute real-time cap; the assert after the loop fails the test if done never became
		// true.
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Enemy target = aim ? leading() : null;
			if (target != null) {
				// Taps at the monster's position plus 35 and 45 px, where the game takes it as
				// aimed at that monster.
				Phone.touch(view, MotionEvent.ACTION_DOWN, target.fX + 35, target.fY + 45);
			}
			Thread.sleep(5);
			// Sleeping lets the game thread run, and idling the looper delivers its UI messages,
			// such as HP changes and the result screen.
			Phone.idle(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** A pixel inside the ring of a skill button, as the screen shows it. */
	private int ringPixel(int id) {
		View bar = game.findViewById(id);
		Bitmap picture = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(picture));
		// Sampled on the vertical line above the centre, where the sector that CircleProgress
		// draws from the top begins.
		return picture.getPixel(bar.getWidth() / 2, bar.getHeight() / 4);
	}

	private Enemy leading() {
		Enemy front = null;
		for (Enemy enemy : view.arrEnemys) {
			// Picks the live monster with the smallest x, the one nearest the hero, since monsters
			// walk toward lower x (397 after one step from 400 below).
			if (enemy.iState != Enemy.STATE_ENEMY_DEAD && (front == null || enemy.fX < front.fX)) {
				front = enemy;
			}
		}
		return front;
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private boolean resultOpened() {
		Intent next = shadowOf(game).peekNextStartedActivity();
		// peek leaves the intent queued so that Phone.follow can still take it.
		return next != null && next.getComponent().getClassName().equals(ResultActivity.class.getName());
	}

	@Test
	public void levelIsWonByShootingTheWavesAndTheResultLeadsOn() throws Exception {
		AppGame app = Phone.app();
		// Saved progress is scene 0, level 1, and the stock of the first special arrow is 7.
		app.saveCurSceneLV(0, 1);
		app.saveWeaponCount(0, 7);
		load(0, 1);
		// The top bar numbers from 1, so scene 0, level 1 reads as 1-2.
		assertEquals(" 1-2 ", text(R.id.tv_top_center));
		assertEquals(" 1200 ", text(R.id.tv_top_left_hp));
		assertEquals("1 ", text(R.id.tv_top_left_helolv));
		assertEquals("7", text(R.id.tv_weapen_1));
		assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1), game.arrEnemyType);
		assertEquals(Arrays.asList(58, 58, 58, 58, 58), game.arrEnemyTime);

		run(true, this::resultOpened);
		ResultActivity result = Phone.follow(game, ResultActivity.class);
		assertTrue(result.getIntent().getBooleanExtra("bPass", false));
		// Six monsters at 13 exp each give 78; at 5 coins each they give 30, so the money bar
		// reads 100 + 30.
		assertEquals(6 * 13, result.getIntent().getIntExtra("earnedexp", 0));
		assertEquals(0, view.arrEnemys.size());
		// Winning raises the saved level from 1 to 2.
		assertEquals(2, app.getCurSceneLV()[1]);
		// every spawn time is taken, and the view still replays
		assertTrue(game.arrEnemyTime.isEmpty());
		view.replay();
		assertEquals(" " + (100 + 6 * 5) + " ", text(R.id.tv_top_right_money));

		result.findViewById(R.id.btn_right).performClick();
		// Pausing and resuming the game activity stands in for the result screen closing over it;
		// the choice made there comes back as the game activity's next started screen.
		controller.pause().resume();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(TempActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("levelactivity", false));
		assertEquals(1, next.getIntExtra("activation", 0));
	}

	@Test
	public void clearingTheLastLevelOfTheFirstSceneOpensTheNextAndItsAchievement() throws Exception {
		AppGame app = Phone.app();
		app.saveCurSceneLV(0, 9);
		load(0, 9);
		// The success message is sent straight to the handler instead of the level being played.
		// Clearing level 9 of scene 0 must complete achievement 6 but not 7, and move saved
		// progress to scene 1, level 0.
		game.mHandler.sendEmptyMessage(GameActivity.MSG_GAME_SUCCESS);
		Phone.idle(0);
		assertEquals(1, app.getAchieve()[6]);
		assertEquals(0, app.getAchieve()[7]);
		assertArrayEquals(new int[] { 1, 0 }, app.getCurSceneLV());
	}

	@Test
	public void heroDiesAndRefusedResurrectionOpensTheResultWhichReplays() throws Exception {
		load(4, 9);
		assertEquals(22, game.arrEnemyType.size());
		assertEquals(Arrays.asList(13, 14, 15, 13), game.arrEnemyType.subList(0, 4));
		// Without aiming, the 22 monsters reach the hero and HP falls to 0, which opens the dialog
		// that this run waits for.
		run(false, () -> ShadowDialog.getLatestDialog() != null);
		assertEquals(" 0 ", text(R.id.tv_top_left_hp));
		Dialog resurrection = ShadowDialog.getLatestDialog();
		resurrection.findViewById(R.id.btn_resurreciton).performClick();
		Phone.idle(0);
		assertFalse(resurrection.isShowing());
		ResultActivity result = Phone.follow(game, ResultActivity.class);
		assertFalse(result.getIntent().getBooleanExtra("bPass", true));

		result.findViewById(R.id.btn_right).performClick();
		controller.pause().resume();
		Intent replay = shadowOf(game).getNextStartedActivity();
		// Retrying from a failed result returns to the pre-level screen for the same scene and
		// level.
		assertTrue(replay.getBooleanExtra("beforegameactivity", false));
		assertEquals(9, replay.getIntExtra("curlevel", 0));
		assertEquals(4, replay.getIntExtra("curscene", 0));
	}

	@Test
	public void resurrectionCountdownOpensTheResult() throws Exception {
		load(4, 9);
		run(false, () -> ShadowDialog.getLatestDialog() != null);
		// The dialog counts down on the looper clock: no result after 4 s, the result by 6 s.
		Phone.idle(4000);
		assertFalse(resultOpened());
		Phone.idle(2000);
		assertTrue(resultOpened());

		Phone.follow(game, ResultActivity.class).findViewById(R.id.btn_left).performClick();
		controller.pause().resume();
		// The result's left button leads to the scene list.
		assertEquals(SceneActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstLevelOpensTheHelpOverThePausedGame() throws Exception {
		// Scene 0, level 0 opens the help screen over a paused game. The pause panel stays hidden
		// and all four skills are usable, and regaining focus unpauses.
		load(0, 0);
		assertEquals(HelpActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Tools.bPaused);
		assertEquals(View.GONE, game.findViewById(R.id.rl_pause).getVisibility());
		assertTrue(game.bSkillCanClick[0] && game.bSkillCanClick[1] && game.bSkillCanClick[2] && game.bSkillCanClick[3]);
		controller.windowFocusChanged(true);
		assertFalse(Tools.bPaused);
		assertEquals(Const.STATE_GAME_RUN, Const.GAME_STATE);
	}

	@Test
	public void skillsFireFromTheBarAndRechargeOnTheirRing() throws Exception {
		AppGame app = Phone.app();
		for (int i = 0; i < 4; i++) {
			app.saveSkillLock(i, 1);
		}
		// With 99 earlier earthquakes recorded, the next one is the 100th.
		app.saveUsedSkillCount(0, 99);
		load(0, 1);
		// Waits until the leading monster has walked left of x 600, so that skills can reach it.
		run(false, () -> leading() != null && leading().fX < 600);
		Enemy first = leading();
		int ready = ringPixel(R.id.roundBar1);
		// At density 1.5 the skill buttons' touch line is 480 - 7.5 - 37.5 = 435 px. The first
		// skill is at 30 dp = 45 px along, the second at 86 dp = 129 px.
		float skillY = 480 - 5 * 1.5f - 25 * 1.5f;
		Phone.touch(view, MotionEvent.ACTION_DOWN, 30 * 1.5f, skillY);
		Phone.touch(view, MotionEvent.ACTION_UP, 30 * 1.5f, skillY);
		// The earthquake stuns the leading monster and disables its own button until it recharges.
		assertTrue(first.bStunned);
		assertFalse(game.bSkillCanClick[0]);
		Phone.idle(300);
		// the 100th earthquake gives its achievement
		assertEquals(100, app.getAllUsedSkillCount()[0]);
		assertEquals(1, app.getAchieve()[11]);
		// A pixel that differs from the ready one shows that the recharge ring is being drawn.
		assertNotEquals(ready, ringPixel(R.id.roundBar1));

		// The fire rain is aimed by pressing its button, dragging to the monster and releasing
		// there.
		Phone.touch(view, MotionEvent.ACTION_DOWN, 86 * 1.5f, skillY);
		Phone.touch(view, MotionEvent.ACTION_MOVE, first.fX + 35, first.fY + 45);
		Thread.sleep(100);
		Phone.touch(view, MotionEvent.ACTION_UP, first.fX + 35, first.fY + 45);
		assertFalse(game.bSkillCanClick[1]);
		// two of the earthquake's hits land; its stun holds while the looper stands, and the fire
		// rain, which the game's own thread steps, burns the stunned monster to death
		Phone.idle(1600);
		// Waits up to 2000 × 5 ms = 10 s of real time, since the game thread, not the looper,
		// steps the fire rain.
		for (int i = 0; i < 2000 && first.iState != Enemy.STATE_ENEMY_DEAD; i++) {
			Thread.sleep(5);
		}
		assertEquals(Enemy.STATE_ENEMY_DEAD, first.iState);

		// Thirty seconds of looper time must recharge both skills, end every stun and bring the
		// ring back to its ready pixel.
		Phone.idle(30 * 1000);
		assertTrue(game.bSkillCanClick[0] && game.bSkillCanClick[1]);
		for (Enemy enemy : view.arrEnemys) {
			assertFalse(enemy.bStunned);
		}
		assertEquals(ready, ringPixel(R.id.roundBar1));
	}

	@Test
	public void pauseButtonBackAndThePausePanel() throws Exception {
		// Focus lost during loading must not leave the game paused once it runs.
		load(0, 1, true);
		assertFalse(Tools.bPaused);
		game.findViewById(R.id.btn_pause).performClick();
		assertTrue(Tools.bPaused);
		assertEquals(View.VISIBLE, game.findViewById(R.id.rl_pause).getVisibility());
		// spikes that last 20 draws don't run out while the game is paused
		SkillLast spikes = new SkillLast(game, 1);
		spikes.bOccured = true;
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			spikes.drawOccured(canvas);
		}
		assertTrue(spikes.bOccured);
		// The pause panel's music switch saves the flag and updates SoundManager's copy as well.
		game.findViewById(R.id.btn_p_music).performClick();
		assertFalse(Phone.app().getMusicFlag());
		assertFalse(SoundManager.bMusicFlag);
		game.findViewById(R.id.btn_resume).performClick();
		assertFalse(Tools.bPaused);
		assertEquals(View.GONE, game.findViewById(R.id.rl_pause).getVisibility());
		// After resuming, 20 draws end the spikes, so none of the 40 paused draws counted toward
		// their duration.
		for (int i = 0; i < 20; i++) {
			spikes.drawOccured(canvas);
		}
		assertFalse(spikes.bOccured);

		// The back key pauses just as the pause button does. From that panel, replay leads to the
		// pre-level screen and exit leads to the level list of scene 0.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Tools.bPaused);
		game.findViewById(R.id.btn_replay).performClick();
		assertTrue(shadowOf(game).getNextStartedActivity().getBooleanExtra("beforegameactivity", false));
		game.findViewById(R.id.btn_exit).performClick();
		Intent exit = shadowOf(game).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra("levelactivity", false));
		assertEquals(0, exit.getIntExtra("scene", -1));
	}

	@Test
	public void specialArrowsAreChosenFromTheColumnAndUseUpTheirStock() throws Exception {
		Phone.app().saveWeaponCount(2, 1);
		load(0, 1);
		// w0 opens the arrow column and w3 picks arrow kind 3. Its stock is index 2, as
		// tv_weapen_1 shows index 0.
		game.findViewById(R.id.btn_w0).performClick();
		Phone.idle(400);
		game.findViewById(R.id.btn_w3).performClick();
		Phone.idle(400);
		assertEquals(3, Weapon.iType);

		view.heroSprite.bShooting = true;
		view.heroSprite.iHeroState = 2001;
		for (int i = 0; i < 9; i++) {
			view.logic();
		}
		// One shot of kind 3 over nine logic frames makes three arrows; it uses up the single
		// arrow in stock, and the chosen kind falls back to 0.
		assertEquals(3, view.arrWeapons.size());
		Phone.idle(0);
		assertEquals(0, Weapon.iType);
		assertEquals("0", text(R.id.tv_weapen_3));
		assertEquals(0, Phone.app().getWeaponCount(2));
	}

	@Test
	public void monstersAreHitSlowedStunnedKnockedBackAndRemoved() throws Exception {
		int coins = Phone.app().getCoin();
		Phone.app().saveHeroLv(1);
		load(0, 1);
		Enemy enemy = new Enemy(game, view, 1);
		enemy.fX = 400;
		Weapon arrow = new Weapon(game, view, 100, 435, enemy.fY + 45);
		arrow.fX = 430;
		arrow.fY = enemy.fY + 45;
		// An arrow at x 430 over a monster at 400 hits, while the same arrow at 600 misses.
		assertTrue(enemy.isBeAttacked(arrow));
		arrow.fX = 600;
		assertFalse(enemy.isBeAttacked(arrow));
		Weapon.iType = 2;
		Weapon piercing = new Weapon(game, view, 100, 435, enemy.fY + 45);
		Weapon.iType = 0;
		piercing.fX = 430;
		piercing.fY = enemy.fY + 45;
		assertTrue(enemy.isBeAttacked(piercing));
		// A piercing arrow hits a given monster only once.
		assertFalse(enemy.isBeAttacked(piercing));

		// A skill centred 130 px from x 435 still reaches the monster at 400, but one 131 px away
		// does not.
		assertTrue(enemy.beAttackedBySkill(435 + 130, enemy.fY + 45, 130));
		assertFalse(enemy.beAttackedBySkill(435 + 131, enemy.fY + 45, 130));

		// Worked steps: normal speed takes 400 to 397; after doDecSpeed, 1.2 px takes it to 395.8.
		// A stun holds it still, and a knock-back adds 70 dp = 105 px before the 1.2 px step.
		enemy.logic();
		assertEquals(397, enemy.fX, 0.001);
		enemy.doDecSpeed();
		enemy.logic();
		assertEquals(395.8, enemy.fX, 0.001);
		enemy.bStunned = true;
		enemy.logic();
		assertEquals(395.8, enemy.fX, 0.001);
		enemy.bStunned = false;
		enemy.bRepulsed = true;
		enemy.logic();
		assertEquals(395.8 + 70 * 1.5 - 1.2, enemy.fX, 0.001);

		view.arrEnemys.add(enemy);
		// The monster has 900 life, so 899 damage leaves it alive (state 0) and 1 more kills it.
		// The kill pays 5 coins and 13 exp, and at most 16 further logic steps take the body off
		// the list.
		enemy.beAttacked(899, 0);
		assertEquals(0, enemy.iState);
		enemy.beAttacked(1, 0);
		assertEquals(Enemy.STATE_ENEMY_DEAD, enemy.iState);
		assertEquals(coins + 5, Phone.app().getCoin());
		assertEquals(13, game.iEarnedExp);
		for (int i = 0; i < 2 * 8 && view.arrEnemys.contains(enemy); i++) {
			enemy.logic();
		}
		assertFalse(view.arrEnemys.contains(enemy));

		// a piercing crit doubles each hit once: 600 of the 900 life of both monsters it passes
		Enemy near = new Enemy(game, view, 1);
		Enemy far = new Enemy(game, view, 1);
		near.fX = far.fX = 400;
		far.fY = near.fY;
		view.arrEnemys.addAll(Arrays.asList(near, far));
		Weapon.iType = 2;
		Weapon crit = new Weapon(game, view, 300, 435, near.fY + 45);
		Weapon.iType = 0;
		crit.fX = 430;
		crit.fY = near.fY + 45;
		crit.bCritable = true;
		view.arrWeapons.add(crit);
		view.logic();
		assertEquals(0, near.iState);
		assertEquals(0, far.iState);
		// The crit's attack value stays 300 after both hits, so the doubling is not written back
		// to the arrow.
		assertEquals(300, crit.iAttackValue);

		// crit comes with hero level index 1, at 10 in 1000
		view.arrWeapons.clear();
		view.heroSprite.bShooting = true;
		// 2000 shots of nine frames each must give 2000 arrows. At 10 in 1000, the chance that
		// none of them crits is 0.99^2000, about 2 in a billion.
		for (int shot = 0; shot < 2000; shot++) {
			view.heroSprite.iHeroState = Hero.STATE_HERO_SHOOTING;
			for (int i = 0; i < 9; i++) {
				view.heroSprite.logic();
			}
		}
		assertEquals(2000, view.arrWeapons.size());
		assertTrue(view.arrWeapons.stream().anyMatch(shot -> shot.bCritable));
	}
}
