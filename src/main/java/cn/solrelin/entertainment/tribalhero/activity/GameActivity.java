/*
 * Runs one level of play. onCreate reads the scene and level from the intent, and a background
 * thread decodes the bitmaps, reads the level's enemy waves and monster sprite sheets and prepares
 * skill data, then posts MSG_START. On the main thread MSG_START builds the GameViewCanvas, wires
 * the HUD, restores weapon counts and unpauses. After that mHandler is the hub: messages update
 * HP, coins and weapon counts, recharge the four skill rings and end the level. Pause lives in the
 * static Tools.bPaused and flow in Const.GAME_STATE, which onResume and onWindowFocusChanged read
 * to replay, advance or leave; onDestroy saves counters, drops queued messages and recycles
 * bitmaps.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.android.pay.common.EMPayManager;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.entity.SkillDiZhenInfoEntity;
import cn.solrelin.entertainment.tribalhero.entity.SkillDiciInfoEntity;
import cn.solrelin.entertainment.tribalhero.entity.SkillHuoyuInfoEntity;
import cn.solrelin.entertainment.tribalhero.entity.SkillLuoShiInfoEntity;
import cn.solrelin.entertainment.tribalhero.entity.SpritePosInfo;
import cn.solrelin.entertainment.tribalhero.role.Enemy;
import cn.solrelin.entertainment.tribalhero.role.Weapon;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.CircleProgress;
import cn.solrelin.entertainment.tribalhero.utils.Const;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;
import cn.solrelin.entertainment.tribalhero.view.GameViewCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every bitmap, sprite rectangle and tint paint for the level. Its public fields and the
 * draw helpers getBmp and drawMonster can be reached by any class holding this activity, such as
 * the GameViewCanvas built with it.
 */
public class GameActivity extends Activity {

	private AppGame app = null;// 全局变量

	/**
	 * Keys have the form hero_wea_style_state_index. Soft references let the VM clear a frame
	 * under memory pressure, and getBmp then decodes that frame again.
	 */
	public HashMap<String, SoftReference<Bitmap>> heroBmp;
	public Bitmap bmpBg;// 游戏背景图片对象
	/**
	 * Filled from weapon_0 to weapon_2 by decodeArrBmp, since the array length sets how many
	 * frames are read.
	 */
	public Bitmap[] bmpWeapon;// 武器Bitmap数组
	public Bitmap[] bmpYun;// 云对象
	/**
	 * Decoded from img_hp_1 and img_hp_2 because decodeArrBmp gets offset 1. drawMonster draws
	 * element 0 at full width and element 1 scaled by the enemy's remaining blood.
	 */
	public Bitmap[] arrBmpHP;// 敌人血条
	public Bitmap[] bmpArrowLight;// 武器爆发时的光环对象数组
	public Bitmap[] bmpArrowLight1;
	public Bitmap[] bmpArrowLight2;
	public Bitmap[] arrBmpSkillLast;
	public Bitmap[] bmpLuoshi;// 落石的技能数组
	public Bitmap[] bmpHuoyu;// 火狱技能
	public Bitmap[] bmpArrowanim2;// 箭雨人
	public Bitmap bmpBaoji;// 暴击
	public Bitmap bmpJitui;
	public Bitmap bmpRange;
	public Bitmap bmpUnRange;

	/**
	 * Fifteen slots indexed by enemy type minus one. dealJson fills only the types in this level's
	 * waves, so every other slot stays null.
	 */
	public Bitmap[] bmpEnemy;
	/**
	 * Maps keys of the form m_style_state_index to frame rectangles already scaled by fBmpDesity;
	 * dealJson fills it and drawMonster reads it.
	 */
	public HashMap<String, SpritePosInfo> monsterPosInfo;
	/**
	 * Width of the decoded baoji bitmap divided by 71, so for a 142 px wide bitmap it is 2.0 and a
	 * JSON x of 10 becomes 20. loadImg must set it before dealJson runs.
	 */
	private float fBmpDesity;
	private Matrix monsterMatrix;
	public Bitmap bmpBarrier;// 栅栏

	/**
	 * Built in initTools with hue-rotating colour filters; drawMonster picks one of them by attack
	 * type.
	 */
	public Paint paintFire;
	public Paint paintIce;

	/**
	 * Private codes sit in the 41xx range, apart from the public 34xx and 40xx codes that the game
	 * view side can post.
	 */
	private static final int MSG_PROGRESS_BAR = 4100;
	private static final int MSG_PAY_FAILED = 4101;
	private static final int MSG_RESURRECTION = 4102;
	private static final int MSG_START = 4103;

	private GameViewCanvas gameView = null;
	// 英雄数据或者数值刷新
	public static final int MSG_SET_ICONS = 3456;// 更新金钱/杀死人数Icon
	public static final int MSG_SET_HEROLV = 3457;// 更新英雄等级
	public static final int MSG_SET_HP = 3458;// 更新英雄血量
	public static final int MSG_SET_WEAPONCOUNT = 3459;

	// 游戏结束相关
	public static final int MSG_GAME_SUCCESS = 3460;

	// 技能相关
	public static final int MSG_SKILL_PRO_0 = 4000;
	public static final int MSG_SKILL_PRO_1 = 4001;
	public static final int MSG_SKILL_PRO_2 = 4002;
	public static final int MSG_SKILL_PRO_3 = 4003;

	private RelativeLayout rlPause;

	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper. All view
	 * changes go through it, including MSG_START sent by the loading thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ICONS:
				// The coin total is read again from app rather than taken from the message.
				iCoin = app.getCoin();
				tvMoney.setText(" " + iCoin + " ");
				tvMoneyBian.setText(" " + iCoin + " ");
				break;
			case MSG_SET_HP:
				// arg1 is the hero's current HP. Each HUD number is held in a pair of text views
				// that always get the same text.
				tvHeroHP.setText(" " + msg.arg1 + " ");
				tvHeroHPBian.setText(" " + msg.arg1 + " ");
				progressBar.setProgress(msg.arg1);
				// Zero or below ends the level as a loss, which opens the resurrection dialog
				// instead of going straight to the result screen.
				if (msg.arg1 <= 0) {
					showGameOver(false);
				}
				break;
			case MSG_SET_WEAPONCOUNT:
				// arg1 is a weapon index from 0 to 2. The count is read from Tools.iWeaponCounts
				// and saved at once, so the stored count follows each change.
				tvWeapen[msg.arg1].setText(Tools.iWeaponCounts[msg.arg1] + "");
				tvWeapenBian[msg.arg1].setText(Tools.iWeaponCounts[msg.arg1]
						+ "");
				app.saveWeaponCount(msg.arg1, Tools.iWeaponCounts[msg.arg1]);
				iWeaponUsed[msg.arg1] = iWeaponUsed[msg.arg1] + 1;
				// The test is equality, so the achievement (15 + index, which is 15 to 17) is
				// saved only on the tick where the usage total reaches exactly 100.
				if (iWeaponUsed[msg.arg1] == 100) {
					// 成就
					app.saveAchieve(msg.arg1 + 15, 1);
				}
				break;
			case MSG_GAME_SUCCESS:
				showGameOver(true);
				break;
			// 技能随着时间逐渐充能
			case MSG_SKILL_PRO_0:
				// Each tick lowers the progress by one and reposts itself after iColdTime ms,
				// which initSkillPro has already multiplied by 10. With a stored cold time of 5, a
				// tick is 50 ms and the 100 ticks back to ready take 5 s.
				if (!Tools.bPaused) {
					skillProgress[0] = skillProgress[0] - 1;
					// Elapsed time since the cast is (100 - progress) * iColdTime ms. The
					// remainder test holds on the tick that lands on a whole second, and the
					// second test stops after iDuration seconds. With iColdTime 50 and iDuration
					// 3, damage hits at 1000, 2000 and 3000 ms, after 20, 40 and 60 ticks.
					if ((100 - skillProgress[0]) * diZhenInfo.iColdTime
							% 1000 < diZhenInfo.iColdTime
							&& (100 - skillProgress[0]) * diZhenInfo.iColdTime <= diZhenInfo.iDuration * 1000) {
						for (Enemy enemy : gameView.arrEnemys) {
							if (enemy.iState != Enemy.STATE_ENEMY_DEAD) {
								// nextInt needs a positive bound, so iHighDem must be greater than
								// iLowDem. The damage falls in [iLowDem, iHighDem - 1]. Dead
								// enemies are skipped.
								enemy.beAttacked(Const.RANDOM.nextInt(diZhenInfo.iHighDem
										- diZhenInfo.iLowDem) + diZhenInfo.iLowDem,2);
							}
						}
					}

					// Stun ends on the tick whose elapsed time lies within one tick of iDuration
					// seconds; in the example above that is 3000 ms. The flag is cleared on every
					// enemy, dead or alive.
					if (Math.abs((100 - skillProgress[0])
							* diZhenInfo.iColdTime - diZhenInfo.iDuration
							* 1000) < diZhenInfo.iColdTime) {
						for (Enemy enemy : gameView.arrEnemys) {
							enemy.bStunned = false;
						}
					}

					// Reaching zero empties the ring, sets progress back to 100 and enables the
					// button; the break leaves without reposting, which ends this chain.
					if (skillProgress[0] <= 0) {
						circleProBar[0].setMainProgress(0);
						skillProgress[0] = 100;
						bSkillCanClick[0] = true;
						break;
					} else {
						circleProBar[0].setMainProgress(skillProgress[0]);
					}
				} else {
					// While paused the progress stays put but the chain keeps reposting at the
					// same interval; it ends only if progress is already 100.
					if (skillProgress[0] == 100) {
						bSkillCanClick[0] = true;
						break;
					}
				}
				mHandler.sendEmptyMessageDelayed(MSG_SKILL_PRO_0,
						diZhenInfo.iColdTime);
				break;

			// The other three skills recharge the same way with their own cold times, but do
			// nothing on each tick.
			case MSG_SKILL_PRO_1:
				if (!Tools.bPaused) {
					skillProgress[1] = skillProgress[1] - 1;

					if (skillProgress[1] <= 0) {

						circleProBar[1].setMainProgress(0);
						skillProgress[1] = 100;
						bSkillCanClick[1] = true;
						break;
					} else {
						circleProBar[1].setMainProgress(skillProgress[1]);
					}
				} else {
					if (skillProgress[1] == 100) {
						bSkillCanClick[1] = true;
						break;
					}
				}
				mHandler.sendEmptyMessageDelayed(MSG_SKILL_PRO_1,
						huoyuInfo.iColdTime);
				break;

			case MSG_SKILL_PRO_2:
				if (!Tools.bPaused) {
					skillProgress[2] = skillProgress[2] - 1;

					if (skillProgress[2] <= 0) {
						circleProBar[2].setMainProgress(0);
						skillProgress[2] = 100;
						bSkillCanClick[2] = true;
						break;
					} else {
						circleProBar[2].setMainProgress(skillProgress[2]);
					}
				} else {
					if (skillProgress[2] == 100) {
						bSkillCanClick[2] = true;
						break;
					}
				}
				mHandler.sendEmptyMessageDelayed(MSG_SKILL_PRO_2,
						luoShiInfo.iColdTime);
				break;
			case MSG_SKILL_PRO_3:
				if (!Tools.bPaused) {
					skillProgress[3] = skillProgress[3] - 1;
					if (skillProgress[3] <= 0) {
						circleProBar[3].setMainProgress(0);
						skillProgress[3] = 100;
						bSkillCanClick[3] = true;
						break;
					} else {
						circleProBar[3].setMainProgress(skillProgress[3]);
					}
				} else {
					if (skillProgress[3] == 100) {
						bSkillCanClick[3] = true;
						break;
					}
				}
				mHandler.sendEmptyMessageDelayed(MSG_SKILL_PRO_3,
						diciInfo.iColdTime);
				break;
			// Resurrection countdown of 500 steps posted every 10 ms, so about five seconds. The
			// value is checked before it is lowered, so noResurrection runs on the tick after the
			// bar reaches 0.
			case MSG_PROGRESS_BAR:
				if (dialog != null && dialog.isShowing() && bShowDialog
						&& !bProgress) {
					int temp = progressSurrBar.getProgress() - 1;
					if (progressSurrBar.getProgress() <= 0) {
						noResurrection();
					} else {
						progressSurrBar.setProgress(temp);
						progressSurrBar.setSecondaryProgress(temp);
						mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_BAR, 10);
					}
				} else {
					bProgress = false;
				}

				break;
			// A failed or refused payment counts as declining resurrection and opens the losing
			// result.
			case MSG_PAY_FAILED:
				noResurrection();
				break;
			// Posted only on a successful pay state. It refills HP to heroInfo.iHP and unpauses.
			// It also kills every enemy not yet dead with Integer.MAX_VALUE damage.
			case MSG_RESURRECTION:
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					dialog = null;
				}
				// heroInfo.iHP is the same value initView used as the bar's maximum, so the bar
				// fills completely.
				int iCurrblood = gameView.heroSprite.heroInfo.iHP;
				tvHeroHP.setText(" " + iCurrblood + " ");
				tvHeroHPBian.setText(" " + iCurrblood + " ");
				progressBar.setProgress(iCurrblood);
				gameView.heroSprite.iCurrblood = iCurrblood;
				Tools.bPaused = false;
				SoundManager.getInstance().playBgSound(GameActivity.this,
						iCurScene + 1);
				btnPause.setBackgroundResource(R.drawable.btn_pause_s);

				for (Enemy enemy : gameView.arrEnemys) {
					if (enemy.iState != Enemy.STATE_ENEMY_DEAD) {
						enemy.beAttacked(Integer.MAX_VALUE,2);
					}
				}

				break;
			// Runs once the loader thread is done. gameView must exist before initView, which
			// reads gameView.heroSprite, and initTools needs both the HUD views from initView and
			// circleProBar from initSkillPro.
			case MSG_START:
				gameView = new GameViewCanvas(GameActivity.this);
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_main);
				rl.addView(gameView);
				initView();
				initTools();
				// The counts are loaded after initView so tvWeapen and tvWeapenBian already exist.
				Tools.iWeaponCounts = app.getAllWeaponCount();
				for (int i = 0; i < tvWeapen.length; i++) {
					tvWeapen[i].setText(Tools.iWeaponCounts[i] + "");
					tvWeapenBian[i].setText(Tools.iWeaponCounts[i] + "");
				}
				// GAME_STATE must be RUN before changeGametToPause(false), because that method
				// leaves the pause panel alone in the STOP and HELP states.
				Const.GAME_STATE = Const.STATE_GAME_RUN;
				changeGametToPause(false);

				// drawMonster uses this matrix, so no monster can be drawn before MSG_START.
				monsterMatrix = new Matrix();
				// On the first level of the first scene the help screen opens over the game.
				// STATE_GAME_HELP keeps the pause panel untouched, and onWindowFocusChanged
				// unpauses when focus comes back.
				if (iCurLevel == 0 && iCurScene == 0) {
					Const.GAME_STATE = Const.STATE_GAME_HELP;
					Intent intent = new Intent(GameActivity.this,
							HelpActivity.class);
					startActivity(intent);
					changeGametToPause(true);
				}
				// rl_start covers the screen until loading ends; onKeyDown ignores back while it
				// is visible.
				findViewById(R.id.rl_start).setVisibility(View.GONE);
				break;
			// arg1 carries an achievement id, which is saved with the value 1.
			case 9999:
				app.saveAchieve(msg.arg1, 1);
				break;
			// Goes back to the default weapon in slot 0.
			case Weapon.MSG_RESET_TYPE:
				changeWeaponState(0);
				break;
			}
		}
	};
	private TextView tvHeroHP, tvHeroHPBian;// 英雄HP
	private TextView tvHeroLv, tvHeroLvBian;// 英雄的等级；
	private TextView tvMoney, tvMoneyBian;// 获得金币数Icon
	/**
	 * Three count labels for four weapon slots: slot 0 has no count, and slot i reads
	 * Tools.iWeaponCounts[i - 1].
	 */
	private TextView[] tvWeapen; // 3种武器数量
	private TextView[] tvWeapenBian;
	private ProgressBar progressBar, progressSurrBar;
	private TextView tvTopCenter, tvTopCenterBian;// 游戏的关卡描述

	private Button btnPause, btnResume, btnReplay, btnExit;// 暂停按钮、继续、重玩本关、退出游戏本场
	private Button btnMusic;
	private Button[] btnWeapon;
	private Dialog dialog;
	private MyClickListener mClick;

	private Resources res;// 资源文件对象
	private RelativeLayout rlWeapen[];
	private CircleProgress[] circleProBar;
	/**
	 * Each flag records whether its slot is raised and is flipped only when that slot's animation
	 * ends. doWeaponMove reads bWeapenChoose2 to decide whether the fan opens or closes.
	 */
	private boolean bWeapenChoose1, bWeapenChoose2, bWeapenChoose0;// 武器选择
	public boolean[] bSkillCanClick;// 技能能否按下
	/**
	 * Parallel lists filled by getMonsterInfo: the same index gives one wave entry's spawn time
	 * and enemy type.
	 */
	public LinkedList<Integer> arrEnemyType;// 敌人出场类型
	public LinkedList<Integer> arrEnemyTime;// 敌人出场时间
	/**
	 * nextLevel and the progress code treat levels as 0 to 9 per scene; loadImg handles scenes 0
	 * to 4.
	 */
	private int iCurLevel, iCurScene;// 当前是第几关，第几个场景
	/**
	 * bShowDialog is set once the resurrection dialog is shown. bProgress is set by the pay button
	 * to stop the countdown and cleared by that countdown's next tick.
	 */
	private boolean bShowDialog = false;
	private boolean bProgress = false;
	private int iCoin;// 金币
	/**
	 * Per-weapon usage totals loaded in initTools and saved in onDestroy.
	 */
	private int[] iWeaponUsed;
	public int[] iSkillUsed;
	public int iEarnedExp;

	public SkillDiZhenInfoEntity diZhenInfo;
	public SkillHuoyuInfoEntity huoyuInfo;
	public SkillLuoShiInfoEntity luoShiInfo;
	public SkillDiciInfoEntity diciInfo;

	/**
	 * 100 means ready or idle; during recharge the value counts down to 0.
	 */
	private int[] skillProgress;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppGame) getApplication();
		iCoin = app.getCoin();
		Intent i = getIntent();
		// Both default to 0, which is the first level of the first scene and triggers the help
		// screen in MSG_START.
		iCurLevel = i.getIntExtra("curlevel", 0);
		iCurScene = i.getIntExtra("curscene", 0);
		app.iCurLevel = iCurLevel;
		app.iCurScene = iCurScene;
		this.setContentView(R.layout.game_view);// 设置游戏主画面

		arrEnemyType = new LinkedList<Integer>();
		arrEnemyTime = new LinkedList<Integer>();

		// LOADING keeps onWindowFocusChanged from calling changeGametToPause before btnPause and
		// rlPause exist.
		Const.GAME_STATE = Const.STATE_GAME_LOADING;
		new Thread() {
			public void run() {
				// The order matters: loadImg sets res, fBmpDesity, monsterPosInfo and bmpEnemy
				// that dealJson needs, and getMonsterInfo fills arrEnemyType, which loadMonsterBMP
				// walks.
				loadImg();
				getMonsterInfo();
				loadMonsterBMP();
				initSkillPro();
				mHandler.sendEmptyMessage(MSG_START);
			}
		}.start();
	}

	/**
	 * Runs on the main thread from MSG_START and reads gameView, so it must come after the canvas
	 * is built.
	 */
	private void initView() {

		int[] iRidBian = { R.id.tv_weapen_1_bian, R.id.tv_weapen_2_bian,
				R.id.tv_weapen_3_bian };
		int[] iRid = { R.id.tv_weapen_1, R.id.tv_weapen_2, R.id.tv_weapen_3 };
		int[] iWeapneid = { R.id.rl_weapen_0, R.id.rl_weapen_1,
				R.id.rl_weapen_2, R.id.rl_weapen_3 };
		int[] iBtnWeapneid = { R.id.btn_w0, R.id.btn_w1, R.id.btn_w2,
				R.id.btn_w3 };

		tvHeroLvBian = (TextView) findViewById(R.id.tv_top_left_helolv_bian);
		tvHeroLv = (TextView) findViewById(R.id.tv_top_left_helolv);

		tvMoneyBian = (TextView) findViewById(R.id.tv_top_right_money_bian);
		tvMoney = (TextView) findViewById(R.id.tv_top_right_money);

		tvHeroHPBian = (TextView) findViewById(R.id.tv_top_left_hp_bian);
		tvHeroHP = (TextView) findViewById(R.id.tv_top_left_hp);

		// 游戏关卡
		tvTopCenter = (TextView) findViewById(R.id.tv_top_center);
		tvTopCenterBian = (TextView) findViewById(R.id.tv_top_center_bian);

		tvWeapen = new TextView[3];
		tvWeapenBian = new TextView[3];
		for (int i = 0; i < iRid.length; i++) {
			tvWeapenBian[i] = (TextView) findViewById(iRidBian[i]);
			tvWeapen[i] = (TextView) findViewById(iRid[i]);
		}
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/Impact.ttf");
		tvHeroHP.setTypeface(tf);
		tvHeroHPBian.setTypeface(tf);
		tvHeroLv.setTypeface(tf);
		tvHeroLvBian.setTypeface(tf);
		tvMoneyBian.setTypeface(tf);
		tvMoney.setTypeface(tf);
		tvTopCenter.setTypeface(tf);
		tvTopCenterBian.setTypeface(tf);

		// HUD outline widths scale with screen density; the weapon count outlines use a fixed 3.0.
		Tools.miaobian(tvHeroHPBian, 3 * Tools.DENSITY_LOCAL);
		Tools.miaobian(tvHeroLvBian, 3 * Tools.DENSITY_LOCAL);
		Tools.miaobian(tvMoneyBian, 3 * Tools.DENSITY_LOCAL);
		Tools.miaobian(tvTopCenterBian, 3 * Tools.DENSITY_LOCAL);
		for (int i = 0; i < iRid.length; i++) {
			Tools.miaobian(tvWeapenBian[i], 3.0f);
			tvWeapen[i].setTypeface(tf);
			tvWeapenBian[i].setTypeface(tf);
		}
		mClick = new MyClickListener();

		rlWeapen = new RelativeLayout[4];
		btnWeapon = new Button[4];

		for (int i = 0; i < iWeapneid.length; i++) {
			rlWeapen[i] = (RelativeLayout) findViewById(iWeapneid[i]);
			btnWeapon[i] = (Button) findViewById(iBtnWeapneid[i]);
			btnWeapon[i].setOnClickListener(mClick);
			// The tag holds the slot index as a string; doWeaponMove parses it back to pick the
			// weapon.
			btnWeapon[i].setTag(String.valueOf(i));
		}

		progressBar = (ProgressBar) findViewById(R.id.progressbar_hp);
		// The bar's maximum is the hero's full HP, so its progress ratio is the share of HP left,
		// which showGameOver tests against one half.
		int iCurrblood = gameView.heroSprite.heroInfo.iHP;
		progressBar.setMax(iCurrblood);
		progressBar.setProgress(iCurrblood);
		progressBar.setSecondaryProgress(iCurrblood);
		tvHeroHP.setText(" " + iCurrblood + " ");
		tvHeroHPBian.setText(" " + iCurrblood + " ");

		btnPause = (Button) findViewById(R.id.btn_pause);
		btnPause.setOnClickListener(mClick);
		// Vertical gradient over the first 20 px; CLAMP repeats the end colours beyond that.
		Shader shader = new LinearGradient(0, 0, 0, 20, getResources()
				.getColor(R.color.hero_level_1), getResources().getColor(
				R.color.hero_level_2), Shader.TileMode.CLAMP);
		tvTopCenter.getPaint().setShader(shader);

		// Shown one-based as scene-level, so scene 0, level 2 reads " 1-3 ".
		tvTopCenter.setText(" " + (iCurScene + 1) + "-" + (iCurLevel + 1) + " ");
		tvTopCenterBian
				.setText(" " + (iCurScene + 1) + "-" + (iCurLevel + 1) + " ");

		rlPause = (RelativeLayout) findViewById(R.id.rl_pause);
		btnResume = (Button) findViewById(R.id.btn_resume);
		btnReplay = (Button) findViewById(R.id.btn_replay);
		btnExit = (Button) findViewById(R.id.btn_exit);

		btnMusic = (Button) findViewById(R.id.btn_p_music);
		if (app.getMusicFlag()) {
			btnMusic.setBackgroundResource(R.drawable.btn_pause_musc_on);
		} else {
			btnMusic.setBackgroundResource(R.drawable.btn_pause_musc_off);
		}
		btnResume.setOnClickListener(mClick);
		btnReplay.setOnClickListener(mClick);
		btnExit.setOnClickListener(mClick);
		btnMusic.setOnClickListener(mClick);

		rlPause.setVisibility(View.GONE);

	}

	/**
	 * Called on the loader thread. The four rings and skill entities share slots 0 to 3, the same
	 * order as the array from app.getAllSkillLv.
	 */
	private void initSkillPro() {
		circleProBar = new CircleProgress[4];

		circleProBar[0] = (CircleProgress) findViewById(R.id.roundBar1);
		// 火狱的技能
		circleProBar[1] = (CircleProgress) findViewById(R.id.roundBar2);

		// 召唤落石
		circleProBar[2] = (CircleProgress) findViewById(R.id.roundBar3);
		// 地刺
		circleProBar[3] = (CircleProgress) findViewById(R.id.roundBar4);

		int[] arrSkillLV = app.getAllSkillLv();

		diZhenInfo = new SkillDiZhenInfoEntity();
		diZhenInfo.setSkillEntity(arrSkillLV[0]);
		// Each cold time is multiplied by 10 and then used as the tick delay in ms, so a full
		// recharge of 100 ticks takes 1000 times the stored value in ms.
		diZhenInfo.iColdTime = diZhenInfo.iColdTime * 10;

		huoyuInfo = new SkillHuoyuInfoEntity();
		huoyuInfo.setSkillInfoEntity(arrSkillLV[1]);
		huoyuInfo.iColdTime = huoyuInfo.iColdTime * 10;

		luoShiInfo = new SkillLuoShiInfoEntity();
		luoShiInfo.setSkillInfoEntity(arrSkillLV[2]);
		luoShiInfo.iColdTime = luoShiInfo.iColdTime * 10;

		diciInfo = new SkillDiciInfoEntity();
		diciInfo.setSkillInfoEntity(arrSkillLV[3]);
		diciInfo.iColdTime = diciInfo.iColdTime * 10;

		// Every skill starts idle at 100.
		skillProgress = new int[4];
		for (int i = 0; i < skillProgress.length; i++) {
			skillProgress[i] = 100;
		}
	}

	/**
	 * Runs after initView and initSkillPro, since it writes to HUD text views and ring
	 * backgrounds.
	 */
	private void initTools() {
		bWeapenChoose1 = false;
		bWeapenChoose2 = false;

		int iHeroLv = app.getHeroLv();
		// The stored hero level is zero-based and is shown one higher.
		tvHeroLv.setText((iHeroLv + 1) + " ");
		tvHeroLvBian.setText((iHeroLv + 1) + " ");

		iCoin = app.getCoin();
		tvMoney.setText(" " + iCoin + " ");
		tvMoneyBian.setText(" " + iCoin + " ");

		int[] iSkillLock = app.getAllSkillLock();
		bSkillCanClick = new boolean[4];
		int[] iRid = { R.drawable.skill1_1, R.drawable.skill2_1,
				R.drawable.skill3_1, R.drawable.skill4_1 };
		// A lock value of 0 leaves a skill locked except on the very first level, where all four
		// can be used; any other value unlocks it.
		for (int i = 0; i < bSkillCanClick.length; i++) {
			if (iSkillLock[i] == 0) {
				if (iCurScene == 0 && iCurLevel == 0) {
					bSkillCanClick[i] = true;
					circleProBar[i].setBackgroundResource(iRid[i]);
				} else {
					bSkillCanClick[i] = false;
					circleProBar[i].setBackgroundResource(R.drawable.skill_lock);// 需要通过Activity来设置背景；
				}
			} else {
				bSkillCanClick[i] = true;
				circleProBar[i].setBackgroundResource(iRid[i]);// 需要通过Activity来设置背景；
			}
		}
		// Experience earned is counted per level, and every level starts with weapon type 0.
		iEarnedExp = 0;
		Weapon.iType = 0;

		iWeaponUsed = app.getAllUsedWeaponCount();
		iSkillUsed = app.getAllUsedSkillCount();

		// setRotate turns hue around the red axis (0) by 115 degrees for the fire tint and around
		// the blue axis (2) by 140 degrees for the ice tint.
		paintFire = new Paint();
		ColorMatrix cm1 = new ColorMatrix();
		cm1.reset();
		cm1.setRotate(0, 115);
		paintFire.setColorFilter(new ColorMatrixColorFilter(cm1));

		paintIce = new Paint();
		ColorMatrix cm2 = new ColorMatrix();
		cm2.reset();
		cm2.setRotate(2, 140);
		paintIce.setColorFilter(new ColorMatrixColorFilter(cm2));

	}

	/**
	 * Runs on the loader thread and must set res first, since decodeArrBmp reads it.
	 */
	private void loadImg() {
		res = getResources();
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);

		if (iCurScene == 0) {
			bmpBg = readBgBitMap(this, R.drawable.sence_0_bg);
			bmpBarrier = BitmapFactory.decodeResource(getResources(),
					R.drawable.sence_bar_0);
		} else if (iCurScene == 1) {
			bmpBg = readBgBitMap(this, R.drawable.sence_1_bg);
			bmpBarrier = BitmapFactory.decodeResource(getResources(),
					R.drawable.sence_bar_1);
		} else if (iCurScene == 2) {
			bmpBg = readBgBitMap(this, R.drawable.sence_2_bg);
			bmpBarrier = BitmapFactory.decodeResource(getResources(),
					R.drawable.sence_bar_2);
		} else if (iCurScene == 3) {
			bmpBg = readBgBitMap(this, R.drawable.sence_3_bg);
			bmpBarrier = BitmapFactory.decodeResource(getResources(),
					R.drawable.sence_bar_3);
		} else if (iCurScene == 4) {
			bmpBg = readBgBitMap(this, R.drawable.sence_4_bg);
			bmpBarrier = BitmapFactory.decodeResource(getResources(),
					R.drawable.sence_bar_4);
		}

		bmpWeapon = new Bitmap[3];
		decodeArrBmp(bmpWeapon, "weapon_", 0);

		// 武器爆发光圈数组
		bmpArrowLight = new Bitmap[3];
		decodeArrBmp(bmpArrowLight, "light_0_", 0);
		bmpArrowLight1 = new Bitmap[3];
		decodeArrBmp(bmpArrowLight1, "light_1_", 0);
		bmpArrowLight2 = new Bitmap[3];
		decodeArrBmp(bmpArrowLight2, "light_2_", 0);

		bmpArrowanim2 = new Bitmap[5];
		decodeArrBmp(bmpArrowanim2, "light_anim_", 0);

		bmpYun = new Bitmap[4];
		decodeArrBmp(bmpYun, "yun_", 0);

		bmpLuoshi = new Bitmap[8];
		decodeArrBmp(bmpLuoshi, "skill_luoshi_", 0);

		bmpHuoyu = new Bitmap[7];
		decodeArrBmp(bmpHuoyu, "skill_huoyu_", 0);

		// Four styles in two states: state 0 has 8 frames and state 1 has 9, so 68 entries in all.
		heroBmp = new HashMap<String, SoftReference<Bitmap>>();
		decodeHeroBmp(0, 0, 8);
		decodeHeroBmp(1, 0, 8);
		decodeHeroBmp(2, 0, 8);
		decodeHeroBmp(3, 0, 8);
		decodeHeroBmp(0, 1, 9);
		decodeHeroBmp(1, 1, 9);
		decodeHeroBmp(2, 1, 9);
		decodeHeroBmp(3, 1, 9);

		arrBmpHP = new Bitmap[2];
		decodeArrBmp(arrBmpHP, "img_hp_", 1);

		arrBmpSkillLast = new Bitmap[3];
		decodeArrBmp(arrBmpSkillLast, "stab_", 0);

		bmpBaoji = BitmapFactory.decodeResource(getResources(), R.drawable.baoji);
		bmpJitui = BitmapFactory.decodeResource(getResources(), R.drawable.jitui);
		// Set from the decoded baoji width so sprite-sheet coordinates follow the density the
		// resources were decoded at.
		fBmpDesity = bmpBaoji.getWidth() / 71.0f;
		bmpRange = BitmapFactory.decodeResource(getResources(), R.drawable.bgmove_0);
		bmpUnRange = BitmapFactory.decodeResource(getResources(), R.drawable.bgmove_1);
		monsterPosInfo = new HashMap<String, SpritePosInfo>();
		bmpEnemy = new Bitmap[15];
	}


	/**
	 * Wave types start at 1 and slots at 0. Repeated types are skipped by the null check in
	 * dealJson.
	 */
	private void loadMonsterBMP() {
		for (int i = 0; i < arrEnemyType.size(); i++) {
			dealJson(arrEnemyType.get(i) - 1);
		}
	}

	/**
	 * Fills the given array in place; its length sets the frame count and offset shifts the number
	 * in the name. %01d never pads, so index 12 gives prefix12. ARGB_4444 uses half the memory of
	 * ARGB_8888.
	 */
	private void decodeArrBmp(Bitmap[] arrBmp, String sPrefix, int offset) {
		int iCount = arrBmp.length;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		for (int i = 0; i < iCount; i++) {
			String sID = String.format("%s%01d", sPrefix, i + offset);
			int iRes = res.getIdentifier(sID, "drawable", getPackageName());
			arrBmp[i] = BitmapFactory.decodeResource(res, iRes, opt);
		}
	}

	/**
	 * Slot 2 listener. Each slot's listener turns the finished animation into a real layout change
	 * and flips that slot's raised flag.
	 */
	private Animation.AnimationListener amListener1 = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// The finished animation is removed before the margin changes, so the view is drawn
			// only at its new layout position.
			rlWeapen[2].clearAnimation();
			if (!bWeapenChoose1) {
				bWeapenChoose1 = true;
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlWeapen[2]
						.getLayoutParams();
				// A TranslateAnimation only moves the drawing, so when it ends the offset is made
				// real through bottomMargin: 110 dp when opening, 0 when closing.
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layoutParams2.bottomMargin = (int) (110 * Tools.DENSITY_LOCAL);
				rlWeapen[2].setLayoutParams(layoutParams2);
			} else {
				bWeapenChoose1 = false;
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlWeapen[2]
						.getLayoutParams();
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layoutParams2.bottomMargin = 0;
				rlWeapen[2].setLayoutParams(layoutParams2);
			}
		}

	};
	/**
	 * Slot 3 listener, raised by 165 dp.
	 */
	private Animation.AnimationListener amListener2 = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			rlWeapen[3].clearAnimation();
			if (!bWeapenChoose2) {
				bWeapenChoose2 = true;
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlWeapen[3]
						.getLayoutParams();
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layoutParams2.bottomMargin = (int) (165 * Tools.DENSITY_LOCAL);
				rlWeapen[3].setLayoutParams(layoutParams2);
			} else {
				bWeapenChoose2 = false;
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlWeapen[3]
						.getLayoutParams();
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layoutParams2.bottomMargin = 0;
				rlWeapen[3].setLayoutParams(layoutParams2);
			}
		}

	};

	/**
	 * Slot 1 listener, raised by 55 dp, so the three slots stack 55 dp apart above slot 0.
	 */
	private Animation.AnimationListener amListener0 = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			rlWeapen[1].clearAnimation();

			if (!bWeapenChoose0) {
				bWeapenChoose0 = true;
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlWeapen[1]
						.getLayoutParams();
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layoutParams2.bottomMargin = (int) (55 * Tools.DENSITY_LOCAL);
				rlWeapen[1].setLayoutParams(layoutParams2);
			} else {
				bWeapenChoose0 = false;
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlWeapen[1]
						.getLayoutParams();
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layoutParams2.bottomMargin = 0;
				rlWeapen[1].setLayoutParams(layoutParams2);
			}
		}

	};

	/**
	 * bWeapenChoose2 stands for the whole fan. When closed, any weapon click slides slots 1 to 3
	 * up over 300 ms. When open, the clicked slot comes to the front, is chosen, and all three
	 * slide back down.
	 */
	private void doWeaponMove(View v) {
		if (!bWeapenChoose2) {
			TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0,
					-(165 * Tools.DENSITY_LOCAL));
			ta1.setDuration(300);
			ta1.setInterpolator(new AccelerateDecelerateInterpolator());
			ta1.setAnimationListener(amListener2);
			rlWeapen[3].startAnimation(ta1);
			TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0,
					-(110 * Tools.DENSITY_LOCAL));
			ta2.setDuration(300);
			ta2.setInterpolator(new AccelerateDecelerateInterpolator());
			ta2.setAnimationListener(amListener1);
			rlWeapen[2].startAnimation(ta2);
			TranslateAnimation ta0 = new TranslateAnimation(0, 0, 0,
					-(55 * Tools.DENSITY_LOCAL));
			ta0.setDuration(300);
			ta0.setInterpolator(new AccelerateDecelerateInterpolator());
			ta0.setAnimationListener(amListener0);
			rlWeapen[1].startAnimation(ta0);

		} else {
			// Any weapon button, slot 0 included, chooses its weapon while the fan is open.
			int iTag = Integer.valueOf((String) v.getTag());
			rlWeapen[iTag].bringToFront();
			// changeWeaponState may fall back to slot 0 when the chosen weapon has no count left.
			changeWeaponState(iTag);

			TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0,
					165 * Tools.DENSITY_LOCAL);
			ta1.setDuration(300);
			ta1.setInterpolator(new AccelerateDecelerateInterpolator());
			ta1.setAnimationListener(amListener2);

			rlWeapen[3].startAnimation(ta1);

			TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0,
					110 * Tools.DENSITY_LOCAL);
			ta2.setDuration(300);
			ta2.setAnimationListener(amListener1);
			ta2.setInterpolator(new AccelerateDecelerateInterpolator());

			rlWeapen[2].startAnimation(ta2);

			TranslateAnimation ta0 = new TranslateAnimation(0, 0, 0,
					55 * Tools.DENSITY_LOCAL);
			ta0.setDuration(300);
			ta0.setAnimationListener(amListener0);
			ta0.setInterpolator(new AccelerateDecelerateInterpolator());

			rlWeapen[1].startAnimation(ta0);
		}
	}

	protected void onPause() {
		super.onPause();
		Log.v("qq", "GameViewActivity--------onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("qq", "GameViewActivity--------onRestart");
	}

	protected void onResume() {
		super.onResume();
		Log.v("qq", "GameViewActivity--------onResume");
		// The state ResultActivity left goes to scene selection, replays or advances. rl_start
		// covers the game while it leaves.
		if (Const.GAME_STATE == Const.STATE_BTNCLICK_BACKTOSENCE) {
			findViewById(R.id.rl_start).setVisibility(View.VISIBLE);
			Intent sceneIntent = new Intent(GameActivity.this,
					SceneActivity.class);
			startActivity(sceneIntent);
			finish();
		} else if (Const.GAME_STATE == Const.STATE_BTNCLICK_REPLAY) {
			findViewById(R.id.rl_start).setVisibility(View.VISIBLE);
			// Replay also hides the pause panel before the level restarts.
			findViewById(R.id.rl_pause).setVisibility(View.GONE);
			replay();
		} else if (Const.GAME_STATE == Const.STATE_BTNCLICK_NEXTLEVEL) {
			findViewById(R.id.rl_start).setVisibility(View.VISIBLE);
			nextLevel();
		}

	}

	// 儲存遊戲連續進度數據
	protected void onDestroy() {
		// Runs first because gameView is set to null further down.
		gameView.heroSprite.saveKillNum();

		for (int i = 0; i < iWeaponUsed.length; i++) {
			app.saveUsedWeaponCount(i, iWeaponUsed[i]);
		}

		// Queued messages of each listed code are removed so no recharge tick or countdown runs
		// after the fields below are nulled.
		this.mHandler.removeMessages(MSG_SET_ICONS);
		this.mHandler.removeMessages(MSG_SET_HEROLV);
		this.mHandler.removeMessages(MSG_SET_HP);
		this.mHandler.removeMessages(MSG_SET_WEAPONCOUNT);
		this.mHandler.removeMessages(MSG_GAME_SUCCESS);
		this.mHandler.removeMessages(MSG_SKILL_PRO_0);
		this.mHandler.removeMessages(MSG_SKILL_PRO_1);
		this.mHandler.removeMessages(MSG_SKILL_PRO_2);
		this.mHandler.removeMessages(MSG_SKILL_PRO_3);
		this.mHandler.removeMessages(MSG_PROGRESS_BAR);
		this.mHandler.removeMessages(MSG_PAY_FAILED);
		this.mHandler.removeMessages(MSG_RESURRECTION);
		this.mHandler.removeMessages(MSG_START);
		// Bitmaps are recycled before their arrays and lists are dropped.
		recycleAll();
		diZhenInfo = null;
		huoyuInfo = null;
		luoShiInfo = null;
		diciInfo = null;
		gameView = null;
		app = null;
		progressBar = null;
		tvHeroLv = null;
		tvHeroLvBian = null;
		tvMoney = null;
		tvMoneyBian = null;
		tvHeroHP = null;
		tvHeroHPBian = null;
		tvTopCenter = null;
		tvTopCenterBian = null;
		btnPause = null;
		rlPause = null;
		btnResume = null;
		btnReplay = null;
		btnExit = null;
		btnMusic = null;
		mClick = null;

		res = null;
		circleProBar = null;
		bSkillCanClick = null;
		arrEnemyTime = null;
		arrEnemyType = null;
		monsterMatrix = null;
		// The dialog is dismissed so its window does not outlive the activity.
		if (dialog != null) dialog.dismiss();
		dialog = null;
		progressSurrBar = null;
		// Swapping to an empty layout detaches the game views before super.onDestroy.
		this.setContentView(R.layout.null_layout);
		super.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		Log.v("qq", "Const.GAME_STATE++" + Const.GAME_STATE);
		// Music restarts on every focus gain. After the help screen, changeGametToPause(false)
		// runs while the state is still HELP, so the pause panel is left alone, and only then is
		// RUN set.
		if (hasFocus) {
			SoundManager.getInstance().playBgSound(GameActivity.this,
					iCurScene + 1);
			if (Const.GAME_STATE == Const.STATE_BTNCLICK_NEXTLEVEL
					|| Const.GAME_STATE == Const.STATE_BTNCLICK_REPLAY) {
				rlPause.setVisibility(View.GONE);
			} else if (Const.GAME_STATE == Const.STATE_GAME_HELP) {
				changeGametToPause(false);
				Const.GAME_STATE = Const.STATE_GAME_RUN;
			}
		} else {
			// Losing focus pauses the game unless GAME_STATE is a move to the next level or a
			// replay, which onResume carries out, or loading, while the pause button and panel
			// don't exist yet.
			if (Const.GAME_STATE == Const.STATE_BTNCLICK_NEXTLEVEL
					|| Const.GAME_STATE == Const.STATE_BTNCLICK_REPLAY) {
				SoundManager.getInstance().pauseBgSound(iCurScene + 1);
				rlPause.setVisibility(View.GONE);
			} else {
				if (Const.GAME_STATE != Const.STATE_GAME_LOADING)
					changeGametToPause(true);
				SoundManager.getInstance().pauseBgSound(iCurScene + 1);
			}

		}
	}

	/**
	 * One listener serves every button and tells them apart by view id; any id not matched below
	 * is a weapon slot and goes to doWeaponMove. Each click plays game sound 4.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SoundManager.getInstance().playGameSound(4);
			if (v.getId() == R.id.btn_pause) {
				// bPausePressed is set on each pause toggle, whether it comes from a button or the
				// back key.
				Tools.bPausePressed = true;
				Tools.bPaused = !Tools.bPaused;
				if (Tools.bPaused) {
					SoundManager.getInstance()
							.pauseBgSound(iCurScene + 1);
					v.setBackgroundResource(R.drawable.btn_resume_s);
					rlPause.setVisibility(View.VISIBLE);
				} else {
					SoundManager.getInstance().playBgSound(
							GameActivity.this, iCurScene + 1);
					v.setBackgroundResource(R.drawable.btn_pause_s);
					rlPause.setVisibility(View.GONE);
				}
			} else if (v.getId() == R.id.btn_resume) {
				Tools.bPausePressed = true;
				// Resume toggles rather than clears, so it unpauses only when bPaused was true.
				Tools.bPaused = !Tools.bPaused;
				SoundManager.getInstance().playBgSound(GameActivity.this,
						iCurScene + 1);
				btnPause.setBackgroundResource(R.drawable.btn_pause_s);
				rlPause.setVisibility(View.GONE);
			} else if (v.getId() == R.id.btn_replay) {

				Tools.bPausePressed = true;
				// Replay toggles pause and then leaves through replay(), which finishes this
				// activity.
				Tools.bPaused = !Tools.bPaused;
				SoundManager.getInstance().playBgSound(GameActivity.this,
						iCurScene + 1);
				btnPause.setBackgroundResource(R.drawable.btn_pause_s);
				rlPause.setVisibility(View.GONE);
				replay();
			} else if (v.getId() == R.id.btn_exit) {
				// 重制技能信息
				resetSkill();
				Intent intent = new Intent(GameActivity.this,
						TempActivity.class);
				// TempActivity gets the flag and the scene index as extras.
				intent.putExtra("levelactivity", true);
				intent.putExtra("scene", iCurScene);
				startActivity(intent);
				finish();
			}
			// 设置声音
			else if (v.getId() == R.id.btn_p_music) {
				// The music flag is saved through app, so the choice outlasts this level.
				if (app.getMusicFlag()) {
					btnMusic.setBackgroundResource(R.drawable.btn_pause_musc_off);
					app.setMusicFlag(false);
					SoundManager.getInstance().pauseBgSound(iCurScene + 1);
				} else {
					btnMusic.setBackgroundResource(R.drawable.btn_pause_musc_on);
					app.setMusicFlag(true);
					SoundManager.getInstance().playBgSound(GameActivity.this,
							iCurScene + 1);
				}
			} else if (v.getId() == R.id.btn_resurreciton) {
				// Setting bProgress stops the countdown at its next tick, so the dialog no longer
				// times out while payment is being handled.
				bProgress = true;
				// When app.doVerification returns false, no payment is started and the loss goes
				// ahead.
				if (!app.doVerification()) {
					Toast.makeText(GameActivity.this, "付费失败", Toast.LENGTH_SHORT)
							.show();
					mHandler.sendEmptyMessage(MSG_PAY_FAILED);
				} else {
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connectivityManager
							.getActiveNetworkInfo();
					// Without an available active network the payment is not attempted.
					if (networkInfo == null || !networkInfo.isAvailable()) {
						String sNetworkError = GameActivity.this.getResources()
								.getString(R.string.networkerror_help);
						Toast.makeText(GameActivity.this, sNetworkError,
								Toast.LENGTH_LONG).show();
						mHandler.sendEmptyMessage(MSG_PAY_FAILED);
					} else {
						// Entry 3 of each Const pay table prices resurrection. The callback only
						// posts messages, so the resulting view work runs on the main thread.
						EMPayManager.payAutoOperators(GameActivity.this,
								Const.BUY_ID[3],
								Const.BUY_MONEY[3],
								Const.PAY_CODE_W[3],
								Const.PAY_CODE[3],
								0, "", false,
								new OnPayFinishListener() {

									@Override
									public void onPayFinish(int payState) {
										// 1 和 4 视为支付成功
										if (payState == 1
												|| payState == 4) {
											mHandler.sendEmptyMessage(MSG_RESURRECTION);
											// After a successful payment the stored verification
											// value is set to "false".
											app.setStringPrefSec(
													"verification", "false");
										} else {
											mHandler.sendEmptyMessage(MSG_PAY_FAILED);
											System.out
													.println("i am PAY_STATE_FAILED");
										}
									}

								});
					}
				}
			} else {
				doWeaponMove(v);
			}
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("TAG", "I'm Android 4.0");
	}

	/**
	 * Slot 0 always succeeds. Slot i needs Tools.iWeaponCounts[i - 1] > 0, so asking for slot 2
	 * with count[1] at 0 brings slot 0 back to the front and sets type 0.
	 */
	private void changeWeaponState(int index) {
		if (index == 0) {
			rlWeapen[0].bringToFront();
			rlWeapen[0].invalidate();
			Weapon.iType = 0;
		} else {
			if (Tools.iWeaponCounts[index - 1] > 0) {

				Weapon.iType = index;
			} else {
				rlWeapen[0].bringToFront();
				rlWeapen[0].invalidate();
				Weapon.iType = 0;
			}
		}
	}

	private void showGameOver(boolean bSuccess) {// 显示结果
		// STOP keeps changeGametToPause from touching the pause panel, and bPaused halts play.
		// With bPaused set, a queued skill tick sees the progress of 100 that resetSkill leaves
		// and ends its chain.
		Const.GAME_STATE = Const.STATE_GAME_STOP;
		Tools.bPaused = true;
		btnPause.setBackgroundResource(R.drawable.btn_resume_s);
		Log.v("qq", "result->" + bSuccess);
		resetSkill();// 重制技能信息
		Intent intent = new Intent(GameActivity.this, ResultActivity.class);
		intent.putExtra("level", iCurLevel);
		// The extra is added only above half HP; 60 of 100 adds it, 50 of 100 does not.
		if ((float) progressBar.getProgress() / (float) progressBar.getMax() > 0.50f) {
			intent.putExtra("istayhp", 1);
		}
		if (bSuccess) {// 成功
			SoundManager.getInstance().playGameSound(9);
			int tempLevel = iCurLevel;
			int tempScene = iCurScene;
			int[] isl = app.getCurSceneLV();
			// 有新玩的关卡，提升关卡数，记录
			if (isl[0] == tempScene && isl[1] == tempLevel) {
				tempLevel++;
				// Passing level 9 moves to level 0 of the next scene and saves achievements 6 to
				// 10 for reaching scenes 1 to 5; reaching scene 6 is held at scene 5, level 9.
				if (tempLevel > 9) {
					tempScene++;
					// 获获成就条件——————————————
					if (tempScene == 1) {
						app.saveAchieve(6, 1);
					} else if (tempScene == 2) {
						app.saveAchieve(7, 1);
					} else if (tempScene == 3) {
						app.saveAchieve(8, 1);
					} else if (tempScene == 4) {
						app.saveAchieve(9, 1);
					} else if (tempScene == 5) {
						app.saveAchieve(10, 1);
					}
					if (tempScene == 6) {
						tempScene = 5;
						tempLevel = 9;
					} else {
						tempLevel = 0;
					}
				}
				app.saveCurSceneLV(tempScene, tempLevel);
			}
			intent.putExtra("bPass", true);
			intent.putExtra("earnedexp", iEarnedExp);
			startActivity(intent);
		} else {// 失败
			SoundManager.getInstance().playGameSound(10);
			// A loss does not end the level yet; the resurrection dialog decides.
			getResurrection();

		}
	}

	private void getResurrection() {
		dialog = new Dialog(GameActivity.this, R.style.dialog1);
		dialog.setContentView(R.layout.resurrection_dialog);
		// Back in the dialog counts as declining and is consumed so it does not reach the
		// activity.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					noResurrection();
					return true;
				}
				return false;
			}
		});

		progressSurrBar = (ProgressBar) dialog
				.findViewById(R.id.progressSurBar1);
		progressSurrBar.setMax(500);
		progressSurrBar.setProgress(500);
		progressSurrBar.setSecondaryProgress(500);
		// The first tick comes 10 ms later on the main thread, after show() below has run, so it
		// finds the dialog showing.
		mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_BAR, 10);

		TextView tvSellBian = (TextView) dialog
				.findViewById(R.id.tv_sell_bian_0);
		tvSellBian.getPaint().setStyle(Paint.Style.STROKE);
		tvSellBian.getPaint().setStrokeWidth(
				2 * Tools.DENSITY_LOCAL);
		Button btnRight = (Button) dialog.findViewById(R.id.btn_resurreciton);
		// The pay button shares mClick and is handled in its btn_resurreciton branch.
		btnRight.setOnClickListener(mClick);
		if (!dialog.isShowing()) {
			dialog.show();
			bShowDialog = true;
		}
	}

	/**
	 * Reached by the countdown running out, the back key in the dialog, or a failed payment; all
	 * three open the losing result.
	 */
	private void noResurrection() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
		Intent intent = new Intent(GameActivity.this, ResultActivity.class);
		intent.putExtra("bPass", false);
		intent.putExtra("earnedexp", iEarnedExp);
		startActivity(intent);
	}

	/**
	 * Each element is recycled and nulled in place, so calling it twice on the same array does no
	 * harm.
	 */
	private void recycle(Bitmap[] bmp) {
		if (bmp != null) {
			for (int i = 0; i < bmp.length; i++) {
				if (bmp[i] != null) {
					bmp[i].recycle();
					bmp[i] = null;
				}
			}
			bmp = null;
		}
	}

	/**
	 * 释放所有的资源
	 */
	private void recycleAll() {

		// recycleHashMap also nulls heroBmp and calls System.gc.
		recycleHashMap();
		recycle(arrBmpHP);

		recycle(bmpWeapon);
		recycle(bmpArrowLight);
		recycle(bmpArrowLight1);
		recycle(bmpArrowLight2);
		recycle(bmpArrowanim2);
		recycle(arrBmpSkillLast);
		recycle(bmpYun);
		recycle(bmpLuoshi);
		recycle(bmpHuoyu);

		bmpBaoji.recycle();
		bmpJitui.recycle();
		bmpRange.recycle();
		bmpUnRange.recycle();
		bmpBg.recycle();
		bmpBarrier.recycle();
		recycleMonster();

		// The lists are cleared and nulled here; onDestroy nulls the fields again afterwards.
		monsterPosInfo.clear();
		arrEnemyTime.clear();
		arrEnemyTime = null;
		arrEnemyType.clear();
		arrEnemyType = null;
	}

	/**
	 * Only decoded slots are recycled, since slots for types not in this level stay null.
	 */
	private void recycleMonster() {
		for (int i = 0; i < bmpEnemy.length; i++) {
			if (bmpEnemy[i] != null) {
				bmpEnemy[i].recycle();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back toggles pause like the pause button. It is consumed and does nothing while the
		// pause panel or the loading cover is visible, and it never closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (findViewById(R.id.rl_pause).getVisibility() == View.VISIBLE
					|| findViewById(R.id.rl_start).getVisibility() == View.VISIBLE) {
			} else {
				Tools.bPausePressed = true;
				Tools.bPaused = !Tools.bPaused;
				if (Tools.bPaused) {
					SoundManager.getInstance()
							.pauseBgSound(iCurScene + 1);
					btnPause.setBackgroundResource(R.drawable.btn_resume_s);
					rlPause.setVisibility(View.VISIBLE);
				} else {
					SoundManager.getInstance().playBgSound(
							GameActivity.this, iCurScene + 1);
					btnPause.setBackgroundResource(R.drawable.btn_pause_s);
					rlPause.setVisibility(View.GONE);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Progress goes back to idle and each ring is emptied.
	 */
	private void resetSkill() {// 重制所有的技能
		for (int i = 0; i < skillProgress.length; i++) {
			skillProgress[i] = 100;
			circleProBar[i].setMainProgress(0);
		}
	}

	/**
	 * The string resource monster_scene_level lists waves as time,type pairs split by semicolons,
	 * and each time is doubled. For example "5,3;8,1" gives times 10 and 16 and types 3 and 1.
	 */
	private void getMonsterInfo() {
		String sName = String.format("monster_%d_%d", iCurScene, iCurLevel);
		Log.v("qq", sName);
		int iId = getResources().getIdentifier(sName, "string", getPackageName());
		String[] sWavesTools = getResources().getString(iId).split(";");
		for (int i = 0; i < sWavesTools.length; i++) {
			String[] sAddEnemyTools = sWavesTools[i].split(",");
			arrEnemyTime.add(Integer.valueOf(sAddEnemyTools[0]) * 2);
			arrEnemyType.add(Integer.valueOf(sAddEnemyTools[1]));
		}

	}

	/**
	 * Restarts the same level through TempActivity and finishes this instance.
	 */
	private void replay() {
		Intent intent = new Intent(GameActivity.this, TempActivity.class);
		intent.putExtra("beforegameactivity", true);
		intent.putExtra("curlevel", iCurLevel);
		intent.putExtra("curscene", iCurScene);
		startActivity(intent);
		finish();
	}

	/**
	 * Past level 9 it saves achievement scene + 6 and returns to scene choice. Otherwise, reaching
	 * level index 2 of scene 0 while the activation value is "false" goes to level choice with
	 * activation set to 1, and any other level starts directly.
	 */
	private void nextLevel() {// 下一关
		iCurLevel++;
		if (iCurLevel > 9) {
			app.saveAchieve(iCurScene + 6, 1);
			iCurScene++;
			iCurLevel = 0;

			if (iCurScene == 5) {
				iCurScene = 4;
				iCurLevel = 9;
			}
			Intent intent = new Intent(GameActivity.this, TempActivity.class);
			intent.putExtra("sceneactivity", true);
			startActivity(intent);
			finish();
		} else {
			Intent intent;
			if (iCurScene == 0 && iCurLevel == 2
					&& app.getStringPrefSec("activation", "false").equals("false")) {
				intent = new Intent(GameActivity.this,
						TempActivity.class);
				intent.putExtra("levelactivity", true);
				intent.putExtra("scene", iCurScene);
				intent.putExtra("activation", 1);
			} else {
				intent = new Intent(GameActivity.this,
						TempActivity.class);
				intent.putExtra("beforegameactivity", true);
				intent.putExtra("curlevel", iCurLevel);
				intent.putExtra("curscene", iCurScene);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * RGB_565 has no alpha and uses two bytes per pixel, enough for an opaque background; the
	 * stream is closed once decoding is done.
	 */
	private Bitmap readBgBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Uses default decode options, unlike decodeArrBmp. A frame that fails to decode is logged and
	 * stored as a reference to null, which getBmp treats as cleared and decodes again.
	 */
	private void decodeHeroBmp(int style, int state, int picNum) {
		Resources res = getApplicationContext().getResources();

		for (int i = 0; i < picNum; i++) {
			String sID = String.format("hero_wea_%d_%d_%d", style, state, i);
			int iRes = res.getIdentifier(sID, "drawable", getApplicationContext()
					.getPackageName());
			Bitmap bitmap = BitmapFactory.decodeResource(res, iRes);
			if (bitmap == null) {
				Log.v("qq", sID);
			}
			heroBmp.put(sID, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * Only keys stored by decodeHeroBmp can be asked for, since heroBmp.get of any other key gives
	 * null. A cleared frame is decoded again and cached under a new soft reference.
	 */
	public Bitmap getBmp(int style, int state, int iBmpIndex) {
		String sID = String.format("hero_wea_%d_%d_%d", style, state, iBmpIndex);

		Bitmap bitmap = heroBmp.get(sID).get();
		if (bitmap == null) {
			Resources res = getResources();
			int iRes = res.getIdentifier(sID, "drawable", getPackageName());
			bitmap = BitmapFactory.decodeResource(res, iRes);
			heroBmp.remove(sID);
			heroBmp.put(sID, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;

	}

	/**
	 * Only frames still held by their soft references need recycling; cleared ones are already
	 * gone.
	 */
	private void recycleHashMap() {
		if (heroBmp != null && heroBmp.size() != 0) {
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = heroBmp
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, SoftReference<Bitmap>> entry = iter.next();
				SoftReference<Bitmap> ref = entry.getValue();
				if (ref.get() != null) {
					ref.get().recycle();
				}
			}
			// 清空内容
			heroBmp.clear();
			heroBmp = null;
		}
		System.gc();
	}

	/**
	 * flag true pauses and false resumes. bPaused and the button icon are set first, then the
	 * music and the pause panel follow the new state.
	 */
	public void changeGametToPause(boolean flag) {
		if (!flag) {
			Tools.bPaused = false;
			btnPause.setBackgroundResource(R.drawable.btn_pause_s);
		} else {
			Tools.bPaused = true;
			btnPause.setBackgroundResource(R.drawable.btn_resume_s);
		}
		if (Tools.bPaused) {
			SoundManager.getInstance().pauseBgSound(iCurScene + 1);
			// showGameOver sets STATE_GAME_STOP, and STATE_GAME_HELP is set before the help screen
			// opens. In those states the pause panel is left as is.
			if (Const.GAME_STATE != Const.STATE_GAME_STOP
					&& Const.GAME_STATE != Const.STATE_GAME_HELP) {
				rlPause.setVisibility(View.VISIBLE);
			}

		} else {
			SoundManager.getInstance().playBgSound(GameActivity.this,
					iCurScene + 1);
			if (Const.GAME_STATE != Const.STATE_GAME_STOP
					&& Const.GAME_STATE != Const.STATE_GAME_HELP) {
				rlPause.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * index is the enemy type minus one. It decodes drawable monster_index and parses asset
	 * monster_index.json for its frame rectangles, once per type. Any read or parse error is
	 * printed, and frames already parsed stay in the map.
	 */
	private void dealJson(int index) {
		if (bmpEnemy[index] != null)
			return;
		String nameString = String.format("monster_%d", index);
		int iRid = getResources().getIdentifier(nameString, "drawable", getPackageName());
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		bmpEnemy[index] = BitmapFactory.decodeResource(getResources(), iRid, opt);
		String json = null;
		try {
			InputStream is = getAssets().open(nameString + ".json");
			// The whole asset is read into a buffer sized by available().
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = (new String(buffer, "utf-8"));

			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonFramesObject = jsonObject.getJSONObject("frames");
			Iterator<?> it = jsonFramesObject.keys();
			while (it.hasNext()) {
				String sName = (String) it.next();
				JSONObject jsonPicObject = jsonFramesObject
						.getJSONObject(sName);
				JSONObject jsonFrameObject = jsonPicObject
						.getJSONObject("frame");
				// Every coordinate is scaled by fBmpDesity so the rectangles match the decoded
				// sheet.
				int frameX = (int) (jsonFrameObject.getInt("x") * fBmpDesity);
				int frameY = (int) (jsonFrameObject.getInt("y") * fBmpDesity);
				int frameW = (int) (jsonFrameObject.getInt("w") * fBmpDesity);
				int frameH = (int) (jsonFrameObject.getInt("h") * fBmpDesity);
				JSONObject jsonSprSizeObject = jsonPicObject
						.getJSONObject("spriteSourceSize");
				int sprX = (int) (jsonSprSizeObject.getInt("x") * fBmpDesity);
				int sprY = (int) (jsonSprSizeObject.getInt("y") * fBmpDesity);
				JSONObject jsonSrcsizeObject = jsonPicObject
						.getJSONObject("sourceSize");
				int srcW = (int) (jsonSrcsizeObject.getInt("w") * fBmpDesity);
				int srcH = (int) (jsonSrcsizeObject.getInt("h") * fBmpDesity);// sourceSize
				SpritePosInfo info = new SpritePosInfo(frameX, frameY, frameW,
						frameH, sprX, sprY, srcW, srcH);
				// drawMonster looks up keys of the form m_style_state_index, so each JSON frame
				// name must be that key plus four trailing characters.
				monsterPosInfo.put(sName.substring(0, sName.length() - 4), info);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The source rectangle is the frame on the sheet; the destination is moved by the trim offset
	 * and keeps the frame's size. iAttactedType 1 draws with the ice tint, -1 without a tint, and
	 * any other value with the fire tint.
	 */
	public void drawMonster(Canvas canvas, int iMonsterStyle,
			int state, int iBmpIndex, float fX, float fY, float blood,
			int iAttactedType) {
		String sID = String.format("m_%d_%d_%d", iMonsterStyle, state, iBmpIndex);
		SpritePosInfo info = monsterPosInfo.get(sID);
		if (info == null) {
			Log.v("qq", sID);
		}
		Rect r1 = new Rect(info.frameX, info.frameY, info.frameX
				+ info.frameW, info.frameY + info.frameH);
		RectF r2 = new RectF(info.sprX + fX, info.sprY + fY, info.sprX
				+ fX + info.frameW, info.sprY + fY + info.frameH);
		if (iAttactedType == 1) {
			canvas.drawBitmap(bmpEnemy[iMonsterStyle], r1, r2, paintIce);
		} else if (iAttactedType == -1) {
			canvas.drawBitmap(bmpEnemy[iMonsterStyle], r1, r2, null);
		} else {
			canvas.drawBitmap(bmpEnemy[iMonsterStyle], r1, r2, paintFire);
		}
		// The HP bar is placed 10 px above the trim offset of frame m_style_0_0, so it stays still
		// while frames change. setScale before postTranslate keeps the left edge fixed, so blood
		// 0.5 draws the fill at half width from the same left edge.
		if (state != Enemy.STATE_ENEMY_DEAD) {
			sID = String.format("m_%d_0_0", iMonsterStyle);
			SpritePosInfo info1 = monsterPosInfo.get(sID);
			monsterMatrix.setScale(blood, 1);
			monsterMatrix.postTranslate(info1.sprX + fX, info1.sprY + fY
					- 10);
			canvas.drawBitmap(arrBmpHP[0], info1.sprX + fX, info1.sprY + fY
					- 10, null);
			canvas.drawBitmap(arrBmpHP[1], monsterMatrix, null);
		}

	}
}
