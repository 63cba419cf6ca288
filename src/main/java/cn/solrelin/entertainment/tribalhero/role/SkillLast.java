/*
 * Handles the strongest area skill in two phases. While it is being placed, drawChoosed draws a
 * range marker at x,y and allows placement only to the right of the defence line. Once bOccured is
 * set, drawOccured counts down the duration and loops a 3-frame animation centred on x,y. The
 * caller sets x and y, and r (130) is the hit radius.
 */
package cn.solrelin.entertainment.tribalhero.role;

import android.graphics.Canvas;

import cn.solrelin.entertainment.tribalhero.activity.GameActivity;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

public class SkillLast 
{
	private GameActivity act;
	public float x;
	public float y;
	//技能最强的一波攻击，半径最大做130
	public int r = 130;
	/**
	 * Public, unlike in SkillHuoyu, so callers can read or reset how far the effect has run.
	 */
	public int iCurStill = 0;
	private int iStillTime;
	public boolean bChoosed = false;
	public boolean bOccured = false;
	
	private int i;
	private int iBmpIndex;
	
	public boolean bCanPutDown;
	
	public SkillLast(GameActivity act, int iStillTime)
	{
		this.act = act;
		// The duration is counted in drawOccured calls. An input of 5 gives 100 calls before
		// bOccured clears.
		this.iStillTime = iStillTime*20;
		i = 0;
		iBmpIndex = 0;
		
		bCanPutDown = false;
	}
	
	private void setOccuredState()
	{
		if (bOccured) 
		{
			iCurStill++;
			if (iCurStill >= iStillTime) 
			{
				iCurStill = 0;
				bOccured = false;
			}
		}
	}
	
	// 对元气弹可以释放的区域做出限制
	public void drawChoosed(Canvas canvas)
	{
		// Placement is refused while the centre is within half the marker width of iEndX, and
		// bCanPutDown tells the caller which marker was shown.
		if (x <= Tools.iEndX + act.bmpRange.getWidth()/2) 
		{
			bCanPutDown = false;
			canvas.drawBitmap(act.bmpUnRange, x - act.bmpRange.getWidth()/2, y - act.bmpRange.getHeight()/2, null);
		}
		else
		{
			bCanPutDown = true;
			canvas.drawBitmap(act.bmpRange, x - act.bmpRange.getWidth()/2, y - act.bmpRange.getHeight()/2, null);
		}
	}
	
	public void drawOccured(Canvas canvas)
	{
		// Both the duration and the animation below stop while paused.
		if(!Tools.bPaused)
		{
			setOccuredState();
		}
		canvas.drawBitmap(act.arrBmpSkillLast[iBmpIndex], x - act.arrBmpSkillLast[0].getWidth()/2, y - act.arrBmpSkillLast[0].getHeight()/2, null);
		if(!Tools.bPaused)
		{
			// Advances one frame every fourth unpaused call and cycles through 3 frames, so each
			// loop takes 12 calls.
			i++;
			if (i == 4) 
			{
				i = 0;
				iBmpIndex++;
				if(iBmpIndex>=3)
				{
					iBmpIndex = 0;
				}
			}	
		}
	}
}
