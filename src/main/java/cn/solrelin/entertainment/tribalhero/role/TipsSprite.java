/*
 * Draws a hint picture, one of two bitmaps chosen by type, that drifts upward and fades. Each
 * doDraw moves it up one pixel and lowers its alpha by 5. Once alpha reaches zero, the sprite
 * removes itself from the canvas's arrTips list.
 */
package cn.solrelin.entertainment.tribalhero.role;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.solrelin.entertainment.tribalhero.activity.GameActivity;
import cn.solrelin.entertainment.tribalhero.view.GameViewCanvas;

/***********************************************************************
 * TODO:提示信息精灵
 ***********************************************************************
 */
public class TipsSprite {
	public static final int TAG_BMP_BAOJI = 50000;
	public static final int TAG_BMP_JITUI = 50001;
	
	public float fX;
	public float fY;
	/**
	 * Each sprite has its own Paint, so its fading alpha does not touch other drawings.
	 */
	private Paint paint;
	private int iAlpha;
	private Bitmap tempBmp;
	private GameViewCanvas gameCanvas;
	
	/***********************************************************************
	 * TODO:精灵构造函数
	 * @param act
	 * @param gameCanvas
	 * @param iType
	 * @param fx
	 * @param fy
	 ***********************************************************************
	 */
	public TipsSprite(GameActivity act,GameViewCanvas gameCanvas,int iType,float fx,float fy){
		this.gameCanvas = gameCanvas;
		this.fX = fx;
		this.fY = fy;
		paint = new Paint();
		iAlpha = 255;
		// Any other type leaves tempBmp null, so the sprite draws nothing but still fades and
		// removes itself.
		if(iType == TAG_BMP_BAOJI){
			tempBmp = act.bmpBaoji;
		}else if(iType == TAG_BMP_JITUI){
			tempBmp = act.bmpJitui;
		}
	}
	
	/***********************************************************************
	 * TODO:画出精灵
	 * @param canvas
	 ***********************************************************************
	 */
	public void  doDraw(Canvas canvas){
		fY--;
		iAlpha-=5;
		// Starting at 255 and dropping 5 per call, alpha reaches 0 on the 51st call. The sprite is
		// removed from the list but is still drawn that frame at alpha 0.
		if(iAlpha <= 0)
			gameCanvas.arrTips.remove(this);
		paint.setAlpha(iAlpha);
		if(tempBmp!= null)
			canvas.drawBitmap(tempBmp, fX, fY, paint);
	}
}
