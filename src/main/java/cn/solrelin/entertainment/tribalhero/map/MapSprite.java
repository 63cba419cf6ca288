/*
 * Draws the game background stretched to fill the screen. The constructor builds a scale matrix
 * once, from the size of act.bmpBg to the screen size, and drawMap reuses that matrix on every
 * frame.
 */
package cn.solrelin.entertainment.tribalhero.map;

import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.tribalhero.activity.GameActivity;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

public class MapSprite{
	private GameActivity act;
	
	//固定改变的X与Y
	public float fX = 0;
	public float fY = 0;
	private Matrix matrix;
	
	public MapSprite(GameActivity activity){
		act = activity;
		matrix = new Matrix();
		int w = act.bmpBg.getWidth();
		int h = act.bmpBg.getHeight();
		// Width and height scale independently, so the aspect ratio is not kept. For example, a
		// 480x320 bitmap on an 800x480 screen scales by about 1.667 across and 1.5 down.
		matrix.setScale((float)Tools.iScreen_Width/w, (float)Tools.iScreen_Height/h);
	}
	
	public void drawMap(Canvas canvas){
		canvas.drawBitmap(act.bmpBg, matrix, null);
	}
}
