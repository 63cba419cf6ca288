/*
 * Holds one area skill on screen. While it is being placed, drawChoosed draws a range marker
 * centred on (x, y) and decides whether the skill may be dropped there. Once bOccured is set,
 * drawOccured plays a looping eight-frame animation at that point and clears bOccured after a set
 * number of unpaused frames.
 */
package cn.solrelin.entertainment.tribalhero.role;

import android.graphics.Canvas;

import cn.solrelin.entertainment.tribalhero.activity.GameActivity;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

public class SkillShandian {
	public int r = 130;//半径
	private int iCurStill = 0;//当前的持续时间
	private int iStillTime;//持续时间
	public boolean bChoosed = false;//是否被选中，即放置技能的时候
	public boolean bOccured = false;//是否发生
	public float x, y;
	private GameActivity act;
	
	private int i,iBmpIndex;
	public boolean bCanPutDown;
	
	/***********************************************************************
	 * TODO:构造函数
	 ***********************************************************************
	 */
	public SkillShandian(GameActivity act,int iTime) {
		this.act = act;
		// The duration is counted in unpaused calls to drawOccured. For example, iTime 3 gives 60
		// calls before bOccured is cleared.
		iStillTime = iTime * 20;
		i = iBmpIndex = 0;
		bCanPutDown = false;
	}

	//TODO 设置当前技能发生时候的状态,依靠时间
	private void setOccuredState() {
		if (bOccured) {
			iCurStill++;
			if (iCurStill >= iStillTime) {
				iCurStill = 0;
				bOccured = false;
			}
		}
	}
	
	/***********************************************************************
	 * TODO:画出技能放置范围
	 * @param canvas
	 ***********************************************************************
	 */
	public void drawChoosed(Canvas canvas) {
		// Placement is refused while x is no more than half the marker's width right of
		// Tools.iEndX, so the whole marker must sit right of that line. The result is refreshed
		// into bCanPutDown on every draw, and the refused marker is positioned using bmpRange's
		// size.
		if(x <= Tools.iEndX+act.bmpRange.getWidth()/2){
			bCanPutDown = false;
			canvas.drawBitmap(act.bmpUnRange, x - act.bmpRange.getWidth() / 2, y
					- act.bmpRange.getHeight() / 2, null);
		}else{
			bCanPutDown = true;
			canvas.drawBitmap(act.bmpRange, x - act.bmpRange.getWidth() / 2, y
					- act.bmpRange.getHeight() / 2, null);
		}
	}

	//TODO 画出当前技能正在发生的状态
	public void drawOccured(Canvas canvas) {
		if(!Tools.bPaused)setOccuredState();
		// This leaves the shared Tools.mPaint fully opaque for later draws that use it, such as
		// Weapon.draw.
		Tools.mPaint.setAlpha(255);
		// The image is centred on x and raised so four fifths of its height sit above y. Frame 0's
		// size is used for every frame.
		canvas.drawBitmap(act.bmpLuoshi[iBmpIndex],
				x - act.bmpLuoshi[0].getWidth() / 2, y - act.bmpLuoshi[0].getHeight() * 4 / 5, null);
		if(!Tools.bPaused){
			i++;
			// The frame advances every second unpaused call and wraps after index 7, so bmpLuoshi
			// needs at least 8 bitmaps. Both counters freeze while paused.
			if(i == 2){
				i = 0;
				iBmpIndex++;
				if(iBmpIndex >= 8){
					iBmpIndex = 0;
				}
			}
		}
	}
}
