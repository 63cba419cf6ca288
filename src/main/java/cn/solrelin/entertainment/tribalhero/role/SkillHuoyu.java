/*
 * Handles an area skill in two phases. While it is being placed, drawChoosed draws a range marker
 * at x,y and allows placement only to the right of the defence line. Once bOccured is set,
 * drawOccured counts down the duration and loops a 7-frame animation. The caller sets x and y, and
 * r (130) is the hit radius.
 */
package cn.solrelin.entertainment.tribalhero.role;

import android.graphics.Canvas;

import cn.solrelin.entertainment.tribalhero.activity.GameActivity;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

public class SkillHuoyu 
{
	private GameActivity act;
	public float x;
	public float y;
	//技能作用半径
	public int r = 130;
	private int iCurStill = 0;
	private int iStillTime;
	public boolean bChoosed = false;
	public boolean bOccured = false;
	
	private int i;
	private int iBmpIndex;
	public boolean bCanPutDown;
	
	public SkillHuoyu(GameActivity act, int iStillTime)
	{
		this.act = act;
		// The duration is counted in drawOccured calls. An input of 3 gives 60 calls.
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
	
	public void drawChoosed(Canvas canvas)
	{
		// Placement is refused while the centre is within half the marker width of iEndX, and the
		// refusal marker is drawn instead.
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
		if(!Tools.bPaused)
		{
			setOccuredState();
		}
		Tools.mPaint.setAlpha(255);
		// The animation is anchored two thirds across and four fifths down the first frame, not at
		// its centre.
		canvas.drawBitmap(act.bmpHuoyu[iBmpIndex], x - act.bmpHuoyu[0].getWidth()*2/3, y - act.bmpHuoyu[0].getHeight()*4/5, null);
		if(!Tools.bPaused)
		{
			i++;
			// Advances one frame every second unpaused call, cycling through 7 frames.
			if (i == 2) {
				i = 0;
				iBmpIndex++;
				if(iBmpIndex>=7)
				{
					iBmpIndex = 0;
				}
			}	
		}
	}
}
