/*
 * Shows an achievement-complete banner as a long Toast pinned to the top and stretched across the
 * screen. It inflates the achievement_item layout, hides the coin-reward views, and fills in the
 * picture and description for achievement iIndex. It then sets the status button and its two
 * labels to the finished look before showing the toast.
 */
package cn.solrelin.entertainment.tribalhero.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.entertainment.tribalhero.R;

/***********************************************************************
 * TODO:自定义的提示框
 ***********************************************************************
 */
public class MyToast {
	public static void myToastShow(Context context,int iIndex){
		// A Toast built like this must be created and shown on a thread with a Looper, usually the
		// main thread.
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
		
		//设置该Toast使用自定义的View
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout= (RelativeLayout) inflater.inflate(R.layout.achievement_item, null);
		TextView tv_achieve_introduce = (TextView) layout.findViewById(R.id.tv_achieve_introduce);
		Button btn_achieve_able = (Button) layout.findViewById(R.id.btn_achieve_able);
		ImageView iv_achieve_img = (ImageView) layout.findViewById(R.id.iv_achieve_img);
		TextView tv_achieve_able_bian = (TextView) layout.findViewById(R.id.tv_achieve_able_bian);
		TextView tv_achieve_able = (TextView) layout.findViewById(R.id.tv_achieve_able);
		TextView tv_earnicon_bian = (TextView) layout.findViewById(R.id.tv_earnicon_bian);
		TextView tv_earnicon = (TextView) layout.findViewById(R.id.tv_earnicon);
		ImageView iv_ach_icon = (ImageView) layout.findViewById(R.id.iv_ach_icon);
		iv_ach_icon.setVisibility(View.GONE);
		tv_earnicon_bian.setVisibility(View.GONE);
		tv_earnicon.setVisibility(View.GONE);
		Tools.miaobian(tv_earnicon_bian, 3);
		
		String[] achieveintroduce = context.getResources().getStringArray(R.array.achieveintroduce);
		// The picture is looked up by name; for example, iIndex 7 finds drawable achieve_7.
		// getIdentifier returns 0 when no such drawable exists, and iIndex must also be a valid
		// index into the achieveintroduce array.
		String string = String.format("achieve_%d", iIndex);
		int iImagid = context.getResources().getIdentifier(string, "drawable", context.getPackageName());
		
		iv_achieve_img.setBackgroundResource(iImagid);
		tv_achieve_introduce.setText(achieveintroduce[iIndex]);
		btn_achieve_able.setBackgroundResource(R.drawable.btn_achieve_noget);
		// Both labels get the same text, the first coloured txtskill and the second white. Each
		// label's height is then set to 42 scaled by Tools.DENSITY_LOCAL.
		tv_achieve_able_bian.setText("已完成");
		tv_achieve_able.setText("已完成");
		tv_achieve_able_bian.setTextColor(context.getResources().getColor(R.color.txtskill));
		tv_achieve_able.setTextColor(context.getResources().getColor(android.R.color.white));
		ViewGroup.LayoutParams pa = tv_achieve_able_bian.getLayoutParams();
		pa.height = (int) (42*Tools.DENSITY_LOCAL);
		tv_achieve_able_bian.setLayoutParams(pa);
		ViewGroup.LayoutParams pa2 = tv_achieve_able.getLayoutParams();
		pa2.height = (int) (42*Tools.DENSITY_LOCAL);
		tv_achieve_able.setLayoutParams(pa2);
		Tools.miaobian(tv_achieve_able_bian, 3);
		
		toast.setView(layout); //设置该Toast的布局View
		toast.show();		
	}
}
