/*
 * Shows the screen before a level starts, where the player buys arrows for three weapon kinds and
 * unlocks or upgrades four skills with coins, then starts the level. initTools builds the skill
 * rows from saved levels and lock flags, and initView fills in hero stats, the experience bar and
 * coin labels. Both lists and the top buttons share one click listener that reads each view's
 * integer tag: 0–3 are row positions and 11–17 are the fixed buttons. The buy dialog's plus and
 * minus buttons drive a Handler loop that repeats every 200 ms while a button is held. Coins are
 * cached in iMoney, written back through app after each purchase, and reloaded in onResume.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.entity.HeroInfoEntity;
import cn.solrelin.entertainment.tribalhero.entity.SkillDiZhenInfoEntity;
import cn.solrelin.entertainment.tribalhero.entity.SkillDiciInfoEntity;
import cn.solrelin.entertainment.tribalhero.entity.SkillEntity;
import cn.solrelin.entertainment.tribalhero.entity.SkillHuoyuInfoEntity;
import cn.solrelin.entertainment.tribalhero.entity.SkillLuoShiInfoEntity;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

import java.util.ArrayList;

public class BeforeGameActivity extends Activity {

	/**
	 * Owned arrow count per weapon, indexed like arrWeaponName and iPrice. It is reloaded from app
	 * in onResume and overwritten when the buy dialog's OK is accepted.
	 */
	private int[] iWeaponNum;
    private AppGame app;
	/**
	 * Coin total cached from app. Each spend lowers it first and then saves it with app.saveCoin.
	 * Both adapters compare prices against it to choose the price colour.
	 */
	private int iMoney;
	private ListView lv_skill,lv_weapon;
	private TextView tv_curattack,tv_curblood,tvMoney,tvCurLV, tvHeroLV,tvMoneyBian,tvCurLVBian,tvHeroLVBian;
	/**
	 * True while the weapon list is the visible one. onClick uses it to decide whether a row
	 * button opens the buy dialog or buys a skill step, so it must change together with the list
	 * visibility.
	 */
	private boolean bWeapon;
	private ImageView img_exp,imgSwicher;
	/**
	 * Hero level from app.getHeroLv. The skill checks in onClick compare iHeroLv + 1 with each
	 * row's required hero level.
	 */
	private int iHeroLv;
	/**
	 * Four rows in skill order 0–3. The row index is also the index passed to app.getSkillLv,
	 * app.saveSkillLock and skillUpdate, so the add order in initTools must stay as it is.
	 */
	private ArrayList<SkillEntity> list_skill;
	private Button btn_shop,btn_skill1,btn_skill2,btn_weapon,btn_skill,btn_begin;
	private Typeface tf;
	private int iLevel, iScene;
	/**
	 * Holds whichever dialog was opened last, either a skill info dialog or the buy dialog. The
	 * cancel tag, the OK button and onDestroy all reach it only through this field.
	 */
	private Dialog dialog;
	/**
	 * Message codes for one step of a held plus or minus button. They are far from MSG_SKILL1 and
	 * MSG_SKILL2, so all four codes stay distinct in handleMessage.
	 */
	private  final int MSG_BUY_ADD = 3000,MSG_BUY_MUL=3001;
	private String[] arrWeaponName = { "寒冰箭", "穿刺箭", "散射箭" };
	private String[] arrWeaponIntro = { "发射的箭能使敌人减速", "发射的箭能穿刺一条直线上的敌人","可以一次发射3根箭攻击三个方向" };
	/**
	 * Coins per arrow for each weapon index. The buy dialog's running cost adds or subtracts one
	 * of these entries per step.
	 */
	private int[] iPrice = { 20, 40, 30 };
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP of the plus and minus buttons. The handler only
	 * repeats a step while it is true.
	 */
	private boolean bTouched;
	
	/**
	 * Tags for the fixed buttons and the dialog cancel button. All of them are above 3, so onClick
	 * can treat any tag below 4 as a list row position and any other tag as one of these.
	 */
	final int TAG_BTN_SHOP = 11,TAG_BTN_SKILL1 = 12,
             TAG_BTN_SKILL2 = 13,TAG_DIALOG_CANCEL = 14,
             TAG_BTN_SKILL = 15,TAG_BTN_WEAPON = 16,
             TAG_BTN_BEGIN = 17;
   /**
    * Message codes for the two skill info dialogs. The skill1 and skill2 buttons post them once
    * the hero level allows it.
    */
   final int MSG_SKILL1 = 1,MSG_SKILL2 = 2;
	
	/**
	 * Level tables for the four skills. skillUpdate moves each one to a new level, and it then
	 * supplies the damage range, the next upgrade price and the required hero level for its row.
	 */
	private SkillDiZhenInfoEntity dizhenInfo;				
	private SkillHuoyuInfoEntity huoyuInfo;
	private SkillLuoShiInfoEntity luoShiInfo;
	private SkillDiciInfoEntity diciInfo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beforeactivity);

		initTools();
		initView();
	}

	/**
	 * Reads the level and scene to start from the launching intent, using 0 if either extra is
	 * absent. It then builds one SkillEntity per skill from the saved level string and the lock
	 * array.
	 */
	private void initTools() {
		app = (AppGame) getApplication();
		iLevel = getIntent().getIntExtra("curlevel", 0);
		iScene = getIntent().getIntExtra("curscene", 0);
		bWeapon = true;
		iWeaponNum = app.getAllWeaponCount();
		list_skill = new ArrayList<SkillEntity>();
		
		// Saved skill levels are stored as one dash-separated string, defaulting to four zeros,
		// and each part is parsed with Integer.valueOf. "2-0-1-0" gives levels 2, 0, 1 and 0. A
		// part that is not a number throws NumberFormatException, and fewer than four parts throws
		// ArrayIndexOutOfBoundsException.
		String[] arr_skill_lv = app.getStringPrefSec("skill_lv", "0-0-0-0").split("-");
		
		// Lock flag per skill index. A flag of 0 builds the row with lock 0, and any other value
		// builds it with lock 1.
		int[] skillLock = app.getAllSkillLock();
		

		dizhenInfo = new SkillDiZhenInfoEntity();
		// Skill 0 is moved to its saved level through setSkillEntity, while the other three use
		// setSkillInfoEntity.
		dizhenInfo.setSkillEntity(Integer.valueOf(arr_skill_lv[0]));
		SkillEntity dizhenEntity ;
		// The two branches differ only in the lock argument, 0 or 1. The introduction is built as
		// prefix, low damage, "~", high damage and suffix, so a range of 10 to 20 places "10~20"
		// between the two fixed texts.
		if(skillLock[0] == 0){
			 dizhenEntity = new SkillEntity(getResources().getStringArray(R.array.skillname)[0],
				 String.format("%s%d~%d%s", "对敌人造成",
				 dizhenInfo.iLowDem,dizhenInfo.iHighDem,"点伤害"), 
				 Integer.valueOf(arr_skill_lv[0]),
				 dizhenInfo.iUpdateGold,0,dizhenInfo.iNeedHeroLv);
		}else{
			dizhenEntity = new SkillEntity(getResources().getStringArray(R.array.skillname)[0],
					 String.format("%s%d~%d%s", "对敌人造成",
					 dizhenInfo.iLowDem,dizhenInfo.iHighDem,"点伤害"), 
					 Integer.valueOf(arr_skill_lv[0]),
					 dizhenInfo.iUpdateGold,1,dizhenInfo.iNeedHeroLv);
		}
		
		 list_skill.add(dizhenEntity);
		 huoyuInfo = new SkillHuoyuInfoEntity();
		 // Skill 1 follows the same pattern as skill 0, with the level taken from the second part
		 // of the saved string.
		 huoyuInfo.setSkillInfoEntity(Integer.valueOf(arr_skill_lv[1]));
		 SkillEntity huoyuEntity ;
		 if(skillLock[1] == 0){
			 huoyuEntity = new SkillEntity(getResources().getStringArray(R.array.skillname)[1],
					 String.format("%s%d~%d%s", "对敌人造成",
					 huoyuInfo.iLowDem,huoyuInfo.iHighDem,"点伤害"), 
					 Integer.valueOf(arr_skill_lv[1]),
					 huoyuInfo.iUpdateGold,0,huoyuInfo.iNeedHeroLv);
		 }else{
			 huoyuEntity = new SkillEntity(getResources().getStringArray(R.array.skillname)[1],
					 String.format("%s%d~%d%s", "对敌人造成",
					 huoyuInfo.iLowDem,huoyuInfo.iHighDem,"点伤害"), 
					 Integer.valueOf(arr_skill_lv[1]),
					 huoyuInfo.iUpdateGold,1,huoyuInfo.iNeedHeroLv);
		 }
		 
		 list_skill.add(huoyuEntity);
		
		 luoShiInfo = new SkillLuoShiInfoEntity();
		 // Skill 2 follows the same pattern, with the level taken from the third part.
		 luoShiInfo.setSkillInfoEntity(Integer.valueOf(arr_skill_lv[2]));
		 SkillEntity luoShiEntity ;
		 if(skillLock[2] == 0){
			 luoShiEntity = new SkillEntity(getResources().getStringArray(R.array.skillname)[2],
					 String.format("%s%d~%d%s", "对敌人造成",
					 luoShiInfo.iLowDem,luoShiInfo.iHighDem,"点伤害"), 
					 Integer.valueOf(arr_skill_lv[2]),
					 luoShiInfo.iUpdateGold,0,luoShiInfo.iNeedHeroLv);
		 }else{
			 luoShiEntity = new SkillEntity(getResources().getStringArray(R.array.skillname)[2],
					 String.format("%s%d~%d%s", "对敌人造成",
					 luoShiInfo.iLowDem,luoShiInfo.iHighDem,"点伤害"), 
					 Integer.valueOf(arr_skill_lv[2]),
					 luoShiInfo.iUpdateGold,1,luoShiInfo.iNeedHeroLv);
		 }
		 
		 list_skill.add(luoShiEntity);
		 	 
		 diciInfo = new SkillDiciInfoEntity();
		 // Skill 3 follows the same pattern, with the level taken from the fourth part.
		 diciInfo.setSkillInfoEntity(Integer.valueOf(arr_skill_lv[3]));
		 SkillEntity diciEntity ;
		 if(skillLock[3] == 0){
			 diciEntity = new SkillEntity(getResources().getStringArray(R.array.skillname)[3],
					 String.format("%s%d~%d%s", "对敌人造成",
					 diciInfo.iLowDem,diciInfo.iHighDem,"点伤害"), 
					 Integer.valueOf(arr_skill_lv[3]),diciInfo.iUpdateGold,0,diciInfo.iNeedHeroLv);
		 }else{
			 diciEntity = new SkillEntity(getResources().getStringArray(R.array.skillname)[3],
					 String.format("%s%d~%d%s", "对敌人造成",
					 diciInfo.iLowDem,diciInfo.iHighDem,"点伤害"), 
					 Integer.valueOf(arr_skill_lv[3]),diciInfo.iUpdateGold,1,diciInfo.iNeedHeroLv);
		 }
		 
		 list_skill.add(diciEntity);
	}

	/**
	 * Binds the views, shows attack and health for the hero level, draws the experience bar, wires
	 * every button to onClick and shows the weapon list first.
	 */
	private void initView() {
		
		// hero_lv is zero-based. The label below shows hero_lv + 1, and the skill buttons check
		// against 1 and 2 while their toasts name levels 2 and 3.
		int hero_lv = Integer.valueOf(app.getStringPrefSec("hero_lv", "0"));
		 
		tvMoneyBian = (TextView)findViewById(R.id.tv_top_right_money_bian);
		tvMoney = (TextView) findViewById(R.id.tv_top_right_money);
		tvCurLVBian = (TextView)findViewById(R.id.tv_cur_lv_bian);
		tvCurLV = (TextView) findViewById(R.id.tv_cur_lv);
		tvHeroLVBian = (TextView)findViewById(R.id.tv_hero_l_b);
		tvHeroLV = (TextView) findViewById(R.id.tv_hero_l);
		lv_skill = (ListView) findViewById(R.id.lv_skill);
		lv_weapon = (ListView) findViewById(R.id.lv_weapen);
		tv_curattack = (TextView) findViewById(R.id.tv_cur_attackvalue);
		iHeroLv = app.getHeroLv();
		
		HeroInfoEntity heroCurInfo = new HeroInfoEntity();
        // The attack range and health labels below come from the table row for iHeroLv.
        heroCurInfo.setHeroInfo(iHeroLv);
        HeroInfoEntity heroNextInfo = new HeroInfoEntity();
        if(iHeroLv == 29){
        	heroNextInfo.setHeroInfo(iHeroLv);
        }else{
        	heroNextInfo.setHeroInfo(iHeroLv + 1);
        }
		
	    tv_curattack.setText("攻击力:"+heroCurInfo.iLowDem+"~"+heroCurInfo.iHighDem);
		tv_curblood = (TextView) findViewById(R.id.tv_cur_totalblood);
		tv_curblood.setText("生命值:"+ heroCurInfo.iHP);
		img_exp = (ImageView) findViewById(R.id.img_hero_exp);
		imgSwicher = (ImageView)findViewById(R.id.iv_before_swicher);
		
		// The experience target comes from the table row for hero_lv, the preference value, and
		// the current experience is also read from preferences.
		HeroInfoEntity heroInfo = new HeroInfoEntity();
		heroInfo.setHeroInfo(hero_lv);
		int iHero_TotalExp = heroInfo.iUpEXP;

		int iHero_CurExp = Integer.valueOf(app.getStringPrefSec("hero_cur_exp",
				"0"));
	
		Bitmap bmpExp = BitmapFactory.decodeResource(getResources(),
				R.drawable.info_hero_exp);
		// The fill width is the experience fraction of 230 dp. For example, 50 of 200 exp at
		// density 1.5 gives 0.25 × 230 × 1.5 = 86 px. The width is clamped to at least 1 px
		// because createBitmap rejects a zero width, and to at most the source width. If iUpEXP is
		// 0, the float division gives NaN or infinity, and the cast plus clamp turn that into 1 px
		// or full width. At full width createBitmap hands back bmpExp itself, which the bar then
		// shows, so it is recycled only when it is a separate bitmap.
		int width = (int) (((float) iHero_CurExp / (float) iHero_TotalExp) * 230 * Tools.DENSITY_LOCAL);
		if (width < 1)
			width = 1;
		else if (width > bmpExp.getWidth())
			width = bmpExp.getWidth();
		Bitmap bmp = Bitmap.createBitmap(bmpExp, 0, 0, width,
				bmpExp.getHeight());
		img_exp.setImageBitmap(bmp);
		if (bmp != bmpExp)
			bmpExp.recycle();

		// Both adapters are attached here. The weapon list is shown now and the skill list is
		// hidden at the end, which matches bWeapon being set to true in initTools.
		lv_skill.setAdapter(skillAdapter);
		lv_weapon.setAdapter(weaponAdapter);
		lv_weapon.setVisibility(View.VISIBLE);
		btn_shop = (Button) findViewById(R.id.btn_shop);
		btn_shop.setTag(TAG_BTN_SHOP);
		btn_shop.setOnClickListener(onClick);
		btn_weapon = (Button) findViewById(R.id.btn_weapen);
		btn_skill = (Button) findViewById(R.id.btn_skill);
		btn_begin = (Button) findViewById(R.id.btn_begin);
		
		btn_weapon.setTag(TAG_BTN_WEAPON);
		btn_skill.setTag(TAG_BTN_SKILL);
		btn_begin.setTag(TAG_BTN_BEGIN);
		btn_weapon.setOnClickListener(onClick);
		btn_skill.setOnClickListener(onClick);
		btn_begin.setOnClickListener(onClick);
		
		btn_skill1 = (Button) findViewById(R.id.btn_skill1);
		btn_skill1.setTag(TAG_BTN_SKILL1);
		btn_skill2 = (Button) findViewById(R.id.btn_skill2);
		btn_skill2.setTag(TAG_BTN_SKILL2);
		// The skill buttons keep their click listener even when they are drawn locked. onClick
		// re-reads hero_lv and shows a toast instead of the info dialog.
		if(hero_lv >=1){
		    btn_skill1.setBackgroundResource(R.drawable.btn_skill1_selector);
		}else{
			btn_skill1.setBackgroundResource(R.drawable.info_skill_lock);	
		}
		btn_skill1.setOnClickListener(onClick);
		if(hero_lv >=2){
			btn_skill2.setBackgroundResource(R.drawable.btn_skill2_selector);
		}else{
			btn_skill2.setBackgroundResource(R.drawable.info_skill_lock);
		}
		btn_skill2.setOnClickListener(onClick);

		// Every plain label has a "_bian" twin that carries the same text. The twins are passed to
		// Tools.miaobian with 3 scaled by Tools.DENSITY_LOCAL, and every later text update writes
		// both labels of a pair.
		tf = Typeface.createFromAsset(getAssets(), "fonts/Impact.ttf");
		tvMoneyBian.setTypeface(tf);
		tvMoney.setTypeface(tf);
		tvCurLV.setTypeface(tf);
		tvCurLVBian.setTypeface(tf);
		tvHeroLV.setTypeface(tf);
		tvHeroLVBian.setTypeface(tf);
		
		Tools.miaobian(tvMoneyBian, 3 * Tools.DENSITY_LOCAL);
		Tools.miaobian(tvCurLVBian, 3 * Tools.DENSITY_LOCAL);
		Tools.miaobian(tvHeroLVBian, 3 * Tools.DENSITY_LOCAL);

		// Coins and the level are shown with a space on each side, the same padding used by every
		// later coin update.
		iMoney = app.getCoin();
		tvMoney.setText(" "+iMoney+" ");
		tvMoneyBian.setText(" "+iMoney+" ");
		tvHeroLV.setText(" "+(hero_lv+1)+" ");
		tvHeroLVBian.setText(" "+(hero_lv+1)+" ");

		lv_skill.setVisibility(View.INVISIBLE);

	}

	/**
	 * The handler is created while the activity object is built, so it runs on that thread's
	 * looper and may update views. It plays game sound 4 for every message, including each repeat
	 * of a held button.
	 */
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            SoundManager.getInstance().playGameSound(4);

            switch (msg.what) {
            // Shows the info dialog for skill button 1. Its cancel button is tagged
            // TAG_DIALOG_CANCEL so onClick can close it.
            case MSG_SKILL1:
                // dialog holds whichever dialog is open, and the info and buy dialogs share it.
                // The cancel button reaches the dismiss code through TAG_DIALOG_CANCEL, which knows
                // only the field, so a dialog still open is closed before a new one takes it.
                if (dialog != null) dialog.dismiss();
                dialog = new Dialog(BeforeGameActivity.this,
                        R.style.dialog1);
                dialog.setContentView(R.layout.info_skill_dialog);
                ((ImageView) dialog.findViewById(R.id.iv_skillname))
                        .setBackgroundResource(R.drawable.baoji);
                ((TextView) dialog.findViewById(R.id.tv_skillintroduce))
                        .setText("有一定几率让主角的下一次攻击产生双倍伤害");
                ((Button) dialog.findViewById(R.id.btn_cancel))
                        .setOnClickListener(onClick);

                ((Button) dialog.findViewById(R.id.btn_cancel))
                        .setTag(TAG_DIALOG_CANCEL);
                dialog.show();
                break;

            // Shows the info dialog for skill button 2, built the same way as the first with a
            // different image and text.
            case MSG_SKILL2:
                if (dialog != null) dialog.dismiss();
                dialog = new Dialog(BeforeGameActivity.this,
                        R.style.dialog1);
                dialog.setContentView(R.layout.info_skill_dialog);
                ((ImageView) dialog.findViewById(R.id.iv_skillname))
                        .setBackgroundResource(R.drawable.jitui);
                ((TextView) dialog.findViewById(R.id.tv_skillintroduce))
                        .setText("有一定几率让主角的下一次攻击击退敌兵一定距离");
                ((Button) dialog.findViewById(R.id.btn_cancel))
                        .setOnClickListener(onClick);

                ((Button) dialog.findViewById(R.id.btn_cancel))
                        .setTag(TAG_DIALOG_CANCEL);
                dialog.show();
                break;

            // Runs one step of a held plus button. It adds one arrow to the shown total and to the
            // buy count, adds that weapon's price to the cost, and posts itself again after 200
            // ms. For weapon 1 (price 40) starting at 5/999, two steps show 7/999, buy 2 and cost
            // 80. The loop stops when bTouched is false or the dialog is no longer showing.
            case MSG_BUY_ADD:
                
                if (dialog != null && dialog.isShowing() && bTouched) {
                    TextView tvNumArrow = (TextView) dialog
                            .findViewById(R.id.tv_num_arrow);
                    TextView tvNumBuy = (TextView) dialog
                            .findViewById(R.id.tv_num_buy);
                    TextView tvNumIcon = (TextView) dialog
                            .findViewById(R.id.tv_icon_num);
                    int iTempMoney = Integer.valueOf(tvNumIcon.getText()
                            .toString().trim());
                    iTempMoney += iPrice[msg.arg1];
                    tvNumIcon.setText(" " + iTempMoney + " ");
                    // The total label reads "N/999", and cutting the last four characters leaves
                    // N, so "12/999" parses as 12. The same cut is used in MSG_BUY_MUL and at OK,
                    // so the label format must stay fixed.
                    String tempString = tvNumArrow.getText().toString().trim();
                    tempString = tempString.substring(0,
                            tempString.length() - 4);
                    int iNumArr = Integer.valueOf(tempString);
                    iNumArr++;
                    tvNumArrow.setText(iNumArr + "/999");

                    int iBuyNum = Integer.valueOf(tvNumBuy.getText()
                            .toString().trim());
                    iBuyNum++;
                    tvNumBuy.setText("" + iBuyNum);

                    Message msg2 = handler.obtainMessage();
                    msg2.what = MSG_BUY_ADD;
                    msg2.arg1 = msg.arg1;
                    handler.sendMessageDelayed(msg2, 200);
                }
                break;

            // Runs one step of a held minus button, the reverse of MSG_BUY_ADD. The buy count is
            // lowered and tested first, so at 0 nothing changes and no repeat is posted, which
            // ends the loop. The buy count, cost and total therefore never go below the values the
            // dialog opened with.
            case MSG_BUY_MUL:
                
                if (dialog != null && dialog.isShowing() && bTouched) {
                    TextView tvNumArrow = (TextView) dialog
                            .findViewById(R.id.tv_num_arrow);
                    TextView tvNumBuy = (TextView) dialog
                            .findViewById(R.id.tv_num_buy);
                    TextView tvNumIcon = (TextView) dialog
                            .findViewById(R.id.tv_icon_num);
                    int iBuyNum = Integer.valueOf(tvNumBuy.getText()
                            .toString().trim());
                    iBuyNum--;
                    if (iBuyNum >= 0) {
                        tvNumBuy.setText("" + iBuyNum);
                        
                        int iTempMoney = Integer.valueOf(tvNumIcon
                                .getText().toString().trim());
                        iTempMoney -= iPrice[msg.arg1];
                        tvNumIcon.setText(" " + iTempMoney + " ");
                        String tempString = tvNumArrow.getText().toString()
                                .trim();
                        tempString = tempString.substring(0,
                                tempString.length() - 4);
                        int iNumArr = Integer.valueOf(tempString);
                        iNumArr--;
                        tvNumArrow.setText(iNumArr + "/999");

                        Message msg2 = handler.obtainMessage();
                        msg2.what = MSG_BUY_MUL;
                        msg2.arg1 = msg.arg1;
                        handler.sendMessageDelayed(msg2, 200);
                    }
                }
                break;

            }
        }
    };
    
    /**
     * Draws one row per list_skill entry and keeps the looked-up views of a row in a ViewHolder
     * stored in the view's tag.
     */
    private BaseAdapter skillAdapter = new BaseAdapter() {
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // A new row is inflated and set up only when there is no recycled view. Fonts and
            // Tools.miaobian are applied once here, and the per-position text below is set on
            // every call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BeforeGameActivity.this)
                        .inflate(R.layout.skill_item_before, null);

                holder.img = (ImageView) convertView
                        .findViewById(R.id.img_skill);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_skill_name);
                holder.tv_introduce = (TextView) convertView
                        .findViewById(R.id.tv_skill_introduce);
                holder.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_skill_price);
                holder.tv_lv = (TextView) convertView
                        .findViewById(R.id.tv_skill_lv);

                holder.tv_name2 = (TextView) convertView
                        .findViewById(R.id.tv_skill_name_bian);
                holder.tv_introduce2 = (TextView) convertView
                        .findViewById(R.id.tv_skill_introduce_bian);
                holder.tv_price2 = (TextView) convertView
                        .findViewById(R.id.tv_skill_price_bian);
                holder.tv_lv2 = (TextView) convertView
                        .findViewById(R.id.tv_skill_lv_bian);

                holder.img_icon = (ImageView) convertView.findViewById(R.id.img_coin);

                holder.tv_lv.setTypeface(tf);
                holder.tv_lv2.setTypeface(tf);
                holder.tv_price.setTypeface(tf);
                holder.tv_price2.setTypeface(tf);

                Tools.miaobian(holder.tv_name2, 3 * Tools.DENSITY_LOCAL);
                Tools.miaobian(holder.tv_price2, 3 * Tools.DENSITY_LOCAL);
                Tools.miaobian(holder.tv_lv2, 3 * Tools.DENSITY_LOCAL);
                Tools.miaobian(holder.tv_introduce2, 3 * Tools.DENSITY_LOCAL);

                holder.btn_upgrade = (Button) convertView
                        .findViewById(R.id.btn_upgrade);

                convertView.setTag(holder);
            }else{
            	holder = (ViewHolder) convertView.getTag();
            }

            // The icon is looked up by name, skill1_1 to skill4_1 for positions 0–3. getIdentifier
            // returns 0 when no drawable with that name exists.
            String sName = String.format("skill%01d_1", position + 1);
            int iId = getResources().getIdentifier(sName, "drawable",
                    getPackageName());
            holder.img.setImageResource(iId);

            // The price is drawn in the hero_info_hong colour when the cached coins cannot cover
            // it, and in hero_level_2 otherwise.
            if (list_skill.get(position).getPrice() > iMoney) {
                holder.tv_price.setTextColor(getResources().getColor(
                        R.color.hero_info_hong));
            } else {
                holder.tv_price.setTextColor(getResources().getColor(
                        R.color.hero_level_2));
            }

            holder.tv_name.setText(list_skill.get(position).getName());
            holder.tv_introduce.setText(list_skill.get(position)
                    .getIntroduce());
            // A price of 0 hides the price and the coin icon. The twin price label is hidden the
            // same way below.
            if(list_skill.get(position).getPrice() == 0){
            	holder.tv_price.setVisibility(View.GONE);
            	holder.img_icon.setVisibility(View.GONE);
            }else{
            	holder.tv_price.setVisibility(View.VISIBLE);
            	holder.tv_price.setText(" "
            			+ list_skill.get(position).getPrice() + " ");
            	holder.img_icon.setVisibility(View.VISIBLE);
            }
            
            
            // Stored levels are zero-based, so a saved level of 0 is shown as 1.
            holder.tv_lv.setText(String.valueOf(list_skill.get(position)
                    .getLv() + 1));

            holder.tv_name2.setText(list_skill.get(position).getName());
            holder.tv_introduce2.setText(list_skill.get(position)
                    .getIntroduce());
            if(list_skill.get(position).getPrice() == 0){
            	holder.tv_price2.setVisibility(View.GONE);
            }else{
            	holder.tv_price2.setVisibility(View.VISIBLE);
            	holder.tv_price2.setText(" "
            			+ list_skill.get(position).getPrice() + " ");
            }
            
            holder.tv_lv2.setText(String.valueOf(list_skill.get(position)
                    .getLv() + 1));

           
            // Tagging the button with the row position is what sends a tap on it into the purchase
            // branch of onClick, since every position is below 4.
            holder.btn_upgrade.setTag(position);
            holder.btn_upgrade.setOnClickListener(onClick);
            
            // Lock 1 shows the upgrade look and lock 0 the unlock look. The check below then
            // replaces either one with the max image once the saved level plus one reaches
            // Tools.iSkillMaxLv.
            if(list_skill.get(position).getLock() == 1){
               holder.btn_upgrade.setBackgroundResource(R.drawable.btn_upgrade_selector);
            }else{    
               holder.btn_upgrade.setBackgroundResource(R.drawable.btn_unlocked_selector);
            }
            
            if (app.getSkillLv(position) + 1 >= Tools.iSkillMaxLv) {
            	holder.btn_upgrade.setBackgroundResource(R.drawable.info_btn_max);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return list_skill.size();
        }
    };
    
    /**
     * Uses the same row layout as the skill list, with one row per weapon name. The level field
     * shows the owned arrow count from iWeaponNum, and the coin icon is left as the layout has it.
     */
    private BaseAdapter weaponAdapter = new BaseAdapter() {
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BeforeGameActivity.this)
                        .inflate(R.layout.skill_item_before, null);

                holder.img = (ImageView) convertView
                        .findViewById(R.id.img_skill);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_skill_name);
                holder.tv_introduce = (TextView) convertView
                        .findViewById(R.id.tv_skill_introduce);
                holder.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_skill_price);
                holder.tv_lv = (TextView) convertView
                        .findViewById(R.id.tv_skill_lv);

                holder.tv_name2 = (TextView) convertView
                        .findViewById(R.id.tv_skill_name_bian);
                holder.tv_introduce2 = (TextView) convertView
                        .findViewById(R.id.tv_skill_introduce_bian);
                holder.tv_price2 = (TextView) convertView
                        .findViewById(R.id.tv_skill_price_bian);
                holder.tv_lv2 = (TextView) convertView
                        .findViewById(R.id.tv_skill_lv_bian);

                holder.tv_lv.setTypeface(tf);
                holder.tv_lv2.setTypeface(tf);
                holder.tv_price.setTypeface(tf);
                holder.tv_price2.setTypeface(tf);

                Tools.miaobian(holder.tv_name2, 3 * Tools.DENSITY_LOCAL);
                Tools.miaobian(holder.tv_price2, 3 * Tools.DENSITY_LOCAL);
                Tools.miaobian(holder.tv_lv2, 3 * Tools.DENSITY_LOCAL);
                Tools.miaobian(holder.tv_introduce2, 3 * Tools.DENSITY_LOCAL);

                holder.btn_upgrade = (Button) convertView
                        .findViewById(R.id.btn_upgrade);
                // The buy background is set once at inflation, because every weapon row uses the
                // same button look.
                holder.btn_upgrade.setBackgroundResource(R.drawable.btn_beforebuy_s);

                convertView.setTag(holder);
            }else{
            	holder = (ViewHolder) convertView.getTag();
            }

            // The icon is looked up by name, weapon1_2 to weapon3_2 for positions 0–2.
            String sName = String.format("weapon%01d_2", position + 1);
            int iId = getResources().getIdentifier(sName, "drawable",
                    getPackageName());
            holder.img.setImageResource(iId);

            // The price colour uses the same rule as the skill rows.
            if (iPrice[position] > iMoney) {
                holder.tv_price.setTextColor(getResources().getColor(
                        R.color.hero_info_hong));
            } else {
                holder.tv_price.setTextColor(getResources().getColor(
                        R.color.hero_level_2));
            }

            holder.tv_name.setText(arrWeaponName[position]);
            holder.tv_introduce.setText(arrWeaponIntro[position]);
            
            holder.tv_price.setText(" "+iPrice[position]+" ");
            
            holder.tv_lv.setText(String.valueOf(iWeaponNum[position]));

            holder.tv_name2.setText(arrWeaponName[position]);
            holder.tv_introduce2.setText(arrWeaponIntro[position]);
            holder.tv_price2.setText(" "+iPrice[position]+" ");
            holder.tv_lv2.setText(String.valueOf(iWeaponNum[position]));

           
            holder.btn_upgrade.setTag(position);
            holder.btn_upgrade.setOnClickListener(onClick);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return arrWeaponName.length;
        }
    };
    
  
    /**
     * One listener serves every button and branches on the view's integer tag. The dialog's OK
     * button is told apart by its id first, because its tag is a weapon index. A view without an
     * integer tag would throw at the cast below.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           
           
            SoundManager.getInstance().playGameSound(4);
          int id = v.getId();
          int position = (Integer) v.getTag();

            // Confirms the buy dialog. The cost is read back from the cost label and the new total
            // from the "N/999" label. With 100 coins and a cost of 80, coins drop to 20 and the
            // weapon's count becomes the shown total. If the cost is above the coins, a toast is
            // shown and nothing is changed.
            if (id == R.id.btn_ok) {
                int iTag = (Integer) v.getTag();
                TextView tvNumArrow = (TextView) ((RelativeLayout) v
                        .getParent()).findViewById(R.id.tv_num_arrow);
                TextView tvNumIcon = (TextView) ((RelativeLayout) v
                        .getParent()).findViewById(R.id.tv_icon_num);
                String tempString = tvNumArrow.getText().toString().trim();
                tempString = tempString.substring(0, tempString.length() - 4);
                int iNumArr = Integer.valueOf(tempString);
                int iTempMoney = Integer.valueOf(tvNumIcon.getText()
                        .toString().trim());
                if (iTempMoney > iMoney) {
                    Toast.makeText(BeforeGameActivity.this, "金币不足",Toast.LENGTH_LONG).show();
                } else {
                    // The new count and coins are saved through app before the list and labels are
                    // refreshed from the updated fields.
                    iMoney -= iTempMoney;
                    iWeaponNum[iTag] = iNumArr;
                    app.saveWeaponCount(iTag, iWeaponNum[iTag]);
                    app.saveCoin(iMoney);
                    app.saveAchieve(1, 1);

                    weaponAdapter.notifyDataSetChanged();
                    tvMoney.setText(" "+iMoney+" ");
                    tvMoneyBian.setText(" "+iMoney+" ");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            } else if(position < 4){
                // 武器购买

                if (bWeapon) {

                    // A new buy dialog opens only when none is showing, so a second tap while one
                    // is open does nothing. Plus and minus use the touch listener for
                    // press-and-hold, and OK uses this listener. All three buttons carry the
                    // weapon index as their tag.
                    if (dialog == null || dialog.isShowing() == false) {
                        dialog = new Dialog(BeforeGameActivity.this,
                                R.style.dialog1);
                        dialog.setContentView(R.layout.buy);

                        Button btnAdd = (Button) dialog
                                .findViewById(R.id.btn_add);
                        Button btnMul = (Button) dialog
                                .findViewById(R.id.btn_mul);
                        Button btnMOK = (Button) dialog
                                .findViewById(R.id.btn_ok);

                        btnAdd.setOnTouchListener(ontouch);
                        btnMul.setOnTouchListener(ontouch);
                        btnMOK.setOnClickListener(onClick);

                        btnAdd.setTag(position);
                        btnMul.setTag(position);
                        btnMOK.setTag(position);

                        TextView tvNumArrow = (TextView) dialog
                                .findViewById(R.id.tv_num_arrow);
                        TextView tvNumBuy = (TextView) dialog
                                .findViewById(R.id.tv_num_buy);
                        TextView tvNumIcon = (TextView) dialog
                                .findViewById(R.id.tv_icon_num);
                        
                        // The dialog starts at the owned count, zero bought and zero cost. The
                        // handler and OK read these labels back as numbers.
                        tvNumArrow.setText(iWeaponNum[position] + "/999");
                        tvNumBuy.setText("0");
                        tvNumIcon.setText("0");
                        dialog.show();

                    }
                } else {
                    // 技能购买
                    if (iMoney >= list_skill.get(position).getPrice()) {
                    	
                    	switch(position){
                    	case 0:
                    		if(app.getSkillLv(position) >= 9){
                    			 Toast.makeText(BeforeGameActivity.this, "已达到最高等级",Toast.LENGTH_SHORT).show();
                    			 return ;
                    		}
                    		if(( iHeroLv+1) < list_skill.get(position).getiNeedHeroLV()){
                    			if(list_skill.get(position).getiNeedHeroLV() == 2){
                    				Toast.makeText(BeforeGameActivity.this, "解锁需要英雄等级"
                       				                            +list_skill.get(position).getiNeedHeroLV(),Toast.LENGTH_SHORT).show();
                    			}else{
                    				Toast.makeText(BeforeGameActivity.this, "升级需要英雄等级"
                          				                            +list_skill.get(position).getiNeedHeroLV(),Toast.LENGTH_SHORT).show();
                    			}
                    			return ;
                    		}
                    		break;
                    	case 1:
                    		if(app.getSkillLv(position) >= 9){
                    			 Toast.makeText(BeforeGameActivity.this, "已达到最高等级",Toast.LENGTH_SHORT).show();
                    			 return ;
                    		}
                    		if(( iHeroLv+1) < list_skill.get(position).getiNeedHeroLV()){
                    			if(list_skill.get(position).getiNeedHeroLV() == 3){
                    				Toast.makeText(BeforeGameActivity.this, "解锁需要英雄等级"
                       				                            +list_skill.get(position).getiNeedHeroLV(),Toast.LENGTH_SHORT).show();
                    				
                    			}else{
                    				Toast.makeText(BeforeGameActivity.this, "升级需要英雄等级"
                          				                            +list_skill.get(position).getiNeedHeroLV(),Toast.LENGTH_SHORT).show();
                    			}
                    			return ;
                    		}
                    		break;
                    	case 2:
                    		if(app.getSkillLv(position) >= 9){
                    			 Toast.makeText(BeforeGameActivity.this, "已达到最高等级",Toast.LENGTH_SHORT).show();
                    			 return ;
                    		}
                    		if(( iHeroLv+1) < list_skill.get(position).getiNeedHeroLV()){
                    			if(list_skill.get(position).getiNeedHeroLV() == 3){
                    				Toast.makeText(BeforeGameActivity.this, "解锁需要英雄等级"
                       				                            +list_skill.get(position).getiNeedHeroLV(),Toast.LENGTH_SHORT).show();
                    			}else{
                    				Toast.makeText(BeforeGameActivity.this, "升级需要英雄等级"
                          				                            +list_skill.get(position).getiNeedHeroLV(),Toast.LENGTH_SHORT).show();
                    			}
                    			return ;
                    		}
                    		break;
                    	case 3:
                    		if(app.getSkillLv(position) >= 9){
                    			 Toast.makeText(BeforeGameActivity.this, "已达到最高等级",Toast.LENGTH_SHORT).show();
                    			 return ;
                    		}
                    		if(( iHeroLv+1) < list_skill.get(position).getiNeedHeroLV()){
                    			if(list_skill.get(position).getiNeedHeroLV() == 3){
                    				Toast.makeText(BeforeGameActivity.this, "解锁需要英雄等级"
                       				                            +list_skill.get(position).getiNeedHeroLV(),Toast.LENGTH_SHORT).show();
                    			}else{
                    				Toast.makeText(BeforeGameActivity.this, "升级需要英雄等级"
                          				                            +list_skill.get(position).getiNeedHeroLV(),Toast.LENGTH_SHORT).show();
                    			}
                    			return ;
                    		}
                    		break;
                    	}
                    	
                    	

                        // Coins are spent only after every check has passed. A locked row is only
                        // unlocked, without raising its level, while an unlocked row goes up one
                        // level through skillLvUp.
                        iMoney -= list_skill.get(position).getPrice();// 更新金币
                        
                        if(list_skill.get(position).getLock() == 0){
                        	list_skill.get(position).setLock(1);
                        	app.saveSkillLock(position, 1);
                        	Toast.makeText(BeforeGameActivity.this, "解锁成功", Toast.LENGTH_SHORT).show();
                        }else{
                        	skillLvUp(position);
                        }

                        // Coins and the achievement counter are saved before the labels and the
                        // skill list are refreshed.
                        app.saveCoin(iMoney);
                        app.saveAchieve(1, 1);

                        tvMoney.setText(" " + iMoney + " ");
                        tvMoneyBian.setText(" " + iMoney + " ");

                        skillAdapter.notifyDataSetChanged();

                    } else {
                    	// When there are not enough coins, the toast wording depends on whether
                    	// the row is already unlocked.
                    	if(list_skill.get(position).getLock() == 1){
                          Toast.makeText(BeforeGameActivity.this, "升级失败,请充值", Toast.LENGTH_SHORT).show();
                    	}else{
                    	   Toast.makeText(BeforeGameActivity.this, "解锁失败,请充值", Toast.LENGTH_SHORT).show();
                    	}
                    }
                }
            } else {

                // Tags 11–17 belong to the fixed buttons and the dialog cancel button.
                switch (position) {

                case TAG_BTN_SHOP:// 商店
                    // The shop is opened on top of this screen rather than replacing it, so
                    // onResume reloads coins and weapon counts when the player comes back.
                    Intent intent = new Intent(BeforeGameActivity.this,
                            ShopActivity.class);
                    intent.putExtra("beforegame", true);
                    startActivity(intent);
                    break;

                case TAG_BTN_SKILL1:
                    // hero_lv is read again from preferences at tap time instead of reusing the
                    // value from initView.
                    int hero_lv = Integer.valueOf(app.getStringPrefSec("hero_lv",
                            "0"));
                    if (hero_lv >= 1) {
                        // 弹出气功信息对话框
                       handler.sendEmptyMessage(MSG_SKILL1);
                    } else {
                        Toast.makeText(BeforeGameActivity.this,
                                "该技能解锁需要英雄等级达到2级", Toast.LENGTH_LONG).show();
                    }
                    break;

                case TAG_BTN_SKILL2:
                    hero_lv = Integer.valueOf(app.getStringPrefSec("hero_lv", "0"));
                    if (hero_lv >= 2) {
                        // 弹出气功信息对话框
                       handler.sendEmptyMessage(MSG_SKILL2);
                    } else {
                        Toast.makeText(BeforeGameActivity.this,
                                "该技能解锁需要英雄等级达到3级", Toast.LENGTH_LONG).show();
                    }
                    break;
                case TAG_DIALOG_CANCEL:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;

                // The two toggles switch the visible list and bWeapon together, so row taps always
                // act on the list the player can see.
                case TAG_BTN_SKILL:
                    imgSwicher.setBackgroundResource(R.drawable.btn_before_1);
                    lv_weapon.setVisibility(View.INVISIBLE);
                    lv_skill.setVisibility(View.VISIBLE);
                    bWeapon = false;
                    break;

                case TAG_BTN_WEAPON:
                    imgSwicher.setBackgroundResource(R.drawable.btn_before_0);
                    lv_weapon.setVisibility(View.VISIBLE);
                    lv_skill.setVisibility(View.INVISIBLE);
                    bWeapon = true;
                    break;

                // Starts TempActivity with the level and scene received in the intent, then closes
                // this screen.
                case TAG_BTN_BEGIN:
                    Intent intent2 = new Intent(BeforeGameActivity.this,
                            TempActivity.class);
                    intent2.putExtra("gameactivity", true);
                    intent2.putExtra("curlevel", iLevel);
                    intent2.putExtra("curscene", iScene);
                    startActivity(intent2);
                    finish();
                    break;

                }
            }

        }
    };

    /**
     * 技能等级上升，达到最高等级时记录成就
     */
    private void skillLvUp(int num) {
        
        // Reads the saved level, stores it plus one, and then rebuilds the row for that level so
        // its next price and requirement are shown.
        int iLv = app.getSkillLv(num);
        iLv++;
        app.saveSkillLv(num, iLv);
        skillUpdate(num,iLv);
        Toast.makeText(BeforeGameActivity.this, "升级成功", Toast.LENGTH_SHORT).show();
        skillAdapter.notifyDataSetChanged();

        // Each skill index records its own achievement id, and only on the step where the level
        // plus one equals Tools.iSkillMaxLv. If Tools.iSkillMaxLv were 10, the step from stored
        // level 8 to 9 would record it.
        if (iLv + 1 == Tools.iSkillMaxLv) {
            if (num == 0) {
                app.saveAchieve(26, 1);
            } else if (num == 1) {
                app.saveAchieve(25, 1);
            } else if (num == 2) {
            	app.saveAchieve(28, 1);
            }else if(num == 3){
            	app.saveAchieve(27, 1);
            }
        }
    }

    /**
     * Moves one skill's level table to iLV and copies the damage text, next upgrade price and
     * required hero level into its row. Lock is set to 1 because this is only reached through
     * skillLvUp, which only runs for unlocked rows.
     */
    private void skillUpdate(int num, int iLV) {

        switch (num) {
        case 0:
        	dizhenInfo.setSkillEntity(iLV);
        	SkillEntity entity2 = list_skill.get(num);
        	entity2.setLv(iLV);
        	entity2.setIntroduce(String.format("%s%d~%d%s", "对敌人造成",dizhenInfo.iLowDem,dizhenInfo.iHighDem,"点伤害"));
            entity2.setLock(1);
            entity2.setPrice(dizhenInfo.iUpdateGold);
            entity2.setiNeedHeroLV(dizhenInfo.iNeedHeroLv);
            break;
            
        case 1:
        	huoyuInfo.setSkillInfoEntity(iLV);
        	SkillEntity entity3 = list_skill.get(num);
        	entity3.setLv(iLV);
        	entity3.setIntroduce(String.format("%s%d~%d%s", "对敌人造成",huoyuInfo.iLowDem,huoyuInfo.iHighDem,"点伤害"));
            entity3.setLock(1);
            entity3.setPrice(huoyuInfo.iUpdateGold);
            entity3.setiNeedHeroLV(huoyuInfo.iNeedHeroLv);
            break;
            
        case 2:
        	luoShiInfo.setSkillInfoEntity(iLV);
        	SkillEntity entity4 = list_skill.get(num);
        	entity4.setLv(iLV);
        	entity4.setIntroduce(String.format("%s%d~%d%s", "对敌人造成",luoShiInfo.iLowDem,luoShiInfo.iHighDem,"点伤害"));
            entity4.setLock(1);
            entity4.setPrice(luoShiInfo.iUpdateGold);
            entity4.setiNeedHeroLV(luoShiInfo.iNeedHeroLv);
            break;
            
        case 3:
        	diciInfo.setSkillInfoEntity(iLV);
        	SkillEntity entity5 = list_skill.get(num);
        	entity5.setLv(iLV);
        	entity5.setIntroduce(String.format("%s%d~%d%s", "对敌人造成",diciInfo.iLowDem,diciInfo.iHighDem,"点伤害"));
            entity5.setLock(1);
            entity5.setPrice(diciInfo.iUpdateGold);
            entity5.setiNeedHeroLV(diciInfo.iNeedHeroLv);
            break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        
        super.onWindowFocusChanged(hasFocus);
        // Background sound 6 plays while the window has focus and pauses when it loses focus, for
        // example behind another activity.
        if(hasFocus){
            SoundManager.getInstance().playBgSound(BeforeGameActivity.this,6);
        }else{
            SoundManager.getInstance().pauseBgSound(6);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens LevelActivity for the same scene and finishes this screen. Other keys go
        // straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(BeforeGameActivity.this, LevelActivity.class);
            intent.putExtra("scene", iScene);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On ACTION_DOWN it shows the pressed image and posts the first step at once, and every later
     * step is posted by handleMessage itself. Returning false leaves the event unconsumed, so the
     * button's own touch handling still runs.
     */
    private View.OnTouchListener ontouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            int iTag = (Integer) v.getTag();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                Message msg = handler.obtainMessage();
                if (id == R.id.btn_add) {
                    v.setBackgroundResource(R.drawable.btn_add_1);
                    msg.what = MSG_BUY_ADD;
                } else if (id == R.id.btn_mul) {
                    v.setBackgroundResource(R.drawable.btn_mul_1);
                    msg.what = MSG_BUY_MUL;
                }
                bTouched = true;
                msg.arg1 = iTag;
                handler.sendMessage(msg);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (id == R.id.btn_add) {
                    v.setBackgroundResource(R.drawable.btn_add_0);
                } else if (id == R.id.btn_mul) {
                    v.setBackgroundResource(R.drawable.btn_mul_0);
                }
                // Clearing this flag and the pending repeats stops the repeat loop in the handler.
                bTouched = false;
                handler.removeMessages(MSG_BUY_ADD);
                handler.removeMessages(MSG_BUY_MUL);
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        
        super.onResume();

        // onResume also runs right after onCreate, when the views are already bound. Each time the
        // screen comes back, it reloads coins and weapon counts from app and refreshes both lists.
        iMoney = app.getCoin();
        iWeaponNum = app.getAllWeaponCount();
        weaponAdapter.notifyDataSetChanged();
        skillAdapter.notifyDataSetChanged();
        tvMoney.setText(" " + iMoney + " ");
        tvMoneyBian.setText(" " + iMoney + " ");
    }
    
    @Override
    protected void onDestroy() {
       
        // Drops view and data references, dismisses any open dialog, and swaps in null_layout
        // before super.onDestroy runs.
        lv_skill = null;
        lv_weapon = null;
        tv_curattack = null;
        tv_curblood = null;
        img_exp = null;
        imgSwicher = null;
        list_skill.clear();
        list_skill = null;
        arrWeaponName = null;
        arrWeaponIntro = null;
        iPrice = null;
        iWeaponNum = null;
        app = null;
        btn_shop = null;
        btn_skill1 = null;
        btn_skill2 = null;
        btn_weapon = null;
        btn_skill = null;
        btn_begin = null;
        tvMoney = null;
        tvMoneyBian = null;
        tvCurLV = null;
        tvCurLVBian = null;
        tvHeroLV = null;
        tvHeroLVBian = null;
        if (dialog != null) dialog.dismiss();
        dialog = null;
        tf = null;
        dizhenInfo = null;
        huoyuInfo = null;
        luoShiInfo = null;
        diciInfo = null;
        
        setContentView(R.layout.null_layout);
        
        super.onDestroy();
    }
    
    
    /**
     * Holds the looked-up views of one row and is stored in the row's tag, so recycled rows skip
     * findViewById. Fields ending in 2 are the "_bian" twins, and img_icon is filled in only by
     * the skill adapter.
     */
    private static class ViewHolder {
        Button btn_upgrade;
        ImageView img, img_icon;
        TextView tv_name, tv_introduce, tv_price, tv_lv;
        TextView tv_name2, tv_introduce2, tv_price2, tv_lv2;
    }
}
