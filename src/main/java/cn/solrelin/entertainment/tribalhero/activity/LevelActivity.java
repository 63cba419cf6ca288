/*
 * Shows one page (scene) of ten level buttons, picking the layout from the "scene" intent extra
 * and unlocking, marking or locking each button from the progress stored in AppGame. A single
 * click listener routes by the clicked view's integer tag: 100 opens hero info, 0–9 start a level
 * through TempActivity, and -1 runs the activation purchase. The third level of scene 0 opens the
 * activation dialog until the "activation" preference is set, and the dialog can also open at
 * creation. Background music starts shortly after the window gains focus and pauses when it loses
 * it, and Back returns to SceneActivity.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.solrelin.android.pay.common.EMPayManager;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.Const;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

public class LevelActivity extends Activity {
	private Button btn_heroInfo;
	private Button[] btn_lv;
	private Dialog dialog;	
	/**
	 * Page index from the intent; values 0 to 4 each select their own layout.
	 */
	private int iCurScene;//当前关卡page
	/**
	 * Holds the tag of the last clicked view, so it can also be 100 (hero info) or -1 (activation
	 * button), not only a level index.
	 */
	private int iChooseLv = 0;//用户选择的关卡
	// 英雄信息、第几关（1-10）
	private final int TAG_BTN_HEROINFO = 100;
	/**
	 * Level tags are zero-based button indices, so TAG_BTN_LV3 (value 2) is the third button on
	 * the page.
	 */
	private final int TAG_BTN_LV1 = 0;
	private final int TAG_BTN_LV2 = 1;
	private final int TAG_BTN_LV3 = 2;
	private final int TAG_BTN_LV4 = 3;
	private final int TAG_BTN_LV5 = 4;
	private final int TAG_BTN_LV6 = 5;
	private final int TAG_BTN_LV7 = 6;
	private final int TAG_BTN_LV8 = 7;
	private final int TAG_BTN_LV9 = 8;
	private final int TAG_BTN_LV10 = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iCurScene = getIntent().getIntExtra("scene", 0);
		if (iCurScene == 0) {
			setContentView(R.layout.activity_level_0);
		} else if (iCurScene == 1) {
			setContentView(R.layout.activity_level_1);
		} else if (iCurScene == 2) {
			setContentView(R.layout.activity_level_2);
		} else if (iCurScene == 3) {
			setContentView(R.layout.activity_level_3);
		} else if (iCurScene == 4) {
			setContentView(R.layout.activity_level_4);
		}

		initView();
		//intent 要求时弹出激活对话框
		if(getIntent().getIntExtra("activation", 0)==1){
			showDialog();
		}
	}

	/**
	 * Each call builds a new full-screen, non-cancelable dialog and replaces the field. The
	 * activate button is tagged -1 so it goes through the shared onClick.
	 */
	private void showDialog() {
		dialog = new Dialog(this,R.style.dialog1);
		View view=getLayoutInflater().inflate(R.layout.activation,null);
		dialog.setContentView(view,new RelativeLayout.LayoutParams(Tools.iScreen_Width, Tools.iScreen_Height));
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Search is consumed by returning true. Back dismisses the dialog but returns
				// false, so it stays the only way out besides activating.
				boolean flag = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					flag = true;
					break;
				case KeyEvent.KEYCODE_BACK:
					dialog.dismiss();
					break;
				}
				return flag;
			}
		});
		Button btnActive=(Button) dialog.findViewById(R.id.btn_activation);
		btnActive.setTag(-1);
		btnActive.setOnClickListener(onClick);
		dialog.show();
	}

	private void initView() {
		AppGame app = (AppGame) this.getApplication();
		// Index 0 is the furthest reached scene and index 1 the next playable level in it: earlier
		// scenes are fully open, later ones fully locked.
		int[] iSceneLv = app.getCurSceneLV();
		Resources res = getResources();
		btn_heroInfo = (Button) findViewById(R.id.btn_heroinfo);
		btn_heroInfo.setTag(TAG_BTN_HEROINFO);
		btn_heroInfo.setOnClickListener(onClick);
		// 点击英雄信息按钮动画
		ImageView ivAnim = (ImageView) findViewById(R.id.iv_heroinfo_anim);
		Animation animation = AnimationUtils.loadAnimation(LevelActivity.this,
				R.anim.my_alpha_action);
		ivAnim.startAnimation(animation);
		btn_lv = new Button[10];
		ImageView[] iv_lv = new ImageView[10];
		Display display = getWindowManager().getDefaultDisplay();
		// Margins are scaled from an 800x480 baseline and divided by density/1.5. Example:
		// 1600x960 at density 1.5 gives factor 2, so leftMargin 100 becomes 200; at density 3.0 it
		// stays 100.
		float fSw = (float) display.getWidth() / 800;// 屏幕宽度比例
		float fSh = (float) display.getHeight() / 480;// 屏幕高度比例
		for (int i = 0; i < btn_lv.length; i++) {
			// Button ids run btn_lv_1 to btn_lv_10 (one-based), while the image ids run iv_lv_0 to
			// iv_lv_9 (zero-based).
			String sName = String.format("btn_lv_%d", i + 1);
			int iId = res.getIdentifier(sName, "id", this.getPackageName());
			btn_lv[i] = (Button) findViewById(iId);
			// 初始化未激活关卡锁
			String sName2 = String.format("iv_lv_%d", i);
			int iId2 = res.getIdentifier(sName2, "id", this.getPackageName());
			iv_lv[i] = (ImageView) findViewById(iId2);
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) btn_lv[i]
					.getLayoutParams();
			lp1.leftMargin = (int) (lp1.leftMargin * fSw / (Tools.fDensity / 1.5f));
			lp1.topMargin = (int) (lp1.topMargin * fSh / (Tools.fDensity / 1.5f));
			btn_lv[i].setLayoutParams(lp1);
			if (iCurScene < iSceneLv[0]) {
				btn_lv[i].setTag(i);
				btn_lv[i].setOnClickListener(onClick);
				btn_lv[i].setBackgroundResource(R.drawable.btn_level_selected);
			} else if (iCurScene == iSceneLv[0]) {
				// In the current scene, levels below the progress index are open, the one at it is
				// marked new, and the rest are locked. The image stays visible only on the open
				// ones.
				if (i < iSceneLv[1]) {
					btn_lv[i].setTag(i);
					btn_lv[i].setOnClickListener(onClick);
					btn_lv[i]
							.setBackgroundResource(R.drawable.btn_level_selected);
				} else if (i == iSceneLv[1]) {
					btn_lv[i].setTag(i);
					btn_lv[i].setOnClickListener(onClick);
					btn_lv[i].setBackgroundResource(R.drawable.btn_level_new);
					iv_lv[i].setVisibility(View.INVISIBLE);
				} else {
					btn_lv[i]
							.setBackgroundResource(R.drawable.btn_level_item_lock);
					iv_lv[i].setVisibility(View.INVISIBLE);
				}
			} else {
				// Locked levels in later scenes get a tag but no listener, so tapping them does
				// nothing.
				btn_lv[i].setTag(i);
				btn_lv[i]
						.setBackgroundResource(R.drawable.btn_level_item_lock);
				iv_lv[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click sound plays for every tagged view, including the activate button.
			SoundManager.getInstance().playGameSound(4);
			iChooseLv = (Integer) v.getTag();

			switch (iChooseLv) {
			case TAG_BTN_HEROINFO:
				Intent intent1 = new Intent(LevelActivity.this,
						HeroInfoActivity.class);
				startActivity(intent1);
				break;
			case TAG_BTN_LV1:
			case TAG_BTN_LV2:
			case TAG_BTN_LV3:
			case TAG_BTN_LV4:
			case TAG_BTN_LV5:
			case TAG_BTN_LV6:
			case TAG_BTN_LV7:
			case TAG_BTN_LV8:
			case TAG_BTN_LV9:
			case TAG_BTN_LV10:
			{
				// The preference defaults to "false" when unset, so the third level of scene 0
				// keeps showing the dialog until a successful payment stores "true".
				if (iCurScene == 0 && iChooseLv == TAG_BTN_LV3
						&& ((AppGame) getApplication()).getStringPrefSec("activation", "false").equals("false")) {
					showDialog();
				} else {
					// The chosen level and scene travel as extras, and this list is finished once
					// the level is launched.
					Intent intent = new Intent(LevelActivity.this, TempActivity.class);
					intent.putExtra("beforegameactivity", true);
					intent.putExtra("curlevel", iChooseLv);
					intent.putExtra("curscene", iCurScene);
					startActivity(intent);
					finish();
				}
			}
				break;
			case -1:
				// The dialog is dismissed before the purchase starts, whatever its outcome.
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(((AppGame) LevelActivity.this.getApplication()).doVerification()){
					final ConnectivityManager cm = (ConnectivityManager) LevelActivity.this
							.getSystemService(CONNECTIVITY_SERVICE);
					final NetworkInfo ai = cm.getActiveNetworkInfo();
					// The purchase is attempted only with an active, available network; otherwise
					// a help toast is shown.
					if (ai != null && ai.isAvailable()) {
						// Every activation uses entry 4 of the Const purchase arrays.
						EMPayManager.payAutoOperators(LevelActivity.this,
								Const.BUY_ID[4],
								Const.BUY_MONEY[4],
								Const.PAY_CODE_W[4],
								Const.PAY_CODE[4], 0, "",
								false, new OnPayFinishListener() {
							
							@Override
							public void onPayFinish(int arg0) {
								// 1、4：付费成功/已激活；2：取消；3：出错；0：失败
								if (arg0 == 1 || arg0 == 4) {
									((AppGame) LevelActivity.this.getApplication()).setStringPrefSec("activation", "true");
									((AppGame) LevelActivity.this.getApplication()).setStringPrefSec("verification", "false");
								} else if (arg0 == 2) {
									System.out.println("i am PAY_STATE_CANCEL");
								} else if (arg0 == 3) {
									System.out.println("i am PAY_STATE_ERROR");
								} else if (arg0 == 0) {
									System.out.println("i am PAY_STATE_FAILED");
								}
							}
						});
					} else {
						String sNetworkError = getResources().getString(
								R.string.networkerror_help);
						Toast.makeText(LevelActivity.this, sNetworkError,
								Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(LevelActivity.this, "付费失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	};
	//延时播放关卡背景音乐
	private Handler mHandler = new Handler() {
		// Message 1000 starts background track 6; other messages are ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1000:
				SoundManager.getInstance().playBgSound(LevelActivity.this,
						6);
				break;
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Focus returns 100 ms before the music resumes. Losing focus, for example to the
			// dialog or another activity, pauses the same track.
			mHandler.sendEmptyMessageDelayed(1000,
					100L);
		} else {
			SoundManager.getInstance().pauseBgSound(
					6);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens SceneActivity and finishes this screen; the event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("qq","levelback");
			Intent intent = new Intent(LevelActivity.this, SceneActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// References are dropped and any dialog dismissed before the content is swapped for an
		// empty layout and the superclass runs.
		btn_lv = null;
		btn_heroInfo = null;
		if(dialog!=null) dialog.dismiss();
		dialog=null;
		setContentView(R.layout.null_layout);
		super.onDestroy();
	}

}
