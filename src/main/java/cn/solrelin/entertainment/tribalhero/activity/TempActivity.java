/*
 * Shows the loading layout for half a second, then opens the screen named by a boolean intent
 * extra and finishes itself. onCreate posts the delayed message, mHandler chooses the target and
 * forwards its extras, and onDestroy removes any message still pending.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import cn.solrelin.entertainment.tribalhero.R;

/**
 * 过渡场景类
 *
 */
public class TempActivity extends Activity {
	//过渡界面消息常量
	private final int MSG_GOTO_GAME = 5000;
	/**
	 * Any message starts the dispatch, whatever its what value. The flags are checked in a fixed
	 * order, gameactivity, beforegameactivity, levelactivity and then sceneactivity, so the first
	 * true flag wins; with no flag set the activity just closes.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			Intent intent = getIntent();
			// GameActivity and BeforeGameActivity both receive curlevel and curscene, each
			// defaulting to 0 when absent.
			if(intent.getBooleanExtra("gameactivity", false)){
				int iLevel = getIntent().getIntExtra("curlevel", 0);
				int iScene = getIntent().getIntExtra("curscene", 0);
				Intent intent1 = new Intent(TempActivity.this,GameActivity.class);
				intent1.putExtra("curlevel", iLevel);
				intent1.putExtra("curscene", iScene);
				startActivity(intent1);
				finish();
			}else if(intent.getBooleanExtra("beforegameactivity", false)){
				int iLevel = getIntent().getIntExtra("curlevel", 0);
				int iScene = getIntent().getIntExtra("curscene", 0);
				Intent intent2 = new Intent(TempActivity.this,BeforeGameActivity.class);
				intent2.putExtra("curlevel", iLevel);
				intent2.putExtra("curscene", iScene);
				startActivity(intent2);
				finish();
			}else  if(intent.getBooleanExtra("levelactivity", false)){
				// LevelActivity takes scene and activation instead of the level and scene pair.
				int iScene = getIntent().getIntExtra("scene", 0);
				int iActivation = getIntent().getIntExtra("activation", 0);
				Intent intent2 = new Intent(TempActivity.this,LevelActivity.class);
				intent2.putExtra("scene", iScene);
				intent2.putExtra("activation", iActivation);
				startActivity(intent2);
				finish();
			}else if(intent.getBooleanExtra("sceneactivity", false)){
				Intent intent2 = new Intent(TempActivity.this,SceneActivity.class);
				startActivity(intent2);
				finish();
			}else{
				finish();
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		//0.5秒后启动过渡界面
		mHandler.sendEmptyMessageDelayed(MSG_GOTO_GAME, 500);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//屏蔽返回和搜索按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending message keeps a screen that is destroyed within the 500 ms from
		// still starting the next activity.
		mHandler.removeMessages(MSG_GOTO_GAME);
		setContentView(R.layout.null_layout);
		super.onDestroy();
	}
}
