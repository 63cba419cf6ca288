/*
 * Runs the shop screen, which has a coin-pack page paid through the pay manager and a tool page
 * where arrows are bought with coins. onCreate loads the coin total and per-weapon counts from
 * AppGame before initView builds three coin-pack rows into the ScrollLayout and three tool rows
 * into llTools. The single click listener switches pages, starts payments, opens the tool purchase
 * dialog and confirms it. The touch listener and mHandler repeat the dialog's add and minus steps
 * while a button is held, and mHandler also credits coins after a successful payment. iMoney and
 * iNum are in-memory copies that each purchase writes back through app.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.android.pay.common.EMPayManager;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.entertainment.tribalhero.MainActivity;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.Const;
import cn.solrelin.entertainment.tribalhero.utils.ScrollLayout;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

/**
 * Both pages use the same row button id, btn_item, so one listener serves them both and bMoney
 * tells the two pages apart.
 */
public class ShopActivity extends Activity {
	/**
	 * Read in initTools and used for every save and preference call. onDestroy clears it.
	 */
	private AppGame app;
	// 购物界面顶部的标题文字
	private TextView tv_Shop_title;
	/**
	 * Paired with tv_Shop_title, and Tools.miaobian is applied to it in initView.
	 */
	private TextView tv_Shop_title_bian;
	// 显示顶部金币数字
	private TextView tv_Top_money, tv_Top_money_bian,tv_item_dec_num;
	/**
	 * These fields are scratch references that are reassigned while looping over the tool rows in
	 * initView and after a purchase.
	 */
	private TextView tv_buy, tv_buy_bian,tv_buy_moneynum;
	private ImageView iv_money_normal;
	// 上部导航的两个按钮
	private Button btnTools, btnMoney;
	private Button btn_item;
	// 滑动用的布局
	private ScrollLayout scroll;
	private RelativeLayout rlMoney;
	private LinearLayout llTools;

	// 加减按钮是否按住
	private boolean bTouched;

	/**
	 * Payment results use the code MSG_PAY_TAG plus the pack index (1000 to 1002 for the three
	 * shown packs), which stays apart from the hold codes 3000 and 3001.
	 */
	private final int MSG_PAY_TAG = 1000;
	private final int MSG_BUY_ADD = 3000;
	private final int MSG_BUY_MUL = 3001;

	// 当前金币的数量
	private int iMoney;
	/**
	 * Owned count for each weapon, in the same index order as iPrice and the tool rows.
	 */
	private int[] iNum;

	// 购买工具的弹框
	private Dialog dialog;
	// 工具的显示价格
	private int[] iPrice = { 20, 40, 30 };
	
	/**
	 * True while the coin page is shown. It decides whether a btn_item click starts a payment or
	 * opens the tool dialog.
	 */
	private boolean bMoney;

	// 金币礼包显示的图片和文字
	int[] arrImgId = { R.drawable.shop_money_0, R.drawable.shop_money_2, R.drawable.shop_money_4};
	/**
	 * These arrays match arrImgId index by index, and the index also becomes the button tag used
	 * to pick the Const pay entries.
	 */
	String[] arrStringName = { "金币小礼包", "金币中礼包", "金币大礼包" };
	String[] arrStringDec = { "获得400金币", "获得1000金币", "获得1500金币" };
	String[] arrBuyString = {
			"恭喜您即将获得“金币小礼包”,金币数量增加400,信息费2元（不含通信费）,通过短信代收,是否确认购买?",
			"恭喜您即将获得“金币中礼包”,金币数量增加1000,信息费4元（不含通信费）,通过短信代收,是否确认购买?",
			"恭喜您即将获得“金币大礼包”,金币数量增加1500,信息费6元（不含通信费）,通过短信代收,是否确认购买?" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call in initView.
		setContentView(R.layout.activity_shop);
		// initTools runs first because initView reads iMoney and iNum to fill the labels and to
		// gray out unaffordable tools.
		initTools();
		initView();
	}

	/**
	 * 初始化工具数量和价格
	 */
	private void initTools() {
		// The cast assumes the application object is an AppGame.
		app = (AppGame) getApplicationContext();
		// 金币数量
		iMoney = app.getCoin();
		// 工具数量
		iNum = app.getAllWeaponCount();
	}

	/**
	 * 初始化页面数据
	 */
	private void initView() {
		// The typeface is loaded once here and shared by every numeric label built below.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Impact.ttf");
		// 主页面顶部标题和钱币
		rlMoney = (RelativeLayout) findViewById(R.id.rl_money);
		llTools = (LinearLayout) findViewById(R.id.ll_tools);

		tv_Shop_title_bian = (TextView) findViewById(R.id.tv_shop_title_bian);
		tv_Shop_title = (TextView) findViewById(R.id.tv_shop_title);
		tv_Top_money_bian = (TextView) findViewById(R.id.tv_top_money_bian);
		tv_Top_money = (TextView) findViewById(R.id.tv_top_money);
		// 按钮初始化
		btnTools = (Button) findViewById(R.id.btn_tools);
		btnMoney = (Button) findViewById(R.id.btn_money);

		btnMoney.setOnClickListener(mClick);
		btnTools.setOnClickListener(mClick);
		
		//针对屏幕的高度位置调整
		Display display = this.getWindowManager().getDefaultDisplay();
		// Scales vertical margins against a 600-pixel height. For example, on a 1200-pixel screen
		// fSh is 2, so a 30-pixel top margin becomes 60.
		float fSh= (float)display.getHeight()/600;
		
		RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)btnTools.getLayoutParams();
		params1.topMargin=(int)(params1.topMargin*fSh);
		btnTools.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams)btnMoney.getLayoutParams();
		params2.topMargin=(int)(params2.topMargin*fSh);
		btnMoney.setLayoutParams(params2);
		
		
		// 滑动页Id
		rlMoney = (RelativeLayout) findViewById(R.id.rl_money);
		scroll = (ScrollLayout) findViewById(R.id.scroll);

		tv_Top_money_bian.setTypeface(tf);
		tv_Top_money.setTypeface(tf);
		Tools.miaobian(tv_Shop_title_bian, 3 * Tools.DENSITY_LOCAL);
		Tools.miaobian(tv_Top_money_bian, 3 * Tools.DENSITY_LOCAL);
		tv_Top_money_bian.setText("" + iMoney);
		tv_Top_money.setText("" + iMoney);
		// Vertical gradient over 0 to 20 px. CLAMP keeps the end colours beyond that range. The
		// same shader object is set on several paints.
		Shader shader = new LinearGradient(0, 0, 0, 20,
				getResources().getColor(R.color.hero_level_1), getResources()
						.getColor(R.color.hero_level_2), Shader.TileMode.CLAMP);
		tv_Shop_title.getPaint().setShader(shader);
		// 子页面添加
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout moneyItem;
		// Builds one view per coin pack and adds it to the ScrollLayout.
		for (int i = 0; i < arrImgId.length; i++) {
			moneyItem = (RelativeLayout) inflater.inflate(
					R.layout.moneylist_item, null);

			Button btn_item = (Button) moneyItem.findViewById(R.id.btn_item);
			TextView tv_buy_bian = (TextView) moneyItem
					.findViewById(R.id.tv_buy_bian);
			TextView tv_buy = (TextView) moneyItem
					.findViewById(R.id.tv_buy);
			TextView tv_buy_moneynum = (TextView) moneyItem.findViewById(R.id.tv_buy_moneynum);
			TextView tv_item_name = (TextView) moneyItem
					.findViewById(R.id.tv_item_name);
			TextView tv_item_dec = (TextView) moneyItem
					.findViewById(R.id.tv_item_dec);
			ImageView iv_money_icon = (ImageView) moneyItem
					.findViewById(R.id.iv_money_icon);

			iv_money_icon.setBackgroundResource(arrImgId[i]);
			tv_item_name.setText(arrStringName[i]);
			tv_item_dec.setText(arrStringDec[i]);
			tv_buy_moneynum.setTypeface(tf);
			// The displayed price is (i+1)*2, which gives 2, 4 and 6 for packs 0, 1 and 2.
			tv_buy_moneynum.setText("￥"+(i+1)*2);
			Tools.miaobian(tv_buy_bian, 3 * Tools.DENSITY_LOCAL);
			tv_buy.getPaint().setShader(shader);
			// The tag is the pack index that mClick uses for the Const arrays and adds to
			// MSG_PAY_TAG.
			btn_item.setTag(i);
			btn_item.setOnClickListener(mClick);

			scroll.addView(moneyItem);
		}

		// Sets the ScrollLayout to screen index 1 and passes false to setScrollAble.
		scroll.scrollToScreen(1);
		scroll.setScrollAble(false);

		// 工具页面设置
		int[] iToolsImg = { R.drawable.weapon1_2, R.drawable.weapon2_2,R.drawable.weapon3_2};
		String[] sToolsName = { "寒冰箭", "穿刺箭","散射箭" };
		String[] sToolsDec = { "发射的箭能使敌人减速", "发射的箭能穿刺敌人", "发射三根不同方向的箭"};
		RelativeLayout[] toolsItems = new RelativeLayout[3];
		// Builds the three tool rows. Each row shows the owned count and price, and is grayed out
		// when the price exceeds the current coins.
		for (int i = 0; i < toolsItems.length; i++) {
			toolsItems[i] = (RelativeLayout) inflater.inflate(
					R.layout.toolslist_item, null);
			ImageView iv_money_icon = (ImageView) toolsItems[i]
					.findViewById(R.id.iv_money_icon);
			iv_money_icon.setBackgroundResource(iToolsImg[i]);
			TextView tv_item_name = (TextView) toolsItems[i]
					.findViewById(R.id.tv_item_name);
			tv_item_name.setText(sToolsName[i]);
			TextView tv_item_nameBian = (TextView) toolsItems[i]
					.findViewById(R.id.tv_item_nameBian);
			tv_item_nameBian.setText(sToolsName[i]);
			Tools.miaobian(tv_item_nameBian, 3);
			TextView tv_item_dec = (TextView) toolsItems[i]
					.findViewById(R.id.tv_item_dec);
			tv_item_dec.setText(sToolsDec[i]);
			tv_item_dec_num = (TextView) toolsItems[i]
					.findViewById(R.id.tv_item_dec_num);
			// The "n/999" format matters: later code recovers n by cutting off the last four
			// characters.
			tv_item_dec_num.setText(iNum[i]+"/999");
			tv_buy = (TextView) toolsItems[i]
					.findViewById(R.id.tv_buy);
			tv_buy_bian = (TextView) toolsItems[i].findViewById(R.id.tv_buy_bian);
			tv_buy_moneynum=(TextView) toolsItems[i].findViewById(R.id.tv_buy_moneynum);
			btn_item = (Button)toolsItems[i].findViewById(R.id.btn_item);
			iv_money_normal=(ImageView)toolsItems[i].findViewById(R.id.iv_money_normal);
			
			tv_buy_moneynum.setText(""+iPrice[i]);
			
			// Both branches attach the click listener, so tapping an unaffordable tool still
			// reaches mClick, which shows the "金币不足" toast.
			if (iPrice[i] > iMoney ) {
				tv_buy.setTextColor(getResources().getColor(R.color.shop_gray_0));
				tv_buy_bian.setTextColor(getResources().getColor(R.color.shop_gray_1));
				tv_buy_moneynum.setTextColor(getResources().getColor(R.color.shop_gray_1));
				iv_money_normal.setBackgroundResource(R.drawable.money_lock);
				btn_item.setBackgroundResource(R.drawable.btn_buy_2);
				btn_item.setTag(i);
				btn_item.setOnClickListener(mClick);
			} else {
				tv_buy.getPaint().setShader(shader);
				btn_item.setTag(i);
				btn_item.setOnClickListener(mClick);
			}

			Tools.miaobian(tv_buy_bian, 3);

		}
		// 添加工具项
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// A single params object with a raw 23-pixel left margin is shared by all three rows.
		params.leftMargin = 23;
		llTools.addView(toolsItems[0], 0, params);
		llTools.addView(toolsItems[1], 1, params);
		llTools.addView(toolsItems[2], 2, params);
		// The tool page starts hidden, which matches bMoney being true and the tools button
		// showing btn_tools_1.
		llTools.setVisibility(View.GONE);
		
		btnTools.setBackgroundResource(R.drawable.btn_tools_1);
		bMoney = true;

	}

	/**
	 * 页面的点击事件的集合
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A game sound plays on every click before the id is dispatched.
			SoundManager.getInstance().playGameSound(4);
			switch (v.getId()) {
			// Shows the tool page and clears bMoney, so btn_item clicks now open the purchase
			// dialog.
			case R.id.btn_tools:
				btnTools.setBackgroundResource(R.drawable.btn_tools_0);
				btnMoney.setBackgroundResource(R.drawable.btn_money_1);
				rlMoney.setVisibility(View.GONE);
				llTools.setVisibility(View.VISIBLE);
				bMoney=false;
				break;
			case R.id.btn_money:
				btnTools.setBackgroundResource(R.drawable.btn_tools_1);
				btnMoney.setBackgroundResource(R.drawable.btn_money_0);
				rlMoney.setVisibility(View.VISIBLE);
				llTools.setVisibility(View.GONE);
				bMoney=true;
				break;
			// One add step: the cost label grows by the item price, and the "n/999" count and the
			// bought counter each grow by one.
			case R.id.btn_add: {
				// 计算弹出的框中金币的加减
				int iTag = (Integer) v.getTag();
				TextView tvNumArrow = (TextView) ((RelativeLayout) v
						.getParent()).findViewById(R.id.tv_num_arrow);
				TextView tvNumBuy = (TextView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.tv_num_buy);
				TextView tvNumIcon = (TextView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.tv_icon_num);
				// 购买的累计价格
				int iTempMoney = Integer.valueOf(tvNumIcon.getText().toString()
						.trim());
				iTempMoney += iPrice[iTag];
				tvNumIcon.setText(iTempMoney + "");
				// 累计的数量
				String tempString = tvNumArrow.getText().toString().trim();
				// Drops the trailing "/999", so "12/999" becomes "12".
				tempString = tempString.substring(0, tempString.length() - 4);
				int iNumArr = Integer.valueOf(tempString);
				iNumArr++;
				tvNumArrow.setText(iNumArr + "/999");
				// 已加的数量
				int iBuyNum = Integer.valueOf(tvNumBuy.getText().toString()
						.trim());
				iBuyNum++;

				tvNumBuy.setText(iBuyNum + "");
			}
				break;
			case R.id.btn_mul: {
				int iTag = (Integer) v.getTag();
				// 计算弹出的框中金币的加减
				TextView tvNumArrow = (TextView) ((RelativeLayout) v
						.getParent()).findViewById(R.id.tv_num_arrow);
				TextView tvNumBuy = (TextView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.tv_num_buy);
				TextView tvNumIcon = (TextView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.tv_icon_num);
				// 已加的数量
				int iBuyNum = Integer.valueOf(tvNumBuy.getText().toString()
						.trim());
				iBuyNum--;
				// The bought counter cannot go below zero. At zero, nothing changes.
				if (iBuyNum >= 0) {
					tvNumBuy.setText(iBuyNum + "");
					// 购买的累计价格
					int iTempMoney = Integer.valueOf(tvNumIcon.getText()
							.toString().trim());
					iTempMoney -= iPrice[iTag];
					tvNumIcon.setText(iTempMoney + "");
					// 累计的数量
					String tempString = tvNumArrow.getText().toString().trim();
					tempString = tempString.substring(0,
							tempString.length() - 4);
					int iNumArr = Integer.valueOf(tempString);
					iNumArr--;
					tvNumArrow.setText(iNumArr + "/999");

				}
			}
				break;
			// Confirms the dialog. The cost label holds the total price and the arrow label holds
			// the owned count plus the units added.
			case R.id.btn_ok: {
				int iTag = (Integer) v.getTag();
				// 弹框的确定后的处理
				TextView tvNumArrow = (TextView) ((RelativeLayout) v
						.getParent()).findViewById(R.id.tv_num_arrow);
				TextView tvNumIcon = (TextView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.tv_icon_num);

				String tempString = tvNumArrow.getText().toString().trim();
				tempString = tempString.substring(0, tempString.length() - 4);
				int iNumArr = Integer.valueOf(tempString);
				// 购买的累计价格
				int iTempMoney = Integer.valueOf(tvNumIcon.getText().toString()
						.trim());
				// When the total exceeds the coins, only a toast appears and the dialog stays open
				// with its values unchanged.
				if (iMoney - iTempMoney < 0) {
					Toast.makeText(ShopActivity.this, "金币不足", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// 扣除金币
				iMoney = iMoney - iTempMoney;
				// The new count replaces the old one, because the dialog started from iNum[iTag]
				// and added the bought units to it.
				iNum[iTag] = iNumArr;

				// 保存操作数据 iTag购买的序号 iNumArr 购买的数量
				app.saveWeaponCount(iTag, iNum[iTag]);
				app.saveCoin(iMoney);
				app.saveAchieve(1,1);
				// Every row is refreshed because the lower coin total can put other tools out of
				// reach.
				for (int j = 0; j < 3; j++) {
					RelativeLayout rlLayout = (RelativeLayout) llTools
							.getChildAt(j);
					tv_buy = (TextView) rlLayout
							.findViewById(R.id.tv_buy);
					tv_buy_bian = (TextView) rlLayout.findViewById(R.id.tv_buy_bian);
					tv_buy_moneynum=(TextView) rlLayout.findViewById(R.id.tv_buy_moneynum);
					btn_item = (Button)rlLayout.findViewById(R.id.btn_item);
					iv_money_normal=(ImageView)rlLayout.findViewById(R.id.iv_money_normal);
					
					tv_item_dec_num = (TextView) rlLayout
							.findViewById(R.id.tv_item_dec_num);
					tv_item_dec_num.setText(iNum[j]+"/999");
					if (iPrice[j] > iMoney) {
						tv_buy.getPaint().setShader(null);
						tv_buy.setTextColor(getResources().getColor(R.color.shop_gray_0));
						tv_buy_bian.setTextColor(getResources().getColor(R.color.shop_gray_1));
						tv_buy_moneynum.setTextColor(getResources().getColor(R.color.shop_gray_1));
						iv_money_normal.setBackgroundResource(R.drawable.money_lock);
						btn_item.setBackgroundResource(R.drawable.btn_buy_2);
					} else {
						Shader shader = new LinearGradient(0, 0, 0, 20,
								getResources().getColor(R.color.hero_level_1),
								getResources().getColor(R.color.hero_level_2),
								Shader.TileMode.CLAMP);
						tv_buy.getPaint().setShader(shader);
						btn_item.setTag(j);
						btn_item.setOnClickListener(mClick);
					}
					Tools.miaobian(tv_buy_bian, 3);
				}

				tv_Top_money_bian.setText(iMoney + "");
				tv_Top_money.setText(iMoney + "");

				// dialog is not null here because btn_ok exists only inside a dialog created by
				// the btn_item branch.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
				break;
			case R.id.btn_item:{
				// On the coin page, a successful app.doVerification() is needed before any payment
				// starts.
				if(bMoney){
					if (!app.doVerification()) {
						Toast.makeText(ShopActivity.this, "付费失败", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					final int iTag = (Integer) v.getTag();
					// The pack index selects the matching entry in each Const pay array.
					EMPayManager.payAutoOperators(ShopActivity.this, Const.BUY_ID[iTag],
							Const.BUY_MONEY[iTag], Const.PAY_CODE_W[iTag], Const.PAY_CODE[iTag], 0, "",
							false, new OnPayFinishListener() {
								@Override
								public void onPayFinish(int state) {
									System.out.println("i am onPayFinish method");
									// 1 和 4 为支付成功
									if (state == 1 || state == 4) {
										Message msg = mHandler.obtainMessage();
										msg.what = MSG_PAY_TAG + iTag;
										mHandler.sendMessage(msg);

										// 支付成功后设置次过关操作未认证
										app.setStringPrefSec("verification", "false");
										System.out.println("i am PAY_STATE_SUCCESS");
									} else if (state == 2) {
										System.out.println("i am PAY_STATE_CANCEL");
									} else if (state == 3) {
										System.out.println("i am PAY_STATE_ERROR");
									} else if (state == 0) {
										System.out.println("i am PAY_STATE_FAILED");
									}

								}
							});
				}else{
					// Ignores taps while a purchase dialog is already showing, so two dialogs are
					// never stacked.
					if (dialog != null && dialog.isShowing()) {
						break;
					}
					int iTag = (Integer) v.getTag();
					// 判断金币是不是够用
					if (iPrice[iTag] > iMoney) {
						Toast.makeText(ShopActivity.this, "金币不足", Toast.LENGTH_LONG)
								.show();
						return;
					}
					// A new dialog is built for each purchase. Its buttons carry the tool index as
					// their tag.
					dialog = new Dialog(ShopActivity.this, R.style.dialog1);
					dialog.setContentView(R.layout.buy);
					// 获得弹框中的按钮
					Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);
					Button btnMul = (Button) dialog.findViewById(R.id.btn_mul);
					Button btnMOK = (Button) dialog.findViewById(R.id.btn_ok);
					// Add and minus get touch listeners so they can repeat while held. OK uses the
					// click path.
					btnAdd.setOnTouchListener(ontouch);
					btnMul.setOnTouchListener(ontouch);
					btnMOK.setOnClickListener(mClick);

					btnAdd.setTag(iTag);
					btnMul.setTag(iTag);
					btnMOK.setTag(iTag);

					TextView tvNumArrow = (TextView) dialog
							.findViewById(R.id.tv_num_arrow);
					TextView tvNumBuy = (TextView) dialog
							.findViewById(R.id.tv_num_buy);
					TextView tvNumIcon = (TextView) dialog
							.findViewById(R.id.tv_icon_num);

					// The dialog starts from the current owned count with 0 bought and a cost of
					// 0.
					tvNumArrow.setText(iNum[iTag] + "/999");
					tvNumBuy.setText(0 + "");
					tvNumIcon.setText(0 + "");
					dialog.show();

					tv_Top_money_bian.setText(iMoney + "");
					tv_Top_money.setText(iMoney + "");
				}
				
				break;

			}
			default:
				break;
			}
		}
	};

	/**
	 * 弹框上按钮的触摸处理事件
	 */
	private View.OnTouchListener ontouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			// The tag holds the tool index, which is passed to mHandler in arg1.
			int iTag = (Integer) v.getTag();
			// On press, the button image changes, bTouched is set and the first step is sent at
			// once. mHandler then repeats the step while bTouched stays true.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Message msg = mHandler.obtainMessage();
				if (id == R.id.btn_add) {
					v.setBackgroundResource(R.drawable.btn_add_1);
					msg.what = MSG_BUY_ADD;
				} else if (id == R.id.btn_mul) {
					v.setBackgroundResource(R.drawable.btn_mul_1);
					msg.what = MSG_BUY_MUL;
				}
				bTouched = true;
				msg.arg1 = iTag;
				mHandler.sendMessage(msg);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (id == R.id.btn_add) {
					v.setBackgroundResource(R.drawable.btn_add_0);
				} else if (id == R.id.btn_mul) {
					v.setBackgroundResource(R.drawable.btn_mul_0);
				}
				// Clearing bTouched ends the repeat chain at the next handler check.
				bTouched = false;
			}
			// Returning false leaves the event unconsumed.
			return false;
		}
	};

	/**
	 * 处理长按加减和支付成功的消息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message applies one step and schedules the next one 200 ms later, as long as
			// the dialog is showing and the button is held. For example, holding add on tool 0
			// (price 20) for about half a second runs at 0, 200 and 400 ms, giving a cost of 60
			// and 3 bought.
			if (msg.what == MSG_BUY_ADD) {
				if (dialog != null && dialog.isShowing() && bTouched) {
					// 购买工具界面的按钮处理
					TextView tvNumArrow = (TextView) dialog
							.findViewById(R.id.tv_num_arrow);
					TextView tvNumBuy = (TextView) dialog
							.findViewById(R.id.tv_num_buy);
					TextView tvNumIcon = (TextView) dialog
							.findViewById(R.id.tv_icon_num);
					// 购买的累计价格
					int iTempMoney = Integer.valueOf(tvNumIcon.getText()
							.toString().trim());
					iTempMoney += iPrice[msg.arg1];
					// The spaces added around the number are removed by trim() when the label is
					// parsed again.
					tvNumIcon.setText(" " + iTempMoney + " ");
					// 累计的数量
					String tempString = tvNumArrow.getText().toString().trim();
					tempString = tempString.substring(0,
							tempString.length() - 4);
					int iNumArr = Integer.valueOf(tempString);
					iNumArr++;
					tvNumArrow.setText(iNumArr + "/999");
					// 已加的数量
					int iBuyNum = Integer.valueOf(tvNumBuy.getText().toString()
							.trim());
					iBuyNum++;
					tvNumBuy.setText("" + iBuyNum);

					Message msg1 = mHandler.obtainMessage();
					msg1.what = MSG_BUY_ADD;
					msg1.arg1 = msg.arg1;

					mHandler.sendMessageDelayed(msg1, 200);
				}
			} else if (msg.what == MSG_BUY_MUL) {
				if (dialog != null && dialog.isShowing() && bTouched) {

					// 计算弹出的框中金币的加减
					TextView tvNumArrow = (TextView) dialog
							.findViewById(R.id.tv_num_arrow);
					TextView tvNumBuy = (TextView) dialog
							.findViewById(R.id.tv_num_buy);
					TextView tvNumIcon = (TextView) dialog
							.findViewById(R.id.tv_icon_num);
					// 已加的数量
					int iBuyNum = Integer.valueOf(tvNumBuy.getText().toString()
							.trim());
					iBuyNum--;
					// At zero the step is skipped and no further message is scheduled, so the
					// chain stops on its own.
					if (iBuyNum >= 0) {
						tvNumBuy.setText(iBuyNum + "");
						// 购买的累计价格
						int iTempMoney = Integer.valueOf(tvNumIcon.getText()
								.toString().trim());
						iTempMoney -= iPrice[msg.arg1];
						tvNumIcon.setText(iTempMoney + "");
						// 累计的数量
						String tempString = tvNumArrow.getText().toString()
								.trim();
						tempString = tempString.substring(0,
								tempString.length() - 4);
						int iNumArr = Integer.valueOf(tempString);
						iNumArr--;
						tvNumArrow.setText(iNumArr + "/999");
						Message msg1 = mHandler.obtainMessage();
						msg1.what = MSG_BUY_MUL;
						msg1.arg1 = msg.arg1;

						mHandler.sendMessageDelayed(msg1, 200);
					}
				}
			} else {
				// Any other code is a payment result, and the pack index is recovered by
				// subtracting MSG_PAY_TAG. Indexes 0 to 2 give 400, 1000 and 1500 coins, matching
				// arrStringDec.
				int iTag = msg.what - MSG_PAY_TAG;
				int iGotIcon=0;
				switch (iTag) {
				case 0:
					iGotIcon=400;
					break;
				case 1:
					iGotIcon=1000;
					break;
				case 2:
					iGotIcon=1500;
					break;
				case 3:
					iGotIcon=2100;
					break;
				case 4:
					iGotIcon=2700;
				default:
					break;
				}

				// 保存增加后的金币数量
				app.saveCoin(app.getCoin() + iGotIcon);
				// 加入金币数量显示中
				iMoney += iGotIcon;
				tv_Top_money_bian.setText(iMoney + "");
				tv_Top_money.setText(iMoney + "");
				
				app.saveAchieve(2, 1);
				// 购买的所有金币数量记录
				int iBuyAllIcon = Integer.valueOf(app.getStringPrefSec(
						"buy_allcoin", "0"));
				if (iBuyAllIcon < 5000) {
					iBuyAllIcon += iGotIcon;
					app.setStringPrefSec("buy_allcoin", iBuyAllIcon + "");
					if (iBuyAllIcon >= 1000 && iBuyAllIcon < 3000) {
						app.saveAchieve(3, 1);
					} else if (iBuyAllIcon >= 3000 && iBuyAllIcon < 5000) {
						app.saveAchieve(4, 1);
					} else if (iBuyAllIcon >= 5000) {
						app.saveAchieve(5, 1);
					}
				}
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Background sound 6 plays while the window has focus and is paused when focus is lost.
		if (hasFocus) {
			// 播放背景声音
			SoundManager.getInstance().playBgSound(this, 6);
		} else {
			SoundManager.getInstance().pauseBgSound(6);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When "beforegame" is set, the shop just closes. Otherwise MainActivity is started
			// with "backmian" set before this activity finishes.
			if (getIntent().getBooleanExtra("beforegame", false)) {
				this.finish();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("backmian", true);
				startActivity(intent);
				this.finish();
			}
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
		// Drops view, app and price references, then swaps in a different layout before the
		// superclass call.
		app = null;

		tv_Shop_title_bian = null;
		tv_Shop_title = null;
		tv_Top_money_bian = null;
		tv_Top_money = null;

		llTools = null;
		iPrice = null;
		setContentView(R.layout.null_layout);
		super.onDestroy();
	}

}
