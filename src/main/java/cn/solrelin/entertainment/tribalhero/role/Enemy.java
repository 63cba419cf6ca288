/*
 * Models one marching enemy and its animation. The constructor takes stats from the style, scales
 * health by scene and level, and places the enemy at the right screen edge at a random height.
 * Each tick, logic advances the animation frame and walks the enemy left until it reaches
 * Tools.iEndX, where it switches to attacking. draw then paints it with hit-flash, slow and stun
 * overlays. Weapons and skills test hits through isBeAttacked or beAttackedBySkill, and beAttacked
 * lowers health and rewards the hero on death. When the death animation ends, the enemy removes
 * itself from viewCanvas.arrEnemys.
 */
package cn.solrelin.entertainment.tribalhero.role;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import cn.solrelin.entertainment.tribalhero.activity.GameActivity;
import cn.solrelin.entertainment.tribalhero.entity.EnemyInfoEntity;
import cn.solrelin.entertainment.tribalhero.entity.SpritePosInfo;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.Const;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;
import cn.solrelin.entertainment.tribalhero.view.GameViewCanvas;

/**
 * Enemies sort by bottom edge (fY+sprY+iHeight), lowest first. iStyle is the 0-based style,
 * because the constructor subtracts 1.
 */
public class Enemy implements Comparable
{
	private GameActivity act;
	private GameViewCanvas viewCanvas;
	private int iStyle;
	/**
	 * Id from AppGame.getDiguaiID(). For weapons of type 2, it is handed to weapon.addEnemyId,
	 * whose result decides whether the hit counts.
	 */
	private int iCurrId;
	public EnemyInfoEntity enemyInfo;
	
	//  状态定义：正在奔跑，正在攻击，已死并在倒下的过程中
	public static final int STATE_ENEMY_RUN = 0;
	public static final int STATE_ENEMY_ATTACT = 1;
	public static final int STATE_ENEMY_DEAD = 2;
	
	public int iState; 
	private int iWidth;
	private int iHeight;
	private int sprX;
	private int sprY;
	public float fX;
	public float fY;
	
	private int iBlood;
	public boolean bAttackable = false;
	/**
	 * Tick counter that alternates between 0 and 1. picLogic advances a frame on every second
	 * tick, and move checks for 1 to raise bAttackable once per attack loop.
	 */
	private int iCount;
	private int iBmpIndex;
	private int iMaxPicIndex;
	private float fCurrblood ;
	private float fAttackPoint_x;
	private float fAttackPoint_y;
	private float fSpeed;
	private int iAttactSpeed;
	/**
	 * Counts the ticks spent at or past iEndX. getAttackValue returns damage only once this
	 * reaches iAttactSpeed.
	 */
	private int iAttSpdCount;
	/**
	 * Selects the flash bitmap array: 0 or -1 uses bmpArrowLight, 1 uses bmpArrowLight2, 2 uses
	 * bmpArrowLight1. It is also passed to drawMonster.
	 */
	private int iAttactedType;
	/**
	 * -1 means no flash is showing. Values 0 to 2 are the current flash frame.
	 */
	private int iLightIndex;
	private int iAnimIndex;
	private int iYunIndex;
	
	public boolean bStunned = false; 
	public boolean bRepulsed = false;
	private boolean bDecelerated = false;
	private boolean bDecelanim = false;
	/**
	 * Move ticks left before the slow wears off.
	 */
	private int iFlag_Decelereate = 0;
	
	
	public Enemy(Context context, GameViewCanvas viewCanvas, int style)
	{
		act = (GameActivity)context;
		this.viewCanvas = viewCanvas;
		iCurrId = ((AppGame)act.getApplication()).getDiguaiID();
		iBmpIndex = 0;
		// The caller passes a 1-based style, and every per-style lookup here uses the 0-based
		// value.
		iStyle = style - 1;
		
		enemyInfo = new EnemyInfoEntity();
		enemyInfo.setEnemyInfoEntity(iStyle);
		
		iState = STATE_ENEMY_RUN;
		changeState();
		String sID = String.format("m_%d_0_0",iStyle);
		// Frame geometry for the style comes from the first run frame, key m_<style>_0_0. It sets
		// the hit box used in every collision test.
		SpritePosInfo info = act.monsterPosInfo.get(sID);
		if(act.monsterPosInfo.get(sID)==null){
			Log.v("qq", "null--- "+sID );
		}
		iWidth = info.frameW;
		iHeight = info.frameH;
		sprX = info.sprX;
		sprY = info.sprY;
		
		// fX starts at the right screen edge. fY is drawn from [20*density, screenHeight -
		// 30*density - picH), so the sprite stays within the screen height.
		fX = Tools.iScreen_Width;
		iBlood = getBloodUp(enemyInfo.iHp);
		fCurrblood = iBlood;
		fSpeed = enemyInfo.iMoveSpeed;
		iAttactSpeed = enemyInfo.iAttactSpeed;
		iAttSpdCount = 0;
		
		//注意此处的Y坐标范围:(待定)
		fY = (Const.RANDOM.nextInt((int)(Tools.iScreen_Height - 50*Tools.DENSITY_LOCAL) - info.picH)+20*Tools.DENSITY_LOCAL);
		// A new enemy starts with no hit flash and no filter, as one whose flash has ended.
		iAttactedType = -1;
		iLightIndex = -1;
		iAnimIndex = 0;
		iYunIndex = 0;
	}
	
	/**
	 * Returns 0 until iAttSpdCount reaches iAttactSpeed. It then resets the counter and returns a
	 * random value in [iLowDem, iHighDem), scaled by getAttactUp.
	 */
	public int getAttackValue(){
		int dem = 0;
		if(iAttSpdCount >= iAttactSpeed)
		{
			iAttSpdCount = 0;
			dem = Const.RANDOM.nextInt(enemyInfo.iHighDem - enemyInfo.iLowDem) + enemyInfo.iLowDem;
			dem = getAttactUp(dem);
		}
		return dem;
	}
	
	//此方法负责所有的逻辑
	public void logic()
	{
		if(Tools.bPaused) return;
		// A stunned enemy neither animates nor moves. A dead enemy still advances its frames so
		// that picLogic can remove it.
		if(!bStunned)
		{
			picLogic();
			move();
		}
		else
		{
			if (iState == STATE_ENEMY_DEAD) 
				picLogic();
		}
	}
	/**
	 * Scales health by 1 + 0.2*(scene*10 + level). At scene 1, level 3, the rate is 1 + 0.2*13 =
	 * 3.6, so 100 hp becomes 360.
	 */
	private int getBloodUp(int hp){
		int scene = ((AppGame)act.getApplication()).iCurScene * 10;
		int lv = ((AppGame)act.getApplication()).iCurLevel;
		float key = 0.2f;
		float rate = 1+key*(scene+lv);
		return (int) (hp * rate);
	}
	
	/**
	 * Scales damage by 1 + 0.07*(scene*10 + level). At scene 1, level 3, the rate is 1.91, so 50
	 * becomes 95.
	 */
	private int getAttactUp(int attact){
		int scene = ((AppGame)act.getApplication()).iCurScene * 10;
		int lv = ((AppGame)act.getApplication()).iCurLevel;
		float key = 0.07f;
		float rate = 1f+key*(scene+lv);
		return (int) (attact * rate);
	}
	
	//draw之前，一定要checkLogic. lodgic负责All.
	public void draw(Canvas canvas)
	{
		// 画怪物本体
		act.drawMonster(canvas, iStyle, iState, iBmpIndex, fX, fY,fCurrblood/iBlood,iAttactedType);
		//画被攻击时的闪烁
		if (iLightIndex >= 0) 
		{
			// Every overlay is centred on the centre of the hit box (fX+sprX, fY+sprY, iWidth,
			// iHeight).
			if(iAttactedType==0 || iAttactedType==-1){
				canvas.drawBitmap(act.bmpArrowLight[iLightIndex], 
						fX+sprX+iWidth/2-act.bmpArrowLight[iLightIndex].getWidth()/2, 
						fY+sprY+iHeight/2-act.bmpArrowLight[iLightIndex].getHeight()/2, null);
			}else if(iAttactedType==1){//银-》金
				canvas.drawBitmap(act.bmpArrowLight2[iLightIndex], 
						fX+sprX+iWidth/2-act.bmpArrowLight2[iLightIndex].getWidth()/2, 
						fY+sprY+iHeight/2-act.bmpArrowLight2[iLightIndex].getHeight()/2, null);
			}else if(iAttactedType==2){//金-》银
				canvas.drawBitmap(act.bmpArrowLight1[iLightIndex], 
						fX+sprX+iWidth/2-act.bmpArrowLight1[iLightIndex].getWidth()/2, 
						fY+sprY+iHeight/2-act.bmpArrowLight1[iLightIndex].getHeight()/2, null);
			}
			// The flash lasts three draw calls. When it ends on a slowed enemy, the looping slow
			// animation starts.
			iLightIndex++;
			if(iLightIndex >= 3){
				iLightIndex = -1;
				iAttactedType = -1;
				if(bDecelerated)
					bDecelanim = true;
			}
				
		}
		// Loops five frames until move clears bDecelanim when the slow expires.
		if(bDecelanim)
		{
			canvas.drawBitmap(act.bmpArrowanim2[iAnimIndex], 
					fX+sprX+iWidth/2-act.bmpArrowanim2[iAnimIndex].getWidth()/2 , 
					fY+sprY+iHeight/2-act.bmpArrowanim2[iAnimIndex].getHeight()/2,  null);
			iAnimIndex++;
			if(iAnimIndex>=5)
				iAnimIndex = 0;
		}
		if(bStunned)
		{
			// The stun icon is centred horizontally and straddles the top edge of the hit box.
			canvas.drawBitmap(act.bmpYun[iYunIndex], 
					fX+sprX+iWidth/2-act.bmpYun[iYunIndex].getWidth()/2, 
					fY+sprY-act.bmpYun[iYunIndex].getHeight()/2, null);
			iYunIndex++;
			if(iYunIndex>=4)
				iYunIndex = 0;
		}
	}
	
	private void move()
	{
		if(!bStunned)
		{
			// Each move tick counts the slow down. When it runs out, the slow animation is stopped
			// and the base speed restored.
			if(bDecelerated)
			{
				iFlag_Decelereate--;
				if (iFlag_Decelereate <= 0) {
					bDecelerated = false;
					bDecelanim = false;
					iAnimIndex = 0;
					fSpeed = enemyInfo.iMoveSpeed;
				}
			}
			// Knockback pushes a living enemy 70*density to the right and returns it to running,
			// so it walks back toward the line.
			if(bRepulsed && fCurrblood > 0)
			{
				fX += 70*Tools.DENSITY_LOCAL;
				bRepulsed = false;				
				iState = Enemy.STATE_ENEMY_RUN;
				changeState();
			}
			// Right of iEndX, only a running enemy moves. At or past the line, it switches to
			// attacking and builds up attack ticks.
			if(fX > Tools.iEndX)
			{
				if (iState == STATE_ENEMY_RUN) {
					fX -= fSpeed;
				}
			}
			else
			{
				if (iState == STATE_ENEMY_RUN) {
					iState = STATE_ENEMY_ATTACT;
					changeState();
				}
				iAttSpdCount++;
				// picLogic runs before move, so iCount is 1 only on the second tick a frame is
				// shown. That happens once per loop on the last attack frame.
				if (iBmpIndex == iMaxPicIndex - 1 && iState != STATE_ENEMY_DEAD) 
				{
					if (iCount == 1) 
					{
						bAttackable = true;
					}
				}
			}
		}
	}
	
	public void doDecSpeed()
	{
		bDecelerated = true;
		// The slow lasts 120 move ticks at 40% of the base speed.
		iFlag_Decelereate =  2 * 60;
		fSpeed = enemyInfo.iMoveSpeed * 0.4f;
	}
	
	// 通过Weapon传进来Weapon的相关信息，判断被攻击
	public boolean isBeAttacked(Weapon weapon)
	{
		boolean bHitable = false;
		
		//依次检测武器上的三个点是否落在怪物范围内
		fAttackPoint_x = (float) (2 * weapon.fX + act.bmpWeapon[0].getWidth() * Math.cos(weapon.fTheta)) / 2;
		fAttackPoint_y = (float) (2 * weapon.fY + act.bmpWeapon[0].getWidth() * Math.sin(weapon.fTheta)) / 2;

		if (fAttackPoint_x >= fX + sprX && fAttackPoint_x <= fX + sprX + iWidth && 
				fAttackPoint_y >= fY + sprY && fAttackPoint_y <= fY + sprY + iHeight)
		{
			bHitable = true;
			if (weapon.iCurrType == 2) 
			{
				bHitable = weapon.addEnemyId(iCurrId);
			}
		}
		else
		{
			fAttackPoint_x = weapon.fX;
			fAttackPoint_y = weapon.fY;
			if (fAttackPoint_x >= fX + sprX && fAttackPoint_x <= fX + sprX + iWidth && 
					fAttackPoint_y >= fY + sprY && fAttackPoint_y <= fY + sprY + iHeight) 
			{
				bHitable = true;
				if (weapon.iCurrType == 2)
				{
					bHitable = weapon.addEnemyId(iCurrId);
				}
			}
			else
			{
				fAttackPoint_x = (float) (2 * weapon.fX - act.bmpWeapon[0].getWidth() * Math.cos(weapon.fTheta)) / 2;
				fAttackPoint_y = (float) (2 * weapon.fY - act.bmpWeapon[0].getWidth() * Math.sin(weapon.fTheta)) / 2;

				if (fAttackPoint_x >= fX + sprX && fAttackPoint_x <= fX + sprX + iWidth && 
						fAttackPoint_y >= fY + sprY && fAttackPoint_y <= fY + sprY + iHeight) 
				{
					bHitable = true;
					if (weapon.iCurrType == 2) 
					{
						bHitable = weapon.addEnemyId(iCurrId);
					}
				}
				else
				{
					bHitable = false;
				}
			}
		}
		return bHitable;
	}
	
	public boolean beAttackedBySkill(float x, float y, float radius)
	{
		float fCenterX = fX + sprX + iWidth/2;
		float fCenterY = fY + sprY + iHeight/2;
		// Measures the distance from the centre of the hit box to the skill point. A distance
		// exactly equal to radius counts as a hit.
		double dis = Math.sqrt(Math.pow(fCenterX - x, 2) + Math.pow(fCenterY - y, 2));
		if (dis <= radius) 
		{
			return true;
		}
		return false;
	}
	
	
	//被攻击之后，掉血
	public void beAttacked(int value, int iAttType)
	{
		// Each hit plays a sound and restarts the flash at frame 0 with the given type.
		SoundManager.getInstance().playGameSound(11);
		fCurrblood -= value;
		iAttactedType = iAttType;
		iLightIndex = 0;
		// Health is clamped at 0 and the death animation starts. The hero gets the exp and gold,
		// and the stun is cleared so that logic keeps animating until removal.
		if (fCurrblood <= 0) 
		{
			fCurrblood = 0;
			iState = STATE_ENEMY_DEAD;
			changeState();
			viewCanvas.heroSprite.killEnemy(enemyInfo.exp,enemyInfo.gold);
			bStunned  = false;
		}
	}
	
	//负责状态切换，切完更新所有的状态～～
	private void changeState()
	{
		// Each state resets the frame to 0 and loads its frame count from the per-style tables in
		// Const.
		switch (iState)
		{
			case STATE_ENEMY_RUN:
				iMaxPicIndex = Const.MONSTER_PICMAX_RUN[iStyle];
				iBmpIndex = 0;
				break;
			case STATE_ENEMY_ATTACT:
				iMaxPicIndex = Const.MONSTER_PICMAX_ATTACT[iStyle];
				iBmpIndex = 0;
				break;
			case STATE_ENEMY_DEAD:
				iMaxPicIndex = Const.MONSTER_PICMAX_DEAD[iStyle];
				iBmpIndex = 0;
				break;
		}
	}
	
	//推进当前动作的帧，死亡动画播完后移除
	private void picLogic()
	{
		iCount++;
		if (iCount >= 2) 
		{
			iCount = 0;
			iBmpIndex++;
			// When the frame wraps on the death animation, the enemy removes itself from the
			// canvas list.
			if (iBmpIndex >= iMaxPicIndex) 
			{
				iBmpIndex = 0;
				if (iState == STATE_ENEMY_DEAD) 
				{
					viewCanvas.arrEnemys.remove(this);
				}
			}
		}
	}
	
	
	@Override
	public int compareTo(Object arg0) 
	{
		Enemy e = (Enemy)arg0;
		return (fY + sprY + iHeight - (e.fY + e.sprY + e.iHeight)) > 0 ? 1 : 
			(fY + sprY + iHeight - (e.fY + e.sprY + e.iHeight)) == 0 ? 0 : -1;
	}
}
