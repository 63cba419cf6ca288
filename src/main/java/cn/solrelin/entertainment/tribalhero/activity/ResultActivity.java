/*
 * Shows the end-of-level result, pays the coin reward, levels up the hero and then animates the
 * experience bar. onCreate reads four values from the Intent: the pass flag, the earned exp, the
 * hp flag and the level. initView fills the labels and, before any animation runs, saves the new
 * coins, hero level, leftover exp and achievements. The MSG_ANIM message posted from onCreate then
 * runs initAnim, which starts the pass or fail animations and posts the first HAND_PROGRESS_BAR
 * tick. Each tick replays part of the same exp gain on screen and reposts itself every 10 ms. The
 * two buttons leave the next step in Const.GAME_STATE and finish the activity.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.entity.HeroInfoEntity;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.Const;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

public class ResultActivity extends Activity {
	
	private ImageView iv_failed;
	private RelativeLayout rl_success;
	private ImageView iv_success_0;
	private ImageView iv_success_1;
	private ImageView iv_end_bg;
	private ImageView iv_star_0;
	private ImageView iv_star_1;
	private ProgressBar progressbar_expBar;
	private TextView tv_hero_l_b;
	private TextView tv_hero_l;
	private TextView iv_exp_num;
	private TextView iv_hp_num;
	private TextView iv_lev_num;
	private TextView iv_total_num;
	private TextView iv_exp_num_b;
	private TextView iv_hp_num_b;
	private TextView iv_lev_num_b;
	private TextView iv_total_num_b;
	private TextView iv_exp_b;
	private TextView iv_hp_b;
	private TextView iv_lev_b;
	private TextView iv_total_b;
	private Button btn_left;
	private Button btn_right;
	private TextView tv_progerss_num;
	private TextView tv_progerss_num_bian;
	private ImageView iv_uplv;
	private ImageView iv_uplvanim;
	/**
	 * Message codes for mHandler: one tick of the exp bar, and the start of the entry animations.
	 */
	private final int HAND_PROGRESS_BAR = 1000;
	private final int MSG_ANIM = 1001;
	private AppGame app;
	private boolean bPass;
	private int iEarnedExp;
	private int iStayHp;
	/**
	 * Level from the Intent; each level adds 2 coins to the reward.
	 */
	private int iLevel;
	/**
	 * Hero level as saved, counted from 0; every label shows it plus 1.
	 */
	private int iHeroLV;
	/**
	 * Exp held within the current hero level; the bar ticks raise it and carry it over on
	 * level-up.
	 */
	private int iOrigExp;
	/**
	 * Exp needed to leave the hero's current level, read from HeroInfoEntity.iUpEXP after
	 * setHeroInfo.
	 */
	private int iHero_TotalExp;
	private int iExpPerTick;//exp added per progress bar tick
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=(AppGame)getApplication();
        Intent intent=getIntent();
        bPass=intent.getBooleanExtra("bPass", false);
        iEarnedExp=intent.getIntExtra("earnedexp", 0);
        iStayHp=intent.getIntExtra("istayhp",0);
        iLevel=intent.getIntExtra("level",0);
        // The step splits the gain into about 100 ticks: 250 earned gives 2 per tick, while
        // anything under 100 moves 1 per tick, so 40 earned takes 40 ticks of 10 ms.
        if(iEarnedExp>=100){
        	iExpPerTick=iEarnedExp/100;
        }else{
        	iExpPerTick=1;
        }
        setContentView(R.layout.end_dialog);
        initView();
        // Posted rather than called, so initAnim runs on the main loop after onCreate has returned
        // and the layout and labels are set.
        mHandler.sendEmptyMessage(MSG_ANIM);
    }	
	
	private void initView(){
		iv_failed = (ImageView) findViewById(R.id.iv_failed);
		rl_success = (RelativeLayout) findViewById(R.id.rl_success);
		iv_success_0 = (ImageView) findViewById(R.id.iv_success_0);
		iv_success_1 = (ImageView) findViewById(R.id.iv_success_1);
		iv_star_0 = (ImageView) findViewById(R.id.iv_star_0);
		iv_star_1 = (ImageView) findViewById(R.id.iv_star_1);
		progressbar_expBar = (ProgressBar) findViewById(R.id.progressbar_exp);
		tv_hero_l_b = (TextView) findViewById(R.id.tv_hero_l_b);
		tv_hero_l = (TextView) findViewById(R.id.tv_hero_l);
		iv_exp_num = (TextView) findViewById(R.id.iv_exp_num);
		iv_hp_num = (TextView) findViewById(R.id.iv_hp_num);
		iv_lev_num = (TextView) findViewById(R.id.iv_lev_num);
		iv_total_num = (TextView) findViewById(R.id.iv_total_num);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		tv_progerss_num = (TextView) findViewById(R.id.tv_progerss_num) ;
		tv_progerss_num_bian=(TextView)findViewById(R.id.tv_progerss_num_bian);
		iv_uplv = (ImageView) findViewById(R.id.iv_uplv);
		iv_uplvanim = (ImageView) findViewById(R.id.iv_uplvanim);
		iv_end_bg = (ImageView) findViewById(R.id.iv_end_bg);
		iv_exp_num_b = (TextView) findViewById(R.id.iv_exp_num_bian);
		iv_hp_num_b = (TextView) findViewById(R.id.iv_hp_num_bian);
		iv_lev_num_b = (TextView) findViewById(R.id.iv_lev_num_bian);
		iv_total_num_b = (TextView) findViewById(R.id.iv_total_num_bian);
		iv_exp_b=(TextView)findViewById(R.id.iv_exp_bian);
		iv_hp_b=(TextView)findViewById(R.id.iv_hp_bian);
		iv_lev_b=(TextView)findViewById(R.id.iv_lev_bian);
		iv_total_b=(TextView)findViewById(R.id.iv_total_bian);
		Tools.miaobian(iv_exp_num_b, 3.0f);
		Tools.miaobian(iv_hp_num_b, 3.0f);
		Tools.miaobian(iv_lev_num_b, 3.0f);
		Tools.miaobian(iv_total_num_b, 3.0f);
		Tools.miaobian(iv_exp_b,3.0f);
		Tools.miaobian(iv_hp_b,3.0f);
		Tools.miaobian(iv_lev_b,3.0f);
		Tools.miaobian(iv_total_b,3.0f);
		Tools.miaobian(tv_hero_l_b, 3.0f);
		Tools.miaobian(tv_progerss_num_bian, 3.0f);
		// init data
		if (bPass) {//success
			btn_right.setBackgroundResource(R.drawable.btn_next);
			iv_failed.setVisibility(View.INVISIBLE);
			rl_success.setVisibility(View.VISIBLE);
			iv_end_bg.setBackgroundResource(R.drawable.success_bg);
		}else{//failed
			btn_right.setBackgroundResource(R.drawable.btn_replay);
			// A failed run keeps half the exp by integer division, so 7 becomes 3; the shown
			// number, the save and the bar ticks all use the halved value.
			iEarnedExp=iEarnedExp/2;
			iv_end_bg.setBackgroundResource(R.drawable.failed_bg);
		}
		btn_left.setOnClickListener(onClick);
		btn_right.setOnClickListener(onClick);
		
		//get saved hero level and exp
		iHeroLV=Integer.valueOf(app.getStringPrefSec("hero_lv", "0"));
		iOrigExp=Integer.valueOf(app.getStringPrefSec("hero_cur_exp", "0"));
		
		HeroInfoEntity heroInfoEntity=new HeroInfoEntity();
		heroInfoEntity.setHeroInfo(iHeroLV);
		iHero_TotalExp=heroInfoEntity.iUpEXP;
		tv_hero_l_b.setText(""+(iHeroLV+1));
		tv_hero_l.setText(""+(iHeroLV+1));
		iv_exp_num.setText("+"+iEarnedExp);
		iv_exp_num_b.setText("+"+iEarnedExp);
		
		// The bar's max is the current level's threshold, and the secondary progress, not the
		// primary, carries the exp fill.
		progressbar_expBar.setMax(iHero_TotalExp);
		progressbar_expBar.setSecondaryProgress(iOrigExp);
		
		// Coins are 8 if iStayHp is 1, plus 2 per level; with iStayHp 1 and level 5, the labels
		// read +8, +10 and +18.
		int iRewardMoney=0;
		//stay
		if(iStayHp==1){
			iRewardMoney+=8;
		}
		iv_hp_num.setText("+"+iRewardMoney);
		iv_hp_num_b.setText("+"+iRewardMoney);
		//level
		iRewardMoney+=iLevel*2;
		iv_lev_num.setText("+"+iLevel*2);
		iv_lev_num_b.setText("+"+iLevel*2);
		//total
		iv_total_num.setText("+"+iRewardMoney);
		iv_total_num_b.setText("+"+iRewardMoney);
		// The reward is added to the stored coins here, once for each creation of this activity.
		app.saveCoin(app.getCoin()+iRewardMoney);
		//hero level up
		int iNowLv=iHeroLV;
		int tempExp=iOrigExp+iEarnedExp;
		int tempTotalExp=iHero_TotalExp;
		while (tempExp>=tempTotalExp) {
			tempExp-=tempTotalExp;
			iNowLv++;
			// Levels are capped at index 29, shown as 30; at the cap the loop keeps subtracting
			// that level's threshold until the leftover is below it.
			if(iNowLv>=30){
				iNowLv=29;
			}
			heroInfoEntity.setHeroInfo(iNowLv);
			tempTotalExp=heroInfoEntity.iUpEXP;
		}
		//save hero's lv
		app.setStringPrefSec("hero_lv", String.valueOf(iNowLv));
		app.setStringPrefSec("hero_cur_exp",String.valueOf(tempExp));
		//achieve
		if(iNowLv+1>=2){
			app.saveAchieve(23, 1);
		}
		if(iNowLv+1>=3){
			app.saveAchieve(24, 1);
			app.saveAchieve(18, 1);
		}
		if(iNowLv+1>=7){
			app.saveAchieve(19, 1);
		}
		if(iNowLv+1>=10){
			app.saveAchieve(20, 1);
		}
	}
	
	
	/**
	 * Starts the entry animation for the outcome, then posts the first bar tick so the bar fills
	 * while the images move.
	 */
	private void initAnim(){
		if (bPass) {//success
			//start anim
			TranslateAnimation ta0 = new TranslateAnimation( 
		               Animation.RELATIVE_TO_SELF, -3.0f, 
		               Animation.RELATIVE_TO_SELF, 0.0f, 
		               Animation.RELATIVE_TO_SELF, 0.0f, 
		               Animation.RELATIVE_TO_SELF, 0.0f); 
		         ta0.setDuration(1000); 
		         ta0.setFillAfter(true); 
		         ta0.setFillEnabled(true); 
		         Interpolator at0 = AnimationUtils.loadInterpolator(this,   
		             android.R.anim.bounce_interpolator);  
		         ta0.setInterpolator(at0); 
			iv_success_0.startAnimation(ta0);
			
			TranslateAnimation ta1 = new TranslateAnimation( 
		               Animation.RELATIVE_TO_SELF, 3.0f, 
		               Animation.RELATIVE_TO_SELF, 0.0f, 
		               Animation.RELATIVE_TO_SELF, 0.0f, 
		               Animation.RELATIVE_TO_SELF, 0.0f); 
		         ta1.setDuration(1000); 
		         ta1.setFillAfter(true); 
		         ta1.setFillEnabled(true); 
		         Interpolator at1 = AnimationUtils.loadInterpolator(this,   
		             android.R.anim.bounce_interpolator);  
		         ta1.setInterpolator(at1); 
			iv_success_1.startAnimation(ta1);
			
			// The stars spin round their own centres without end, at one turn per 1000 ms and one
			// turn per 800 ms.
			RotateAnimation raAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,.5f );
			raAnimation.setDuration(1000);raAnimation.setRepeatCount(-1);raAnimation.setInterpolator(new LinearInterpolator());
			iv_star_0.startAnimation(raAnimation);
			
			RotateAnimation raAnimation1 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,.5f );
			raAnimation1.setDuration(800);raAnimation1.setInterpolator(new LinearInterpolator());raAnimation1.setRepeatCount(-1);
			iv_star_1.startAnimation(raAnimation1);
		}else{//failed
			// The fail image drops in from two of its own heights above and bounces into place.
			TranslateAnimation ta0 = new TranslateAnimation( 
		               Animation.RELATIVE_TO_SELF, 0.0f, 
		               Animation.RELATIVE_TO_SELF, 0.0f, 
		               Animation.RELATIVE_TO_SELF, -2.0f, 
		               Animation.RELATIVE_TO_SELF, 0.0f); 
		         ta0.setDuration(1000); 
		         ta0.setInterpolator(new BounceInterpolator());
		         ta0.setAnimationListener(new Animation.AnimationListener() {
			            public void onAnimationStart(Animation animation) {
			            }
			            public void onAnimationRepeat(Animation animation) {
			            }
			            // Clearing the animation at its end leaves the view at its layout
			            // position, since no fill-after is set.
			            public void onAnimationEnd(Animation animation) {
			            	iv_failed.clearAnimation();
			            }
			        });
			iv_failed.startAnimation(ta0);
			// Raised so the fail image is drawn over any sibling views that overlap it.
			iv_failed.bringToFront();
		}
		mHandler.sendEmptyMessage(HAND_PROGRESS_BAR);
	}
	
	/**
	 * Runs on the main thread. Both message codes arrive here, and the tick case reposts itself
	 * until the earned exp is used up.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HAND_PROGRESS_BAR:
				 // Each tick moves up to iExpPerTick, and the last tick moves only what is
				 // left. With 3 left and a step of 2, the ticks add 2, then 2 + (-1) = 1.
				 iEarnedExp=iEarnedExp-iExpPerTick;
				if(iEarnedExp<0){
					iOrigExp=iOrigExp+iExpPerTick+iEarnedExp;
				}else{
					iOrigExp=iOrigExp+iExpPerTick;
				}
				// The exp above the threshold carries over to the new level, as initView saves
				// it. The stored values come from initView, not from here.
				if(iOrigExp>=iHero_TotalExp){
					iOrigExp-=iHero_TotalExp;
					// Each tick handles at most one level-up; if the leftover still reaches the
					// new threshold, the next tick subtracts again.
					iHeroLV++;
					if(iHeroLV>=30){
						iHeroLV=29;
					}
					HeroInfoEntity heroInfoEntity=new HeroInfoEntity();
					heroInfoEntity.setHeroInfo(iHeroLV);
					iHero_TotalExp=heroInfoEntity.iUpEXP;
					tv_hero_l_b.setText(""+(iHeroLV+1));
					tv_hero_l.setText(""+(iHeroLV+1));
					progressbar_expBar.setMax(iHero_TotalExp);
					//start anim uplv
					iv_uplv.setVisibility(View.VISIBLE);
					iv_uplvanim.setVisibility(View.VISIBLE);
					TranslateAnimation ta = new TranslateAnimation( 
				               Animation.RELATIVE_TO_SELF, 0.0f, 
				               Animation.RELATIVE_TO_SELF, 0.0f, 
				               Animation.RELATIVE_TO_SELF, 0.0f, 
				               Animation.RELATIVE_TO_SELF, -15.0f); 
				         ta.setDuration(1500); 
				         AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f);
				         aa.setDuration(1500);
				         AnimationSet as = new AnimationSet(false);
				         as.addAnimation(ta);
				         as.addAnimation(aa);
				         as.setDuration(1500);
				         as.setFillAfter(true);
				         as.setFillEnabled(true);
				         iv_uplv.startAnimation(as);
				         iv_uplvanim.setBackgroundResource(R.drawable.animation_uplv);
				         // The cast holds only if animation_uplv is an animation list; any other
				         // drawable throws a ClassCastException here.
				         AnimationDrawable ad=(AnimationDrawable) iv_uplvanim.getBackground(); 
				         ad.start();
				}
				tv_progerss_num.setText(iOrigExp+"/"+iHero_TotalExp);
				tv_progerss_num_bian.setText(iOrigExp+"/"+iHero_TotalExp);
				progressbar_expBar.setSecondaryProgress(iOrigExp);
				
				// Reposting stops once the remaining gain reaches 0 or below, which leaves the bar
				// at the end of the replayed gain.
				if(iEarnedExp>0){
					mHandler.sendEmptyMessageDelayed(HAND_PROGRESS_BAR, 10);
				}
				
				break;
				
			case MSG_ANIM:
				initAnim();
				break;
			default:
				break;
			}
		}
	};
	
	

	
	private View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				// The next step is left in Const.GAME_STATE before finishing: back to the scenes
				// for the left button, the next level after a pass, a replay after a fail.
				Const.GAME_STATE=Const.STATE_BTNCLICK_BACKTOSENCE;
				finish();
				break;
			case R.id.btn_right:
				if(bPass){
					Const.GAME_STATE=Const.STATE_BTNCLICK_NEXTLEVEL;
				}else{
					Const.GAME_STATE=Const.STATE_BTNCLICK_REPLAY;
				}
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and search are consumed, so the result screen closes only through its two buttons.
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Puts the right button into its selected state each time the screen resumes.
		btn_right.setSelected(true);
	}
	@Override
	protected void onDestroy() {
		// Drops pending ticks so that none of them runs against the views set to null below.
		mHandler.removeMessages(HAND_PROGRESS_BAR);
		
		app = null;
		
		iv_failed = null;
		rl_success =null;
		iv_success_0 =null;
		iv_success_1 =null;
		iv_end_bg =null;
		iv_star_0 =null;
		iv_star_1 =null;
		progressbar_expBar =null;
		tv_hero_l_b =null;
		tv_hero_l =null;
		iv_exp_num =null;
		iv_hp_num =null;
		iv_lev_num =null;
		iv_total_num =null;
		iv_exp_num_b =null;
		iv_hp_num_b =null;
		iv_lev_num_b =null;
		iv_total_num_b =null;
		iv_exp_b=null;
		iv_hp_b=null;
		iv_lev_b=null;
		iv_total_b=null;
		btn_left = null;
		btn_right  =null;
		tv_progerss_num = null;
		tv_progerss_num_bian=null;
		iv_uplv=null;
		iv_uplvanim=null;
		
		// Swaps in another layout before super.onDestroy, so the old view tree is no longer the
		// content view.
		setContentView(R.layout.null_layout);
		 
		super.onDestroy();
	}
	
	
}
