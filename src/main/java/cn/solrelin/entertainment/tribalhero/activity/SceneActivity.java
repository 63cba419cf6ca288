/*
 * Shows five scenes as buttons and opens LevelActivity for the one tapped, passing its index as
 * the "scene" extra. Scenes up to the first value of app.getCurSceneLV() get a tag and the touch
 * listener; later ones get another background and no listener. A press plays an animation. When
 * the animation ends, it either posts TAG_INTENT_TOLEVEL to mHandler or allows presses again,
 * depending on whether the finger was lifted inside the button. Background sound 6 plays on resume
 * and when focus returns, and it pauses on pause or when focus is lost.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import cn.solrelin.entertainment.tribalhero.MainActivity;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

public class SceneActivity extends Activity {
	
	private final int TAG_INTENT_TOLEVEL=2000;
	private Button[] btn_scene;
	private TextView[] tvSceneBian;
	private TextView tvSceneTop;
	private TextView tvSceneTopBian;
	/**
	 * Cleared by a release inside a button, so only one scene can be chosen; only an animation
	 * that ends with iGo at -1 sets it back.
	 */
	private boolean bClickable; 
	/**
	 * Index of the scene to open, or -1 when the release fell outside the button.
	 */
	private int iGo;
	/**
	 * Set after the first back press, so a second press cannot start MainActivity again.
	 */
	private boolean bMyFlag;
	private AppGame app;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);
        app=(AppGame)getApplication();
        initView();
        bClickable=true;
        iGo=-1;
        bMyFlag=false;
    }
	
	private void initView(){
		int[] iSceneLevel=app.getCurSceneLV();
		int[] iRid={R.drawable.btn_scene_0_1,R.drawable.btn_scene_1_1,R.drawable.btn_scene_2_1,R.drawable.btn_scene_3_1,R.drawable.btn_scene_4_1};
		int itvidbian[]={R.id.tv_scene_1_bian,R.id.tv_scene_2_bian,R.id.tv_scene_3_bian,R.id.tv_scene_4_bian,R.id.tv_scene_5_bian};
		//init btn
		Resources res = getResources();    
		btn_scene=new Button[5];
		tvSceneBian=new TextView[5];
		for (int i = 0; i < btn_scene.length; i++) {
			tvSceneBian[i]=(TextView) findViewById(itvidbian[i]);
			Tools.miaobian(tvSceneBian[i], 3.0f);
			// Button ids are looked up by name, btn_scene_1 to btn_scene_5 for i from 0 to 4.
			String sName=String.format("btn_scene_%01d", i+1);
			int iId=res.getIdentifier(sName, "id", getPackageName());
			btn_scene[i]=(Button) findViewById(iId);
			// With a first value of 2, buttons 0, 1 and 2 respond, while 3 and 4 keep the other
			// background.
			if(i<=iSceneLevel[0]){
				btn_scene[i].setTag(i);
				btn_scene[i].setOnTouchListener(ontouch);
				btn_scene[i].setVisibility(View.VISIBLE);
			}else{
				btn_scene[i].setBackgroundResource(iRid[i]);
			}
		}
		tvSceneTopBian=(TextView) findViewById(R.id.tv_scene_top_bian);
		tvSceneTop=(TextView)findViewById(R.id.tv_scene_top);
		Tools.miaobian(tvSceneTopBian, 3.0f);
		
		 //vertical gradient fill for the title text
		Shader shader ;
		// The gradient runs from y 0 to y 20 in pixels, and CLAMP keeps the second colour below
		// that.
		shader = new LinearGradient(0, 0, 0, 20,   
				getResources().getColor(R.color.hero_level_1),   
                getResources().getColor(R.color.hero_level_2), Shader.TileMode.CLAMP); 
       tvSceneTop.getPaint().setShader(shader); 
	}
	
	private View.OnTouchListener ontouch=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int iTag=(Integer)v.getTag();
			// A press records the scene at once; the release then confirms or clears it before the
			// animation ends.
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if(bClickable){
					iGo=iTag;
					Animation animation = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.alpha_scale);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
			            public void onAnimationRepeat(Animation animation) {}
			            // If iGo is still set, the scene opens through mHandler; otherwise presses
			            // are allowed again.
			            public void onAnimationEnd(Animation animation) {
			            	if(iGo!=-1){
								Message msg=mHandler.obtainMessage();
								msg.what=TAG_INTENT_TOLEVEL;
								msg.arg1=iGo;
								mHandler.sendMessage(msg);
							}else{
									bClickable=true;
							}
			            }
			        });
					btn_scene[iTag].startAnimation(animation);
				}
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				Rect r = new Rect();
				btn_scene[iTag].getGlobalVisibleRect(r);
				
				float fx=event.getX();
				float fy=event.getY();
				
				// Touch coordinates are local to the button, so only the size of the visible rect
				// is compared. Lifted outside, the pending press opens nothing.
				if (fx > 0 && fx < r.width() && fy<r.height()&&fy>0) {//within horizontal and vertical
					if(bClickable){//within btn range
						bClickable=false;
						iGo=iTag;
					}
				}else if(bClickable){
					iGo=-1;
				}
					
			}
			// Returning false lets the button go on with its own touch handling.
			return false;
		}
	};
	
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TAG_INTENT_TOLEVEL:
				Intent intent=new Intent(SceneActivity.this,LevelActivity.class);
				intent.putExtra("scene", msg.arg1);
				startActivity(intent);
				finish();
				break;
			// The music start that onWindowFocusChanged posts 100 ms after focus returns.
			case 1000:
				//play bg music
				SoundManager.getInstance().playBgSound(SceneActivity.this, 6);
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			mHandler.sendEmptyMessageDelayed(1000, 100);
		}else{
			SoundManager.getInstance().pauseBgSound(6);
		}
	}
	
	@Override
    protected void onResume() {
    	SoundManager.getInstance().playBgSound(SceneActivity.this, 6);
		super.onResume();
	}

	@Override
	protected void onPause() {
		SoundManager.getInstance().pauseBgSound(6);
		super.onPause();
	}
	
	@Override
    protected void onDestroy() {
		
		btn_scene=null;
		tvSceneBian=null;
		tvSceneTop=null;
		tvSceneTopBian=null;
		app=null;
		
		
		setContentView(R.layout.null_layout);
		
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity with the "backmian" extra set, in place of the default finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Log.v("qq", "scene");
			if(!bMyFlag){
				Intent intent =new Intent(SceneActivity.this,MainActivity.class);
				intent.putExtra("backmian", true);
				startActivity(intent);
				finish();
				bMyFlag=true;
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	
}
