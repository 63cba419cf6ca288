package cn.solrelin.entertainment.tribalhero.utils;

import android.graphics.Paint;
import android.widget.TextView;

/***********************************************************************
 * TODO:全局共用的数值和工具方法
 ***********************************************************************
 */
public class Tools {
	/**
	 * Display density and size, set by MainActivity before any screen reads them. fDensity is the
	 * same density, read by the level screen's rescaling.
	 */
	public static float DENSITY_LOCAL;
	public static float fDensity;
	public static int iScreen_Width;
	public static int iScreen_Height;
	/** The line where monsters stop and attack, in pixels; set by GameViewCanvas. */
	public static float iEndX;
	/** Left and bottom spacing of the skill bar buttons, in dp. */
	public static float iLeftSpace = 5;
	public static float iBottonSpace = 5;
	public static boolean bPaused;
	public static boolean bPausePressed;
	public static Paint mPaint;
	/** Stock of the three special arrows, indexed as AppGame's weapon counts. */
	public static int[] iWeaponCounts;
	/** Skill levels are stored 0..9, so level + 1 >= iSkillMaxLv means the top level. */
	public static int iSkillMaxLv = 10;
	/** Milliseconds per frame of CanvasThread. */
	public static int iSleepTime = 50;

	/**
	 * 描边：the _bian copy of a text is drawn stroked at this width under the plain text.
	 */
	public static void miaobian(TextView textView, float width) {
		Paint paint = textView.getPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
	}
}
