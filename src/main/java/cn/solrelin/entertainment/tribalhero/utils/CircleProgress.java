package cn.solrelin.entertainment.tribalhero.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/***********************************************************************
 * TODO:技能按钮上的冷却圆环
 ***********************************************************************
 * The skill icon is the view's background; the remaining recharge, 0..100, is drawn over it as a
 * dark sector from the top, clockwise. 0 draws none.
 */
public class CircleProgress extends View {
	private int iMainProgress;
	private Paint paint;
	private RectF oval;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xAA000000);
		oval = new RectF();
	}

	public void setMainProgress(int iProgress) {
		iMainProgress = iProgress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (iMainProgress > 0) {
			oval.set(0, 0, getWidth(), getHeight());
			canvas.drawArc(oval, -90, 360 * iMainProgress / 100f, true, paint);
		}
	}
}
