/*
 * Runs one battle on a SurfaceView. The canvas thread calls draw and then logic every frame, while
 * touch events arrive on the UI thread and change the same fields. logic moves the hero, enemies
 * and weapons and applies hits from weapons, enemy attacks and active area skills. It also spawns
 * enemies from the activity's type and delay queues until the queue and the field are both empty.
 * Touches on the bottom-left button row pick one of four skills: three are dragged and released to
 * place them, and one stuns at once. Other touches right of Tools.iEndX make the hero shoot.
 */
package cn.solrelin.entertainment.tribalhero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.entertainment.tribalhero.activity.GameActivity;
import cn.solrelin.entertainment.tribalhero.map.MapSprite;
import cn.solrelin.entertainment.tribalhero.role.Enemy;
import cn.solrelin.entertainment.tribalhero.role.Hero;
import cn.solrelin.entertainment.tribalhero.role.SkillHuoyu;
import cn.solrelin.entertainment.tribalhero.role.SkillLast;
import cn.solrelin.entertainment.tribalhero.role.SkillShandian;
import cn.solrelin.entertainment.tribalhero.role.TipsSprite;
import cn.solrelin.entertainment.tribalhero.role.Weapon;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.Const;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameViewCanvas extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Skill indexes, shared by act.bSkillCanClick, act.iSkillUsed and the left-to-right button
	 * order that getChoosedId returns.
	 */
	private final int		SKILL_DIZHENG	= 0;
	private final int		SKILL_HUOYU		= 1;
	private final int		SKILL_SHANDIAN	= 2;
	private final int		SKILL_LAST		= 3;

	private SurfaceHolder	holder;
	private CanvasThread	thread			= null;
	private GameActivity	act;
	private AppGame			app;
	private GameViewCanvas	gameCanvas;

	public Hero				heroSprite		= null;
	/**
	 * Copy-on-write iterators work on a snapshot, so these lists can change during a loop without
	 * ConcurrentModificationException; arrEnemys order is also the enemy draw order.
	 */
	public CopyOnWriteArrayList<Enemy>		arrEnemys		= null;
	/**
	 * Scratch list for addMonsterByY, emptied after each use.
	 */
	private ArrayList<Enemy> 				tempEnemys		= null;
	public CopyOnWriteArrayList<Weapon>		arrWeapons		= null;
	public CopyOnWriteArrayList<TipsSprite>	arrTips			= null;

	private MapSprite		mapSprite;

	/**
	 * Raw screen coordinates of the latest touch event.
	 */
	public float			touch_x, touch_y;

	private float			fBarX, fBarY;
	/**
	 * Cleared when a press lands on the skill buttons, so that press does not also fire.
	 */
	private boolean			bShootable;

	private SkillHuoyu		skillHuoyu;
	private SkillShandian	skillShandian;
	private SkillLast		skillLast;

	/**
	 * iSkill_X is the right edge of the four-button row and iSkill_Y its top; iSkill_R is one
	 * button's radius in pixels.
	 */
	private float			iSkill_X, iSkill_Y;
	private int				iSkill_R;
	/**
	 * iAddTime counts frames until the next enemy spawn.
	 */
	private int				iAddTime, iHeroBeAttValue;

	/**
	 * Frames each area skill has been active since it last dealt damage; damage lands when a
	 * counter reaches 15.
	 */
	private int				skill_count_1;
	private int				skill_count_2;
	private int				skill_count_3;

	public GameViewCanvas(final Context context)
	{
		super(context);
		Log.v("qq", "GameViewCanvas");
		// The context must be a GameActivity whose Application is an AppGame, or these casts
		// throw.
		this.act = (GameActivity) context;
		this.app = (AppGame) act.getApplication();

		this.holder = getHolder();
		holder.addCallback(this);

		// Tools.mPaint is static and is replaced each time this view is built.
		Tools.mPaint = new Paint();

		this.gameCanvas = this;

		mapSprite = new MapSprite(act);

		arrEnemys = new CopyOnWriteArrayList<Enemy>();
		tempEnemys = new ArrayList<Enemy>();
		arrWeapons = new CopyOnWriteArrayList<Weapon>();
		arrTips = new CopyOnWriteArrayList<TipsSprite>();

		heroSprite = new Hero(act, this.gameCanvas);
		// Each area skill's duration comes from the activity's skill info, so that info must be
		// loaded before this view is built.
		skillHuoyu = new SkillHuoyu(act, act.huoyuInfo.iDuration);
		skillShandian = new SkillShandian(act, act.luoShiInfo.iDuration);
		skillLast = new SkillLast(act, act.diciInfo.iDuration);

		initData();
	}

	// 初始化游戏中的数据
	private void initData()
	{
		Tools.iEndX = 140.0f * Tools.DENSITY_LOCAL;
		iSkill_R = (int) (51.0f * Tools.DENSITY_LOCAL);
		// Each button spans iSkill_R plus the scaled left margin, and four of them give the row's
		// right edge. At density 1 with R 51 and a margin of 9, that is (51 + 9) * 4 = 240 pixels.
		iSkill_X = iSkill_R + Tools.iLeftSpace * Tools.DENSITY_LOCAL;
		iSkill_X = iSkill_X * 4;
		iSkill_Y = Tools.iScreen_Height - iSkill_R - Tools.iBottonSpace * Tools.DENSITY_LOCAL;
		// The first spawn delay, in frames, is taken from the head of the activity's delay queue.
		iAddTime = act.arrEnemyTime.poll();
		skill_count_1 = 0;
		skill_count_2 = 0;
		skill_count_3 = 0;
		// Puts the barrier bitmap flush against the bottom-right screen corner.
		fBarX = Tools.iScreen_Width - act.bmpBarrier.getWidth();
		fBarY = Tools.iScreen_Height - act.bmpBarrier.getHeight();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.v("qq", "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v("qq", "surfaceCreated");
		// The canvas is locked once here, before the drawing thread exists, only to set its draw
		// filter.
		Canvas canvas = holder.lockCanvas();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		holder.unlockCanvasAndPost(canvas);

		// A new CanvasThread starts each time the surface is created, since the previous one stops
		// on destroy.
		thread = new CanvasThread(holder, this);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.v("qq", "surfaceDestroyed");
		// The thread finishes its current frame and exits; it is not joined here.
		thread.bThreadFlag = false;
	}

	public void logic()
	{
		// While paused, nothing moves or spawns, but draw still runs each frame.
		if (!Tools.bPaused)
		{
			heroSprite.logic();

			if (skillHuoyu.bOccured)
			{
				skill_count_1++;
			}
			if (skillShandian.bOccured)
			{
				skill_count_2++;
			}
			if (skillLast.bOccured)
			{
				skill_count_3++;
			}

			for (Enemy enemy : arrEnemys)
			{
				enemy.logic();

				// Every fifteenth active frame, the skill hits each living enemy inside its circle
				// for nextInt(high - low) + low damage of type 2. With low 20 and high 50 that
				// gives 20 to 49. iHighDem must exceed iLowDem, or nextInt throws.
				if (skill_count_1 >= 15)
				{
					if (enemy.beAttackedBySkill(skillHuoyu.x, skillHuoyu.y, skillHuoyu.r))
					{
						if (enemy.iState != Enemy.STATE_ENEMY_DEAD)
						{
							enemy.beAttacked(Const.RANDOM.nextInt(act.huoyuInfo.iHighDem - act.huoyuInfo.iLowDem)
									+ act.huoyuInfo.iLowDem, 2);
						}
					}
				}

				if (skill_count_2 >= 15)
				{
					if (enemy.beAttackedBySkill(skillShandian.x, skillShandian.y, skillShandian.r))
					{
						if (enemy.iState != Enemy.STATE_ENEMY_DEAD)
						{
							enemy.beAttacked(Const.RANDOM.nextInt(act.luoShiInfo.iHighDem - act.luoShiInfo.iLowDem)
									+ act.luoShiInfo.iLowDem, 2);
						}
					}
				}

				if (skill_count_3 >= 15)
				{
					if (enemy.beAttackedBySkill(skillLast.x, skillLast.y, skillLast.r))
					{
						if (enemy.iState != Enemy.STATE_ENEMY_DEAD)
						{
							enemy.beAttacked(Const.RANDOM.nextInt(act.diciInfo.iHighDem - act.diciInfo.iLowDem)
									+ act.diciInfo.iLowDem, 2);
						}
					}
				}

				// Clearing bAttackable first means each raised flag hurts the hero at most once; a
				// zero attack value is skipped.
				if (enemy.bAttackable)
				{
					enemy.bAttackable = false;
					iHeroBeAttValue = enemy.getAttackValue();
					if (iHeroBeAttValue != 0)
					{
						heroSprite.beAttacked(iHeroBeAttValue);
					}
				}

				for (Weapon weapon : this.arrWeapons)
				{
					// Dead enemies are skipped, so they do not use up projectiles.
					if (enemy.iState != Enemy.STATE_ENEMY_DEAD && enemy.isBeAttacked(weapon))
					{
						// Weapon type 1 also slows the enemy it hits.
						if (weapon.iCurrType == 1)
						{
							enemy.doDecSpeed();
						}
						// A crit doubles this hit only, so a piercing arrow's later hits stay as shot.
						int iHitValue = weapon.iAttackValue;
						if (weapon.bCritable)
						{
							iHitValue *= 2;
							arrTips.add(new TipsSprite(act, gameCanvas, TipsSprite.TAG_BMP_BAOJI, weapon.fX, weapon.fY));
						}
						if (weapon.bRepelable)
						{
							enemy.bRepulsed = true;
							arrTips.add(new TipsSprite(act, gameCanvas, TipsSprite.TAG_BMP_JITUI, weapon.fX,
									weapon.fY));
						}
						enemy.beAttacked(iHitValue, weapon.iCurrType);
						// Type 2 weapons stay in the list and can keep hitting; any other type is
						// spent on its first hit. CopyOnWriteArrayList allows removal inside the
						// loop, and the next enemy's loop starts from a fresh snapshot without
						// that weapon.
						if (weapon.iCurrType != 2)
						{
							this.gameCanvas.arrWeapons.remove(weapon);
						}
					}
				}
			}

			// Counters reset only after the enemy loop, so every enemy in range is hit in the same
			// frame.
			if (skill_count_1 >= 15)
			{
				skill_count_1 = 0;
			}
			if (skill_count_2 >= 15)
			{
				skill_count_2 = 0;
			}
			if (skill_count_3 >= 15)
			{
				skill_count_3 = 0;
			}
			// Weapons move after collisions, so a weapon spent this frame is not advanced.
			for (Weapon weapon : arrWeapons)
			{
				weapon.logic();
			}

			// Counts down one per frame and acts once it goes below zero.
			iAddTime--;
			if (iAddTime < 0)
			{
				// Victory needs both an empty type queue and an empty field. bPaused is set before
				// messaging, so the success message goes out once and logic stops.
				if (act.arrEnemyType.size() == 0 && arrEnemys.size() == 0)
				{
					if (!Tools.bPaused)
					{
						Tools.bPaused = true;
						act.mHandler.sendEmptyMessage(GameActivity.MSG_GAME_SUCCESS);
					}
					return;
				}

				if (act.arrEnemyType.size() != 0)
				{
					Enemy enemy = new Enemy(act, this, act.arrEnemyType.poll());
					synchronized (arrEnemys)
					{
						addMonsterByY(enemy);
					}
				}

				// If the delay queue runs out while types remain, iAddTime stays negative and one
				// enemy spawns every frame.
				if (act.arrEnemyTime.size() != 0)
				{
					iAddTime = act.arrEnemyTime.poll();
				}
			}
		}
	}

	public void draw(Canvas canvas)
	{
		// Layers are painted back to front: map, hero, the last skill's effect under the enemies,
		// enemies, weapons, skill previews and effects, tips, and the barrier bitmap on top.
		canvas.drawColor(Color.BLACK);
		mapSprite.drawMap(canvas);

		heroSprite.draw(canvas);
		if (skillLast.bOccured)
		{
			skillLast.drawOccured(canvas);
		}

		for (Enemy enemy : arrEnemys)
		{
			enemy.draw(canvas);
		}

		for (Weapon weapon : this.arrWeapons)
		{
			if (weapon != null)
			{
				weapon.draw(canvas);
			}
		}

		if (skillHuoyu.bChoosed)
		{
			skillHuoyu.drawChoosed(canvas);
		}
		if (skillHuoyu.bOccured)
		{
			skillHuoyu.drawOccured(canvas);
		}

		if (skillShandian.bChoosed)
		{
			skillShandian.drawChoosed(canvas);
		}
		if (skillShandian.bOccured)
		{
			skillShandian.drawOccured(canvas);
		}

		if (skillLast.bChoosed)
		{
			skillLast.drawChoosed(canvas);
		}

		for (TipsSprite tips : arrTips)
		{
			tips.doDraw(canvas);
		}

		canvas.drawBitmap(act.bmpBarrier, fBarX, fBarY, null);
	}

	// 根据点击位置计算所选技能按钮的序号
	private int getChoosedId(float touch_x, float leftX, float rightX)
	{
		// Each button is rightX wide, and each recursion steps the offset down by one width. With
		// width 60, x 130 goes 130 → 70 → 10 and gives 2. An x inside the row gives 0 to 3, and a
		// negative x gives -1.
		if (touch_x >= leftX && touch_x <= rightX)
		{
			return 0;
		}
		else if (touch_x > rightX)
		{
			return getChoosedId(touch_x - rightX, leftX, rightX) + 1;
		}
		else
		{
			return -1;
		}
	}

	private void changeSkillState(int iIndex)
	{
		// A button whose bSkillCanClick entry is false ignores the press; every cast in this class
		// clears that entry.
		if (act.bSkillCanClick[iIndex])
		{
			switch (iIndex)
			{
			case SKILL_DIZHENG:
				// This skill acts on press: it stuns every enemy now on the field and needs no
				// placement.
				act.mHandler.sendEmptyMessage(GameActivity.MSG_SKILL_PRO_0);
				act.bSkillCanClick[SKILL_DIZHENG] = false;
				for (Enemy enemy : arrEnemys)
				{
					enemy.bStunned = true;
				}
				SoundManager.getInstance().playGameSound(0);
				// Use counts stop at 100. The 100th use, which finds the count at 99, saves the
				// achievement once, and after that nothing more is saved.
				if (act.iSkillUsed[SKILL_DIZHENG] < 99)
				{
					act.iSkillUsed[SKILL_DIZHENG]++;
					app.saveUsedSkillCount(SKILL_DIZHENG, act.iSkillUsed[SKILL_DIZHENG]);
				}
				else if (act.iSkillUsed[SKILL_DIZHENG] == 99)
				{
					app.saveAchieve(11, 1);
					act.iSkillUsed[SKILL_DIZHENG]++;
					app.saveUsedSkillCount(SKILL_DIZHENG, act.iSkillUsed[SKILL_DIZHENG]);
				}
				break;
			case SKILL_HUOYU:
				// The other three only enter a chosen state here; they are placed and cast on
				// ACTION_UP.
				skillHuoyu.bChoosed = true;
				break;
			case SKILL_SHANDIAN:
				skillShandian.bChoosed = true;
				break;
			case SKILL_LAST:
				skillLast.bChoosed = true;
				break;
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// Raw coordinates are measured against the whole screen, which matches iSkill_Y being
		// derived from Tools.iScreen_Height.
		touch_x = event.getRawX();
		touch_y = event.getRawY();
		bShootable = true;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A press in the bottom-left rectangle is a button press, and a chosen skill's preview
			// starts at the finger.
			if (touch_x <= iSkill_X && touch_y >= iSkill_Y)
			{
				changeSkillState(getChoosedId(touch_x, 0, iSkill_R + Tools.iLeftSpace * Tools.DENSITY_LOCAL));
				bShootable = false;
				if (skillHuoyu.bChoosed)
				{
					skillHuoyu.x = touch_x;
					skillHuoyu.y = touch_y;
				}
				else if (skillShandian.bChoosed)
				{
					skillShandian.x = touch_x;
					skillShandian.y = touch_y;
				}
				else if (skillLast.bChoosed)
				{
					skillLast.x = touch_x;
					skillLast.y = touch_y;
				}
			}

			// Presses left of Tools.iEndX never shoot; a hero in the releasing state is switched
			// back to shooting.
			if (bShootable && touch_x > Tools.iEndX)
			{
				heroSprite.bShooting = true;
				if (heroSprite.iHeroState == Hero.STATE_HERO_RELEASING)
				{
					heroSprite.iHeroState = Hero.STATE_HERO_SHOOTING;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A chosen skill's preview follows the finger. With none chosen, moving across iEndX
			// starts or stops shooting.
			if (skillHuoyu.bChoosed)
			{
				skillHuoyu.x = touch_x;
				skillHuoyu.y = touch_y;
			}
			else if (skillShandian.bChoosed)
			{
				skillShandian.x = touch_x;
				skillShandian.y = touch_y;
			}
			else if (skillLast.bChoosed)
			{
				skillLast.x = touch_x;
				skillLast.y = touch_y;
			}
			else
			{
				if (touch_x > Tools.iEndX)
				{
					heroSprite.bShooting = true;
				}
				else
				{
					heroSprite.bShooting = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (skillHuoyu.bChoosed)
			{
				// bCanPutDown decides whether release casts at the finger or just cancels the
				// choice. A cast disables the button and sets bOccured, which logic then counts.
				if (skillHuoyu.bCanPutDown)
				{
					SoundManager.getInstance().playGameSound(1);
					act.mHandler.sendEmptyMessage(GameActivity.MSG_SKILL_PRO_1);
					act.bSkillCanClick[SKILL_HUOYU] = false;
					skillHuoyu.x = touch_x;
					skillHuoyu.y = touch_y;
					skillHuoyu.bChoosed = false;
					skillHuoyu.bOccured = true;
					// Same 100-use cap as the stun skill, here saving achievement 13.
					if (act.iSkillUsed[SKILL_HUOYU] < 99)
					{
						act.iSkillUsed[SKILL_HUOYU]++;
						app.saveUsedSkillCount(SKILL_HUOYU, act.iSkillUsed[SKILL_HUOYU]);
					}
					else if (act.iSkillUsed[SKILL_HUOYU] == 99)
					{
						app.saveAchieve(13, 1);
						act.iSkillUsed[SKILL_HUOYU]++;
						app.saveUsedSkillCount(SKILL_HUOYU, act.iSkillUsed[SKILL_HUOYU]);
					}
				}
				else
				{
					skillHuoyu.bChoosed = false;
				}
			}
			else if (skillShandian.bChoosed)
			{
				if (skillShandian.bCanPutDown)
				{
					SoundManager.getInstance().playGameSound(2);
					act.mHandler.sendEmptyMessage(GameActivity.MSG_SKILL_PRO_2);
					act.bSkillCanClick[SKILL_SHANDIAN] = false;
					skillShandian.x = touch_x;
					skillShandian.y = touch_y;
					skillShandian.bChoosed = false;
					skillShandian.bOccured = true;
					if (act.iSkillUsed[SKILL_SHANDIAN] < 99)
					{
						act.iSkillUsed[SKILL_SHANDIAN]++;
						app.saveUsedSkillCount(SKILL_SHANDIAN, act.iSkillUsed[SKILL_SHANDIAN]);
					}
					else if (act.iSkillUsed[SKILL_SHANDIAN] == 99)
					{
						app.saveAchieve(12, 1);
						act.iSkillUsed[SKILL_SHANDIAN]++;
						app.saveUsedSkillCount(SKILL_SHANDIAN, act.iSkillUsed[SKILL_SHANDIAN]);
					}
				}
				else
				{
					skillShandian.bChoosed = false;
				}
			}
			else if (skillLast.bChoosed)
			{
				if (skillLast.bCanPutDown)
				{
					SoundManager.getInstance().playGameSound(3);
					act.mHandler.sendEmptyMessage(GameActivity.MSG_SKILL_PRO_3);
					act.bSkillCanClick[SKILL_LAST] = false;
					skillLast.x = touch_x;
					skillLast.y = touch_y;
					skillLast.bChoosed = false;
					skillLast.bOccured = true;
					if (act.iSkillUsed[SKILL_LAST] < 99)
					{
						act.iSkillUsed[SKILL_LAST]++;
						app.saveUsedSkillCount(SKILL_LAST, act.iSkillUsed[SKILL_LAST]);
					}
					else if (act.iSkillUsed[SKILL_LAST] == 99)
					{
						app.saveAchieve(14, 1);
						act.iSkillUsed[SKILL_LAST]++;
						app.saveUsedSkillCount(SKILL_LAST, act.iSkillUsed[SKILL_LAST]);
					}
				}
				else
				{
					skillLast.bChoosed = false;
				}
			}
			else
			{
				// Lifting the finger with no skill chosen stops shooting.
				heroSprite.bShooting = false;
			}
			break;
		}

		// Returning true keeps this view receiving the rest of each gesture.
		return true;
	}

	/**
	 * Restarts the hero, takes the next spawn delay if one is queued, and switches off active area
	 * skills; enemy and weapon lists and skill counters keep their values.
	 */
	public void replay()
	{
		heroSprite.initHero();
		if (act.arrEnemyTime.size() != 0)
		{
			iAddTime = act.arrEnemyTime.poll();
		}
		skillHuoyu.bOccured = false;
		skillShandian.bOccured = false;
		skillLast.bOccured = false;
	}
	
	/**
	 * Rebuilds arrEnemys in Enemy's compareTo order with the new enemy included. It copies into
	 * the scratch list, sorts, replaces the contents, then empties the scratch list for the next
	 * call. The caller holds the arrEnemys lock.
	 */
	private void addMonsterByY(Enemy enemy)
	{
		for (Enemy temp : arrEnemys)
		{
			tempEnemys.add(temp);
		}
		tempEnemys.add(enemy);
		Collections.sort(tempEnemys);
		arrEnemys.removeAll(arrEnemys);
		arrEnemys.addAll(tempEnemys);
		tempEnemys.removeAll(tempEnemys);
	}
}
