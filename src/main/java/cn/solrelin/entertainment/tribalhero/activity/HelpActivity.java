/*
 * Pages through four help screens; each pairs a background drawable from iRid with an overlay
 * layout in arrRlHelp at the same index. iPageIndex is shared by both buttons: previous steps back
 * and hides itself on page 0, while next shows previous and advances. Pressing next on the last
 * page (index 3) closes the activity. onCreate also marks achievement 0 as claimable through
 * AppGame.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;

public class HelpActivity extends Activity {
	/**
	 * Current page, from 0 to 3.
	 */
	private int iPageIndex;
	private Button btnPreButton;
	private RelativeLayout rl_help;
	private RelativeLayout[] arrRlHelp;
	private int[] iRid = { R.drawable.helpview_0, R.drawable.helpview_1,
			R.drawable.helpview_2, R.drawable.helpview_3 };
	
	private View.OnClickListener mClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pre:
				// Previous is hidden on page 0, so the index stays at 0 or above. Example: going
				// from 1 to 0 hides the button.
				iPageIndex--;
				showText(iPageIndex);
				rl_help.setBackgroundResource(iRid[iPageIndex]);
				if(iPageIndex==0){
					v.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.btn_next:
				// Index 3 is the last page, so next closes instead of stepping past the four-entry
				// arrays.
				if(iPageIndex>=3){
					finish();
					return;
				}
				// Previous becomes visible once the user leaves page 0.
				btnPreButton.setVisibility(View.VISIBLE);
				iPageIndex++;
				showText(iPageIndex);
				rl_help.setBackgroundResource(iRid[iPageIndex]);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpview);
		
		iPageIndex = 0;
		btnPreButton = (Button)findViewById(R.id.btn_pre);
		Button btnNextButton = (Button)findViewById(R.id.btn_next);
		btnPreButton.setOnClickListener(mClick);
		btnNextButton.setOnClickListener(mClick);
		
		rl_help = (RelativeLayout)findViewById(R.id.rl_help);
		arrRlHelp = new RelativeLayout[4];
		arrRlHelp[0] = (RelativeLayout)findViewById(R.id.rl_help_0);
		arrRlHelp[1] = (RelativeLayout)findViewById(R.id.rl_help_1);
		arrRlHelp[2] = (RelativeLayout)findViewById(R.id.rl_help_2);
		arrRlHelp[3] = (RelativeLayout)findViewById(R.id.rl_help_3);
		//将第一个成就标记为可领取
		AppGame app = (AppGame)getApplication();
		app.saveAchieve(0, AchieveActivity.TAG_STATE_ABLE);
		// Hidden because the screen starts on page 0.
		btnPreButton.setVisibility(View.INVISIBLE);
	}
	/**
	 * Makes only the overlay at index visible and sets the rest INVISIBLE. Example: index 2 shows
	 * only rl_help_2.
	 */
	private void showText(int index) {
		for (int i = 0; i < arrRlHelp.length; i++) {
			if (i == index) {
				arrRlHelp[i].setVisibility(View.VISIBLE);
			} else {
				arrRlHelp[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		rl_help = null;
		btnPreButton = null;
		// Swaps in null_layout before super.onDestroy, after the field references are dropped.
		setContentView(R.layout.null_layout);
		super.onDestroy();
	}
}
