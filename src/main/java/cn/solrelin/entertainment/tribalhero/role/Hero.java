/*
 * Controls the player's archer. Its logic method cycles through three states: it plays nine
 * shooting frames and fires, waits out the attack-speed interval, then either shoots again while
 * bShooting is set or falls back to the idle releasing animation. Each fired weapon goes into
 * gameCanvas.arrWeapons aimed at the last touch point, and it rolls crit and repel chances set by
 * the level in initHero. killEnemy and beAttacked post updates to the activity's handler, and the
 * kill count is read from preferences and written back only by saveKillNum.
 */
package cn.solrelin.entertainment.tribalhero.role;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;

import cn.solrelin.entertainment.tribalhero.activity.GameActivity;
import cn.solrelin.entertainment.tribalhero.entity.HeroInfoEntity;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.Const;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;
import cn.solrelin.entertainment.tribalhero.view.GameViewCanvas;

import java.util.Random;

public class Hero 
{
	private GameActivity act;
	private GameViewCanvas gameCanvas;
	
	public int iHeroState;
	public static final int STATE_HERO_RELEASING = 2000;
	public static final int STATE_HERO_SHOOTING = 2001;
	public static final int STATE_HERO_WAITING = 2002;
	public boolean bShooting;
	private float fX;
	private float fY;
	
	private Random random;
	
	private boolean bAttacted;
	private int iBmpIndex;
	private int iBmpIndexNor;
	
	//数据库信息主要包括：等级、血量、最大攻速、最小攻速、每级升级相应血量损失增加比例（每损失50%血量，开始回血）
	public HeroInfoEntity heroInfo;
	public static int iHero_Exp;
	
	public int iCurrblood;
	//各种技能，各种属性。
	
	//是否具有暴击的能力，暴击率
	private boolean bCrit = false;
	private int iCritRate;
	
	//是否具有返击的能力，返击率
	private boolean bRepel = false;
	private int iRepelRate;

	/**
	 * Tick counter for the idle animation. It increments in every state, but only the releasing
	 * state reads and resets it.
	 */
	private int iNo = 0;
	/**
	 * Wait counter. It restarts at 9, not 0, so that the nine shooting frames count toward the
	 * attack interval.
	 */
	private int iShootTime = 0;
	private int iKillNo = 0;
	private Bitmap curBmp = null;
	
	public Hero(GameActivity act, GameViewCanvas gameCanvas)
	{
		this.act = act;
		app = (AppGame) act.getApplication();
		this.gameCanvas = gameCanvas;
		random = new Random();
		fX = Tools.DENSITY_LOCAL*22;
		fY = Tools.DENSITY_LOCAL*75;
		iBmpIndex = 0;
		iBmpIndexNor = 0;
		iKillNo = Integer.valueOf(app.getStringPrefSec("hero_kill_num", "0"));
		bAttacted = false;
		
		heroInfo = new HeroInfoEntity();
		//读取本地数据库，获取信息（血，最大最小攻击力，攻速）
		initHero();
		//因为全局的关系，所以直接赋值为预减的时间， 使得开启游戏就可以开火
		iShootTime = 9;
		iHeroState = STATE_HERO_RELEASING;
		bShooting = false;
	}
	
	public void initHero(){
		// Reads the stored hero level and fills heroInfo, then restores full health from it.
		int lv = app.getHeroLv();
		heroInfo.setHeroInfo(lv);
		iCurrblood = heroInfo.iHP;
		//lv 到达1，发射出的箭拥有暴击Skill，具体触发的概率设计在此对应
		if (heroInfo.iLv >= 1)
		{
			bCrit = true;
			// Rates are 10 per level from level 1 (crit) or from level 2 (repel), capped at 100.
			// Against the 1..1000 roll, 100 means 10%. At level 4, crit is 40 (4%) and repel is
			// 30 (3%).
			iCritRate = heroInfo.iLv * 10 >= 100 ? 100 : heroInfo.iLv * 10;
		}
		//lv 到达2，发射出的箭拥有几率将敌军击退，几率设计在此,Logic中的方法明确体现，别放错地方。
		if (heroInfo.iLv >= 2)
		{
			bRepel = true;
			iRepelRate = (heroInfo.iLv - 1) * 10 < 100 ? (heroInfo.iLv - 1) * 10 : 100;
		}
		iNo = 0;
	}
	
	private void fasheWeapon()
	{
		// Type 3 fires three weapons at touch_y - 100, touch_y and touch_y + 100 pixels, and each
		// one rolls crit and repel on its own. iDivideIndex limits the sound to the first weapon
		// and is reset afterwards.
		if (Weapon.iType == 3) 
		{
			for (int i = 0; i < 3; i++) 
			{
				Weapon.iDivideIndex++;
				if (Weapon.iDivideIndex == 1) 
				{
					SoundManager.getInstance().playGameSound(6);
				}
				Weapon weapon = new Weapon(act, gameCanvas, getRndAttact(), gameCanvas.touch_x, gameCanvas.touch_y + (i - 1) * 100);
				if (bCrit && isSkillOccured(iCritRate)) 
				{
					weapon.bCritable = true;
				}
				if (bRepel && isSkillOccured(iRepelRate)) 
				{
					weapon.bRepelable = true;
				}
				gameCanvas.arrWeapons.add(weapon);
			}
			Weapon.iDivideIndex = 0;
			return;
		}
		else if (Weapon.iType == 2) 
		{
			// Every other type fires one weapon, with a sound chosen by type.
			SoundManager.getInstance().playGameSound(7);
		}
		else if (Weapon.iType == 1)
		{
			SoundManager.getInstance().playGameSound(8);
		}
		else
		{
			SoundManager.getInstance().playGameSound(5);
		}

		Weapon weapon = new Weapon(act, gameCanvas, getRndAttact(), gameCanvas.touch_x, gameCanvas.touch_y);
		// 技能判断使用
		if (bCrit && isSkillOccured(iCritRate)) 
		{
			weapon.bCritable = true;
		}
		if (bRepel && isSkillOccured(iRepelRate)) 
		{
			weapon.bRepelable = true;
		}
		gameCanvas.arrWeapons.add(weapon);
	}
	
	public void killEnemy(int exp,int gold){
		iKillNo++;
		// A handler message is sent only when the count equals exactly 100 or 500, so each
		// milestone fires once.
		if (iKillNo == 100) 
		{
			Message msgMessage = act.mHandler.obtainMessage();
			msgMessage.what = 9999;
			msgMessage.arg1 = 21;
			act.mHandler.sendMessage(msgMessage);
		}
		else if (iKillNo == 500) 
		{
			Message msgMessage = act.mHandler.obtainMessage();
			msgMessage.what = 9999;
			msgMessage.arg1 = 22; 
			act.mHandler.sendMessage(msgMessage);
		}
		act.iEarnedExp += exp;//杀怪加经验。
		// Coins are saved on every kill, and the activity is asked to refresh its icons.
		int coin   = app.getCoin();
		coin   += gold;
		app.saveCoin(coin);
		act.mHandler.sendEmptyMessage(GameActivity.MSG_SET_ICONS);
	}
	
	public void draw(Canvas canvas) 
	{
		if (iHeroState == STATE_HERO_SHOOTING) 
		{
			curBmp = act.getBmp(Weapon.iType, 1,iBmpIndex);
		} 
		else 
		{
			curBmp = act.getBmp(Weapon.iType, 0,iBmpIndexNor);
		}
		
		// beAttacked sets the flag. The hero is then drawn with paintFire for one frame, and the
		// flag is cleared.
		if (bAttacted) 
		{
			canvas.drawBitmap(curBmp,fX,fY,act.paintFire);// 绘制弓箭手
			bAttacted = false;
		}
		else
		{
			canvas.drawBitmap(curBmp,fX,fY, null);// 绘制弓箭手
		}
	}
	
	public void logic()
	{
		iNo++;
		if(iHeroState == Hero.STATE_HERO_SHOOTING)//攻击中
		{
			iBmpIndex++;
			// Frames 0 to 8 play. On the wrap, the weapon is fired and waiting begins.
			if(iBmpIndex>=9)
			{
				iBmpIndex = 0;
				fasheWeapon();
				iHeroState = Hero.STATE_HERO_WAITING;
			}
		}
		else if(iHeroState == Hero.STATE_HERO_WAITING)//等待中
		{
			iShootTime++;
			// Because iShootTime restarts at 9, each wait lasts iAttactSpeed - 9 ticks. With speed
			// 30, that gives 21 waiting ticks plus 9 shooting ticks, or one shot per 30 ticks.
			if(iShootTime >= heroInfo.iAttactSpeed)
			{
				iShootTime = 9;
				if(bShooting)
				{
					iHeroState = Hero.STATE_HERO_SHOOTING;
				}
				else
				{
					iHeroState = Hero.STATE_HERO_RELEASING;
				}
			}
		}
		else if(iHeroState == Hero.STATE_HERO_RELEASING)//释放中 
		{
			// The idle loop has 8 frames and advances one frame every second tick.
			if(iNo>=2)
			{
				iNo = 0;
				iBmpIndexNor++;
				if(iBmpIndexNor>=8)
				{
					iBmpIndexNor = 0;
				}
			}
		}
	}
	
	public void beAttacked(int value)
	{
		// Ignored once health is 0. Health clamps at 0, and the remaining value is posted as
		// MSG_SET_HP.
		if (iCurrblood > 0) 
		{
			iCurrblood -= value;
			bAttacted = true;
			if (iCurrblood < 0) 
			{
				iCurrblood = 0;
			}
			Message msg = act.mHandler.obtainMessage();
			msg.what = GameActivity.MSG_SET_HP;
			msg.arg1 = iCurrblood;
			act.mHandler.sendMessage(msg);
		}
	}
	
	private AppGame app;
	
	private boolean isSkillOccured(int iSkillRate)
	{
		// The roll is uniform over 1 to 1000, so a rate r succeeds with probability r/1000.
		int iRandomRate = Const.RANDOM.nextInt(1000) + 1;
		if (iRandomRate <= iSkillRate)
		{
			return true;
		}
		return false;
	}
	
	private int getRndAttact(){
		// Damage is uniform in [iLowDem, iHighDem). The upper bound is excluded.
		return random.nextInt(heroInfo.iHighDem-heroInfo.iLowDem)+heroInfo.iLowDem;//随机，最大值-最小值
	}
	
	/**
	 * The kill count persists only when this is called. The constructor reads the last saved
	 * value.
	 */
	public void saveKillNum(){
		app.setStringPrefSec("hero_kill_num",""+iKillNo);
	}
}
