/*
 * Models an arrow shot from a fixed start point toward a touch point. The constructor takes the
 * arrow type from the static iType and spends one of that type's stock. It asks the activity's
 * handler to update the shown count, and to reset the type when the stock hits zero, then works
 * out the flight angle. Each logic call moves the arrow by speed along that angle, or removes it
 * from gameCanvas.arrWeapons once it leaves the screen. draw renders the arrow rotated to match.
 */
package cn.solrelin.entertainment.tribalhero.role;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Message;

import cn.solrelin.entertainment.tribalhero.activity.GameActivity;
import cn.solrelin.entertainment.tribalhero.utils.Tools;
import cn.solrelin.entertainment.tribalhero.view.GameViewCanvas;

import java.util.ArrayList;

/***********************************************************************
 * TODO: 玩家的攻击武器
 ***********************************************************************
 */
public class Weapon {
	public static final int MSG_RESET_TYPE = 9200;
	public float fX;
	public float fY;
	private int speed;
	private Matrix matrix = null;
	private GameActivity act;
	private GameViewCanvas gameCanvas;
	private ArrayList<Integer> arrAttactedID;// 记录箭已经射击了的怪物的ID

	public int iAttackValue;// 攻击值
	public boolean bCritable = false;// 是否暴击
	public boolean bRepelable = false;// 是否击退

	/**
	 * This value is shared by all arrows and decides the type new arrows take. Type 0 uses no
	 * stock; types 1 to 3 index Tools.iWeaponCounts at iType - 1.
	 */
	public static int iType = 0;// 箭的类型
	public int iCurrType;// 当前箭的类型
	private int iWeaponStyle;
	public float fTheta, fSinTheta, fCosTheta;// 角度、sin、cos
	private float fDegree;// 角度转化
	public static int iDivideIndex = 0;// 分身技能标识

	/*********************************************************************
	 * TODO: 武器构造方法
	 * 
	 * @param act
	 * @param canvas
	 * @param attValue
	 * @param touch_x
	 * @param touch_y
	 ********************************************************************
	 */
	public Weapon(GameActivity act, GameViewCanvas canvas, int attValue,
			float touch_x, float touch_y) {
		this.act = act;
		gameCanvas = canvas;
		matrix = new Matrix();
		arrAttactedID = new ArrayList<Integer>();
		if (iType == 0) {
			iCurrType = 0;
		} else {
			iCurrType = iType;
			// The stock count is lowered, and MSG_SET_WEAPONCOUNT sent, only while iDivideIndex
			// is 1 or less.
			if (iDivideIndex <= 1) {
				Tools.iWeaponCounts[iType - 1]--;
				Message msg = act.mHandler.obtainMessage();
				msg.what = GameActivity.MSG_SET_WEAPONCOUNT;
				msg.arg1 = iType - 1;
				act.mHandler.sendMessage(msg);
			}
			// This check runs even when the count was not lowered here. At exactly 0, the handler
			// gets MSG_RESET_TYPE.
			if (Tools.iWeaponCounts[iType - 1] == 0) {
				act.mHandler.sendEmptyMessage(MSG_RESET_TYPE);
			}
		}
		// The start point and speed scale with screen density. For example, at density 1.5 the
		// arrow starts at (112.5, 157.5) and moves 75 pixels per step.
		fX = 75 * Tools.DENSITY_LOCAL;
		fY = 105 * Tools.DENSITY_LOCAL;
		setImg(touch_x, touch_y);
		speed = (int) (50 * Tools.DENSITY_LOCAL);
		if (bCritable) {
			iAttackValue = attValue * 2;
		} else {
			iAttackValue = attValue;
		}
		// Type 3 reuses bitmap style 0. Any type above 3 keeps the field's default style 0.
		if (iType == 0) {
			iWeaponStyle = 0;
		} else if (iType == 1) {
			iWeaponStyle = 1;
		} else if (iType == 2) {
			iWeaponStyle = 2;
		} else if (iType == 3) {
			iWeaponStyle = 0;
		}
	}

	/*********************************************************************
	 * TODO:防止一支箭重复的，射击一个怪物
	 * 
	 * @param iEnemyID
	 * @return
	 ********************************************************************
	 */
	public boolean addEnemyId(int iEnemyID) {
		// Returns true only the first time this arrow sees an ID, so one arrow counts each enemy
		// at most once. The lookup is a linear scan of the list.
		if (!arrAttactedID.contains(iEnemyID)) {
			arrAttactedID.add(iEnemyID);
			return true;
		} else
		{
			return false;
		}
	}

	/*********************************************************************
	 * TODO:设置箭方向
	 * 
	 * @param x
	 * @param y
	 ********************************************************************
	 */
	private void setImg(float x, float y) {
		// The angle is in radians, and a target within 5 pixels vertically gives a flat shot.
		// Screen y grows downward, so a target above gives a negative angle. From (75, 105) to
		// (175, 5) the angle is -atan(100/100) = -π/4, or -45 degrees. At speed 50, each step then
		// moves about +35.4 in x and -35.4 in y.
		if (Math.abs(fY - y) <= 5) {
			fTheta = 0;
		} else if (fY > y) {
			fTheta = -(float) Math.atan((fY - y) / (x - fX));
		} else {
			fTheta = (float) Math.atan((y - fY) / (x - fX));
		}
		fDegree = fTheta / 3.1415925F * 180;
		fSinTheta = (float) Math.sin(fTheta);
		fCosTheta = (float) Math.cos(fTheta);
	}

	/*********************************************************************
	 * TODO: 画出箭
	 * 
	 * @param canvas
	 ********************************************************************
	 */
	public void draw(Canvas canvas) {
		matrix.reset();
		matrix.preTranslate(fX, fY);
		// The pivot is the left edge at half the bitmap height, so the arrow turns about the
		// middle of its tail. Style 0's height is used for every style.
		matrix.postRotate(fDegree, fX, fY + act.bmpWeapon[0].getHeight() / 2);
		canvas.drawBitmap(act.bmpWeapon[iWeaponStyle], matrix, Tools.mPaint);
	}

	/*********************************************************************
	 * TODO: 箭的移动
	 ********************************************************************
	 */
	private void move() {
		fX += speed * fCosTheta;
		fY += speed * fSinTheta;
	}

	/*********************************************************************
	 * TODO: 箭的运动逻辑
	 ********************************************************************
	 */
	public void logic() {
		// Only the right, top and bottom edges end the flight. The arrow is removed instead of
		// moved on that frame.
		if (fX >= Tools.iScreen_Width || fY < 0 || fY >= Tools.iScreen_Height) {
			gameCanvas.arrWeapons.remove(this);
		} else {
			move();
		}
	}
}
