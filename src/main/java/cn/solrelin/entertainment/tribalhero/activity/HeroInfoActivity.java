/*
 * Shows the hero's current and next-level attack and life, an experience bar, the coin balance and
 * a list of four skills, and lets the player unlock or upgrade those skills with coins. initTools
 * builds the four SkillEntity rows from saved levels and lock flags. initView then fills the
 * header views and binds the adapter; that order matters because the adapter and the click
 * listener read list, app, iMoney and tf. Every clickable view shares one listener that routes by
 * the view's Integer tag. Tags 0 to 3 are skill rows, and the larger constants are the shop, two
 * passive-skill buttons and the dialog's cancel button. A purchase lowers iMoney, saves coins,
 * lock or level through AppGame and redraws the list.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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

/**
 * 功能：英雄信息
 */
public class HeroInfoActivity extends Activity {
	/**
	 * 技能信息列表
	 */
	private ListView lv_skill;
	/**
	 * 攻击力TextView
	 */
	private TextView tv_curattack;
	/**
	 * 总血量TextView
	 */
	private TextView tv_curblood;
	/**
	 * 下级攻击力TextView
	 */
	private TextView tv_nextattack;
	/**
	 * 下级总血量TextView
	 */
	private TextView tv_nextblood;
	/**
	 * 英雄经验ImageView
	 */
	private ImageView img_exp;
	/**
	 * Application类
	 */
	private AppGame app;
	/**
	 * 技能信息Entity在该List中
	 */
	private ArrayList<SkillEntity> list;
	/**
	 * 商店Button
	 */
	private Button btn_shop;
	/**
	 * The two passive-skill buttons; each opens its description dialog only once the saved hero
	 * level reaches the threshold checked in onClick.
	 */
	private Button btn_skill1;
	private Button btn_skill2;
	/**
	 * Tags for the buttons that are not skill rows. They must stay at 4 or above, because onClick
	 * treats any tag below 4 as a row index into list.
	 */
	final int TAG_BTN_SHOP = 11;
	final int TAG_BTN_SKILL1 = 12;
	final int TAG_BTN_SKILL2 = 13;
	final int TAG_DIALOG_CANCEL = 14;

	/** 拥有金币TextView */
	private TextView tvMoney;
	/** 拥有金币TextView描边 */
	private TextView tvMoneyBian;
	/** 当前等级TextView */
	private TextView tvCurLV;
	/** 当前等级TextView描边 */
	private TextView tvCurLVBian;
	/** 下一等级TextView */
	private TextView tvNextLV;
	/** 下一等级TextView描边 */
	private TextView tvNextLVBian;
	/** 英雄等级TextView */
	private TextView tvHeroLV;
	/** 英雄等级TextView描边 */
	private TextView tvHeroLVBian;

	/**
	 * The skill-description dialog built most recently; the handler replaces it, and both the
	 * cancel tag and onDestroy dismiss it.
	 */
	private Dialog dialog;
	/** 字体 */
	private Typeface tf;
	/** 地震Entity */
	private SkillDiZhenInfoEntity dizhenInfo;
	/** 火雨Entity */
	private SkillHuoyuInfoEntity huoyuInfo;
	/** 落石Entity */
	private SkillLuoShiInfoEntity luoShiInfo;
	/** 地刺Entity */
	private SkillDiciInfoEntity diciInfo;
	/** 拥有金币 */
	private int iMoney;
	/** 英雄等级 */
	private int iHeroLv;

	/**
	 * Message codes that onClick posts to the handler; each one selects which passive skill's icon
	 * and description the dialog shows.
	 */
	final int MSG_SKILL1 = 1;
	final int MSG_SKILL2 = 2;
	/**
	 * For MSG_SKILL1 or MSG_SKILL2, builds and shows the description dialog from the
	 * info_skill_dialog layout; any other code only plays the sound. The cancel button gets the
	 * shared listener and TAG_DIALOG_CANCEL, so closing goes through onClick instead of a listener
	 * of its own.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SoundManager.getInstance().playGameSound(4);
			switch (msg.what) {
			case MSG_SKILL1:
				// Each message closes the dialog the field holds before a new one takes its place,
				// so the cancel branch always reaches the dialog that is open.
				if (dialog != null) dialog.dismiss();
				dialog = new Dialog(HeroInfoActivity.this, R.style.dialog1);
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
			case MSG_SKILL2:
				if (dialog != null) dialog.dismiss();
				dialog = new Dialog(HeroInfoActivity.this, R.style.dialog1);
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
			default:
				break;

			}
		}

	};
	/**
	 * Draws one row per SkillEntity in list. getCount follows list.size(), so a row's position
	 * equals the skill index 0 to 3 that onClick and AppGame use. getItem returns the position,
	 * not the entity.
	 */
	private BaseAdapter skillAdapter = new BaseAdapter() {
		// Shared across calls and reassigned at the start of each getView, so it only points at
		// the row being drawn.
		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates skill_item once, caches its views in a ViewHolder stored as the
			// view's tag, and applies the font and the outline setup. Recycled rows skip all of
			// that and reuse the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(HeroInfoActivity.this)
						.inflate(R.layout.skill_item, null);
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
				holder.img_icon = (ImageView) convertView
						.findViewById(R.id.img_coin);
				holder.tv_lv.setTypeface(tf);
				holder.tv_lv2.setTypeface(tf);
				holder.tv_price.setTypeface(tf);
				holder.tv_price2.setTypeface(tf);
				Tools.miaobian(holder.tv_name2, 3.0f * Tools.DENSITY_LOCAL);
				Tools.miaobian(holder.tv_price2, 3.0f * Tools.DENSITY_LOCAL);
				Tools.miaobian(holder.tv_lv2, 3.0f * Tools.DENSITY_LOCAL);
				Tools.miaobian(holder.tv_introduce2,
						3.0f * Tools.DENSITY_LOCAL);
				holder.btn_upgrade = (Button) convertView
						.findViewById(R.id.btn_upgrade);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The format string becomes "skill%01d_1", so position 0 looks up drawable skill1_1
			// and position 3 looks up skill4_1.
			String sName = String
					.format("skill%01d_" + 1, position + 1);
			int iId = getResources().getIdentifier(sName, "drawable",
					getPackageName());
			holder.img.setImageResource(iId);
			// The price is recoloured on every bind, so a recycled row never keeps an old colour.
			// Example: a price of 300 with iMoney at 250 takes the hero_info_hong branch, and with
			// iMoney at 300 it takes hero_level_2.
			if (list.get(position).getPrice() > iMoney) {
				holder.tv_price.setTextColor(getResources().getColor(
						R.color.hero_info_hong));
			} else {
				holder.tv_price.setTextColor(getResources().getColor(
						R.color.hero_level_2));
			}

			holder.tv_name.setText(list.get(position).getName());
			holder.tv_introduce.setText(list.get(position).getIntroduce());
			// A price of 0 hides both the price and the coin icon; any other price is shown padded
			// with one space on each side.
			if (list.get(position).getPrice() == 0) {
				holder.tv_price.setVisibility(View.GONE);
				holder.img_icon.setVisibility(View.GONE);
			} else {
				holder.tv_price.setVisibility(View.VISIBLE);
				holder.tv_price.setText(" " + list.get(position).getPrice()
						+ " ");
				holder.img_icon.setVisibility(View.VISIBLE);
			}
			// Levels are stored from 0 and shown one higher, so a saved level of 0 reads 1.
			holder.tv_lv.setText(String.valueOf(list.get(position).getLv() + 1));

			// The views ending in 2 repeat the name, introduction, price and level and were given
			// outlines at inflate time. They are kept in step with the main views here, but only
			// the main price view is coloured.
			holder.tv_name2.setText(list.get(position).getName());
			holder.tv_introduce2.setText(list.get(position).getIntroduce());
			if (list.get(position).getPrice() == 0) {
				holder.tv_price2.setVisibility(View.GONE);
			} else {
				holder.tv_price2.setVisibility(View.VISIBLE);
				holder.tv_price2
						.setText(" " + list.get(position).getPrice() + " ");
			}
			holder.tv_lv2.setText(String.valueOf(list.get(position).getLv() + 1));

			// The row position becomes the button's tag, and onClick reads it back as the skill
			// index.
			holder.btn_upgrade.setTag(position);
			holder.btn_upgrade.setOnClickListener(onClick);
			// A lock value of 1 gives the upgrade background; any other value gives the
			// unlocked-selector background.
			if (list.get(position).getLock() == 1) {
				holder.btn_upgrade
						.setBackgroundResource(R.drawable.btn_upgrade_selector);
			} else {
				holder.btn_upgrade
						.setBackgroundResource(R.drawable.btn_unlocked_selector);
			}

			// 当技能等级达到最大值时按钮换成“Max”
			if (app.getSkillLv(position) + 1 >= Tools.iSkillMaxLv) {
				holder.btn_upgrade
						.setBackgroundResource(R.drawable.info_btn_max);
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
			return list.size();
		}
	};

	/**
	 * 点击监听
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		// Every view bound to this listener must carry an Integer tag, since the cast throws
		// otherwise. Tags below 4 are skill rows and go through the purchase path; larger tags go
		// to the switch over the button constants.
		@Override
		public void onClick(View v) {
			SoundManager.getInstance().playGameSound(4);
			int position = (Integer) v.getTag();
			// On the row path the coin check comes first, then for each skill a level cap and a
			// hero-level requirement. The price is deducted only if all of these pass.
			if (position < 4) {
				// 技能解锁或升级
				if (iMoney >= list.get(position).getPrice()) {
					// The four cases have the same shape and differ only in the required level
					// that selects the unlock wording: 2 for skill 0 and 3 for skills 1 to 3. A
					// saved skill level of 9 or more stops with the max-level toast before any
					// coins are taken.
					switch (position) {
					case 0:
						if (app.getSkillLv(position) >= 9) {
							Toast.makeText(HeroInfoActivity.this, "已达到最高等级", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// The check uses iHeroLv plus one, the level as shown. Example: iHeroLv of
						// 1 against a requirement of 3 gives 2 < 3, so the click stops with a
						// toast naming level 3; with iHeroLv of 2 it passes.
						if (iHeroLv + 1 < list.get(position).getiNeedHeroLV()) {
							// A requirement equal to this value gets the unlock message and any
							// other value gets the upgrade message; both branches return without
							// charging.
							if (list.get(position).getiNeedHeroLV() == 2) {
								Toast.makeText(
										HeroInfoActivity.this,
										"解锁需要英雄等级"
												+ list.get(position)
														.getiNeedHeroLV(), Toast.LENGTH_SHORT)
										.show();
								return;
							}
							Toast.makeText(
									HeroInfoActivity.this,
									"升级需要英雄等级"
											+ list.get(position)
													.getiNeedHeroLV(), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						break;
					case 1:
						if (app.getSkillLv(position) >= 9) {
							Toast.makeText(HeroInfoActivity.this, "已达到最高等级", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (iHeroLv + 1 < list.get(position).getiNeedHeroLV()) {
							if (list.get(position).getiNeedHeroLV() == 3) {
								Toast.makeText(
										HeroInfoActivity.this,
										"解锁需要英雄等级"
												+ list.get(position)
														.getiNeedHeroLV(), Toast.LENGTH_SHORT)
										.show();
								return;
							}
							Toast.makeText(
									HeroInfoActivity.this,
									"升级需要英雄等级"
											+ list.get(position)
													.getiNeedHeroLV(), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						break;
					case 2:
						if (app.getSkillLv(position) >= 9) {
							Toast.makeText(HeroInfoActivity.this, "已达到最高等级", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (iHeroLv + 1 < list.get(position).getiNeedHeroLV()) {
							if (list.get(position).getiNeedHeroLV() == 3) {
								Toast.makeText(
										HeroInfoActivity.this,
										"解锁需要英雄等级"
												+ list.get(position)
														.getiNeedHeroLV(), Toast.LENGTH_SHORT)
										.show();
								return;
							}
							Toast.makeText(
									HeroInfoActivity.this,
									"升级需要英雄等级"
											+ list.get(position)
													.getiNeedHeroLV(), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						break;
					case 3:
						if (app.getSkillLv(position) >= 9) {
							Toast.makeText(HeroInfoActivity.this, "已达到最高等级", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (iHeroLv + 1 < list.get(position).getiNeedHeroLV()) {
							if (list.get(position).getiNeedHeroLV() == 3) {
								Toast.makeText(
										HeroInfoActivity.this,
										"解锁需要英雄等级"
												+ list.get(position)
														.getiNeedHeroLV(), Toast.LENGTH_SHORT)
										.show();
								return;
							}
							Toast.makeText(
									HeroInfoActivity.this,
									"升级需要英雄等级"
											+ list.get(position)
													.getiNeedHeroLV(), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						break;

					default:
						break;
					}
					// This is reached only when every check passed and the coins suffice. A locked
					// skill is unlocked at its current price, and an unlocked one is levelled by
					// skillLvUp, which also sets the entity's price for the following level.
					iMoney -= list.get(position).getPrice();
					// Unlocking sets lock 1 on the entity and saves it through AppGame, so the row
					// and the saved state change together; the skill level stays the same.
					if (list.get(position).getLock() == 0) {
						list.get(position).setLock(1);
						app.saveSkillLock(position, 1);
						Toast.makeText(HeroInfoActivity.this, "解锁成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						skillLvUp(position);
					}
					// Coins are saved after the change, and achievement 1 is recorded with value 1
					// on every purchase. Both money views and the list are then redrawn, so price
					// colours follow the new balance.
					app.saveCoin(iMoney);
					app.saveAchieve(1, 1);
					tvMoney.setText(" " + iMoney + " ");
					tvMoneyBian.setText(" " + iMoney + " ");
					skillAdapter.notifyDataSetChanged();
				} else {
					// With too few coins nothing is saved. The toast wording follows the lock
					// flag: the upgrade message for lock 1, otherwise the unlock message.
					if (list.get(position).getLock() == 1) {
						Toast.makeText(HeroInfoActivity.this, "升级失败,请充值", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(HeroInfoActivity.this, "解锁失败,请充值", Toast.LENGTH_SHORT)
								.show();
					}

				}
			} else {
				switch (position) {
				// Opens ShopActivity with the beforegame extra set to true; onResume reads the
				// coin count again when this screen returns.
				case TAG_BTN_SHOP:
					startActivity(new Intent(HeroInfoActivity.this,
							ShopActivity.class).putExtra("beforegame", true));
					break;
				case TAG_BTN_SKILL1:
					// The saved hero_lv string is parsed on each click. A value of 1 or more opens
					// the first skill's dialog and 2 or more opens the second, matching the
					// backgrounds chosen in initView.
					int hero_lv = Integer.valueOf(app.getStringPrefSec(
							"hero_lv", "0"));
					if (hero_lv >= 1) {
						handler.sendEmptyMessage(MSG_SKILL1);
					} else {
						Toast.makeText(HeroInfoActivity.this,
								"该技能解锁需要英雄等级达到2级", Toast.LENGTH_LONG).show();
					}

					break;
				case TAG_BTN_SKILL2:
					hero_lv = Integer.valueOf(app.getStringPrefSec("hero_lv",
							"0"));
					if (hero_lv >= 2) {
						handler.sendEmptyMessage(MSG_SKILL2);
					} else {
						Toast.makeText(HeroInfoActivity.this,
								"该技能解锁需要英雄等级达到3级", Toast.LENGTH_LONG).show();
					}
					break;
				case TAG_DIALOG_CANCEL:
					// Dismisses the dialog only if it is showing; the field keeps its reference
					// until the next message or onDestroy.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heroinfo);
		// initTools must run first, because initView binds the adapter, which reads list.
		initTools();
		initView();
	}

	/**
	 * Builds the four SkillEntity rows in the fixed order of skill indices 0 to 3, using the saved
	 * level string and the lock array. The level string defaults to "0-0-0-0" and must hold four
	 * dash-separated integers, since indices 0 to 3 are parsed without checks. Each skill's info
	 * entity is set to its level and then supplies the damage range for the introduction, the
	 * upgrade cost and the required hero level.
	 */
	private void initTools() {
		app = (AppGame) getApplication();
		list = new ArrayList<SkillEntity>();
		SkillEntity entity;
		SkillEntity huoyuEntity;
		SkillEntity luoShiEntity;
		SkillEntity diciEntity;
		String[] arr_skill_lv = app.getStringPrefSec("skill_lv", "0-0-0-0")
				.split("-");
		dizhenInfo = new SkillDiZhenInfoEntity();
		dizhenInfo.setSkillEntity(Integer.valueOf(arr_skill_lv[0]));
		int[] skillLock = app.getAllSkillLock();
		// The two branches differ only in the lock argument: 0 when the saved flag is 0 and 1 for
		// any other value, so lock flags in list are always 0 or 1. For a range of 10 to 15 the
		// introduction reads 对敌人造成10~15点伤害.
		if (skillLock[0] == 0) {
			entity = new SkillEntity(getResources().getStringArray(
					R.array.skillname)[0], String.format("%s%d~%d%s", "对敌人造成",
					dizhenInfo.iLowDem, dizhenInfo.iHighDem, "点伤害"),
					Integer.valueOf(arr_skill_lv[0]),
					dizhenInfo.iUpdateGold, 0,
					dizhenInfo.iNeedHeroLv);
		} else {
			entity = new SkillEntity(getResources().getStringArray(
					R.array.skillname)[0], String.format("%s%d~%d%s", "对敌人造成",
					dizhenInfo.iLowDem, dizhenInfo.iHighDem, "点伤害"),
					Integer.valueOf(arr_skill_lv[0]),
					dizhenInfo.iUpdateGold, 1,
					dizhenInfo.iNeedHeroLv);
		}
		// The list order must match the skill index, because the adapter, onClick and skillUpdate
		// all use list.get(index).
		list.add(entity);

		huoyuInfo = new SkillHuoyuInfoEntity();
		huoyuInfo.setSkillInfoEntity(Integer.valueOf(arr_skill_lv[1]));
		if (skillLock[1] == 0) {
			huoyuEntity = new SkillEntity(getResources().getStringArray(
					R.array.skillname)[1], String.format("%s%d~%d%s", "对敌人造成",
					huoyuInfo.iLowDem, huoyuInfo.iHighDem, "点伤害"),
					Integer.valueOf(arr_skill_lv[1]),
					huoyuInfo.iUpdateGold, 0,
					huoyuInfo.iNeedHeroLv);
		} else {
			huoyuEntity = new SkillEntity(getResources().getStringArray(
					R.array.skillname)[1], String.format("%s%d~%d%s", "对敌人造成",
					huoyuInfo.iLowDem, huoyuInfo.iHighDem, "点伤害"),
					Integer.valueOf(arr_skill_lv[1]),
					huoyuInfo.iUpdateGold, 1,
					huoyuInfo.iNeedHeroLv);
		}
		list.add(huoyuEntity);

		luoShiInfo = new SkillLuoShiInfoEntity();
		luoShiInfo.setSkillInfoEntity(Integer.valueOf(arr_skill_lv[2]));
		if (skillLock[2] == 0) {
			luoShiEntity = new SkillEntity(getResources().getStringArray(
					R.array.skillname)[2], String.format("%s%d~%d%s", "对敌人造成",
					luoShiInfo.iLowDem, luoShiInfo.iHighDem, "点伤害"),
					Integer.valueOf(arr_skill_lv[2]),
					luoShiInfo.iUpdateGold, 0,
					luoShiInfo.iNeedHeroLv);
		} else {
			luoShiEntity = new SkillEntity(getResources().getStringArray(
					R.array.skillname)[2], String.format("%s%d~%d%s", "对敌人造成",
					luoShiInfo.iLowDem, luoShiInfo.iHighDem, "点伤害"),
					Integer.valueOf(arr_skill_lv[2]),
					luoShiInfo.iUpdateGold, 1,
					luoShiInfo.iNeedHeroLv);
		}
		list.add(luoShiEntity);

		diciInfo = new SkillDiciInfoEntity();
		diciInfo.setSkillInfoEntity(Integer.valueOf(arr_skill_lv[3]));
		if (skillLock[3] == 0) {
			diciEntity = new SkillEntity(getResources().getStringArray(
					R.array.skillname)[3], String.format("%s%d~%d%s", "对敌人造成",
					diciInfo.iLowDem, diciInfo.iHighDem, "点伤害"),
					Integer.valueOf(arr_skill_lv[3]),
					diciInfo.iUpdateGold, 0,
					diciInfo.iNeedHeroLv);
		} else {
			diciEntity = new SkillEntity(getResources().getStringArray(
					R.array.skillname)[3], String.format("%s%d~%d%s", "对敌人造成",
					diciInfo.iLowDem, diciInfo.iHighDem, "点伤害"),
					Integer.valueOf(arr_skill_lv[3]),
					diciInfo.iUpdateGold, 1,
					diciInfo.iNeedHeroLv);
		}
		list.add(diciEntity);
	}

	/**
	 * Fills the header from two level sources. The hero_lv value parsed from the saved string
	 * drives the experience bar, the shown hero level and the passive-skill buttons.
	 * app.getHeroLv() drives iHeroLv and the attack and life columns.
	 */
	private void initView() {
		int hero_lv = Integer.valueOf(app.getStringPrefSec("hero_lv", "0"));

		tvMoneyBian = (TextView) findViewById(R.id.tv_top_right_money_bian);
		tvMoney = (TextView) findViewById(R.id.tv_top_right_money);
		tvCurLVBian = (TextView) findViewById(R.id.tv_cur_lv_bian);
		tvCurLV = (TextView) findViewById(R.id.tv_cur_lv);
		tvNextLVBian = (TextView) findViewById(R.id.tv_next_lv_bian);
		tvNextLV = (TextView) findViewById(R.id.tv_next_lv);
		tvHeroLVBian = (TextView) findViewById(R.id.tv_hero_l_b);
		tvHeroLV = (TextView) findViewById(R.id.tv_hero_l);

		lv_skill = (ListView) findViewById(R.id.lv_skill);
		tv_curattack = (TextView) findViewById(R.id.tv_cur_attackvalue);
		// 获取当前数据
		final String sAtk = "攻击力:";
		final String sBlood = "生命值:";
		iHeroLv = app.getHeroLv();
		HeroInfoEntity heroInfo = new HeroInfoEntity();
		heroInfo.setHeroInfo(iHeroLv);
		HeroInfoEntity heroNextInfo = new HeroInfoEntity();
		// At level 29 the next-level column repeats the current values instead of asking for level
		// 30.
		if (iHeroLv == 29) {
			heroNextInfo.setHeroInfo(iHeroLv);
		} else {
			heroNextInfo.setHeroInfo(iHeroLv + 1);
		}

		// Attack is shown as the integer mean of the damage range; for 10 and 15 that is 25 / 2 =
		// 12.
		tv_curattack.setText(sAtk + (heroInfo.iLowDem + heroInfo.iHighDem) / 2);
		tv_curblood = (TextView) findViewById(R.id.tv_cur_totalblood);
		tv_curblood.setText(sBlood + heroInfo.iHP);

		tv_nextattack = (TextView) findViewById(R.id.tv_next_attackvalue);
		tv_nextblood = (TextView) findViewById(R.id.tv_next_totalblood);
		tv_nextattack.setText(sAtk
				+ (heroNextInfo.iLowDem + heroNextInfo.iHighDem) / 2);
		tv_nextblood.setText(sBlood + heroNextInfo.iHP);

		img_exp = (ImageView) findViewById(R.id.img_hero_exp);
		HeroInfoEntity heroInfoEntity = new HeroInfoEntity();
		heroInfoEntity.setHeroInfo(hero_lv);
		int iHero_TotalExp = heroInfoEntity.iUpEXP;
		int iHero_CurExp = Integer.valueOf(app.getStringPrefSec("hero_cur_exp",
				"0"));
		Bitmap bmpExp = BitmapFactory.decodeResource(getResources(),
				R.drawable.info_hero_exp);
		// The bar width is the experience fraction of 230 density-scaled pixels. Example: 50 of
		// 200 at density 1.5 gives 0.25 * 230 * 1.5 = 86.25, cast to 86. A total of 0 makes the
		// ratio infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0; the clamp
		// below then brings either back into range.
		int width = (int) ((float) iHero_CurExp / (float) iHero_TotalExp * 230 * Tools.DENSITY_LOCAL);
		int height = bmpExp.getHeight();
		Log.v("qq", iHero_CurExp + "," + iHero_TotalExp);
		Log.v("qq", width + "," + bmpExp.getWidth());
		Log.v("qq", (float) iHero_CurExp / (float) iHero_TotalExp + ","
				+ bmpExp.getWidth());
		// createBitmap needs a width of at least 1 that fits inside the source bitmap, so the
		// width is clamped to between 1 and the source width. At full width createBitmap returns
		// bmpExp itself, which is then shown and so is not recycled.
		if (width < 1) {
			width = 1;
		} else if (width > bmpExp.getWidth()) {
			width = bmpExp.getWidth();
		}
		Bitmap bmp = Bitmap.createBitmap(bmpExp, 0, 0, width, height);
		img_exp.setImageBitmap(bmp);
		if (bmp != bmpExp) {
			bmpExp.recycle();
		}

		lv_skill.setAdapter(skillAdapter);
		btn_shop = (Button) findViewById(R.id.btn_shop);
		btn_shop.setTag(TAG_BTN_SHOP);
		btn_shop.setOnClickListener(onClick);

		btn_skill1 = (Button) findViewById(R.id.btn_skill1);
		btn_skill1.setTag(TAG_BTN_SKILL1);
		btn_skill2 = (Button) findViewById(R.id.btn_skill2);
		btn_skill2.setTag(TAG_BTN_SKILL2);
		// The passive buttons use the same thresholds as onClick: hero_lv 1 for the first and 2
		// for the second. Below those they show the lock image but still receive clicks, which
		// then show a toast with the required level.
		if (hero_lv >= 1) {
			btn_skill1.setBackgroundResource(R.drawable.btn_skill1_selector);
		} else {
			btn_skill1.setBackgroundResource(R.drawable.info_skill_lock);
		}

		btn_skill1.setOnClickListener(onClick);
		if (hero_lv >= 2) {
			btn_skill2.setBackgroundResource(R.drawable.btn_skill2_selector);
		} else {
			btn_skill2.setBackgroundResource(R.drawable.info_skill_lock);
		}
		btn_skill2.setOnClickListener(onClick);

		// The font is kept in tf because getView applies it to every newly inflated row.
		tf = Typeface.createFromAsset(getAssets(), "fonts/Impact.ttf");
		tvMoneyBian.setTypeface(tf);
		tvMoney.setTypeface(tf);
		tvCurLV.setTypeface(tf);
		tvCurLVBian.setTypeface(tf);
		tvNextLV.setTypeface(tf);
		tvNextLVBian.setTypeface(tf);
		tvHeroLV.setTypeface(tf);
		tvHeroLVBian.setTypeface(tf);

		Tools.miaobian(tvMoneyBian, 3.0f * Tools.DENSITY_LOCAL);
		Tools.miaobian(tvCurLVBian, 3.0f * Tools.DENSITY_LOCAL);
		Tools.miaobian(tvNextLVBian, 3.0f * Tools.DENSITY_LOCAL);
		Tools.miaobian(tvHeroLVBian, 3.0f * Tools.DENSITY_LOCAL);

		// iMoney starts from the saved coin count; onResume reads it again, and onClick lowers it
		// before saving.
		iMoney = app.getCoin();
		tvMoney.setText(" " + iMoney + " ");
		tvMoneyBian.setText(" " + iMoney + " ");
		// The hero level label shows hero_lv plus one, because levels are stored from 0.
		tvHeroLV.setText(" " + (hero_lv + 1) + " ");
		tvHeroLVBian.setText(" " + (hero_lv + 1) + " ");


	}

	/**
	 * 技能升一级，升至最高等级时记录成就
	 * 
	 * @param num
	 *            第几个技能
	 */
	private void skillLvUp(int num) {
		// The level comes from AppGame, not from the entity. It is raised by one and saved before
		// skillUpdate rewrites the row for the new level.
		int iLv = app.getSkillLv(num);
		iLv++;
		app.saveSkillLv(num, iLv);
		skillUpdate(num, iLv);

		Toast.makeText(this, "升级成功", Toast.LENGTH_SHORT).show();
		skillAdapter.notifyDataSetChanged();
		// 判断该技能是否升至最高等级
		if (iLv + 1 == Tools.iSkillMaxLv) {
			if (num == 0) {
				app.saveAchieve(26, 1);
			} else if (num == 1) {
				app.saveAchieve(25, 1);

			} else if (num == 2) {
				app.saveAchieve(28, 1);

			} else if (num == 3) {
				app.saveAchieve(27, 1);

			}

		}

	}

	/**
	 * 各技能更新与赋值
	 * 
	 * @param num
	 *            第几个技能
	 * @param iLV
	 *            等级
	 */
	private void skillUpdate(int num, int iLV) {
		// Each case sets the skill's info entity to the new level, then copies its values into the
		// row: level, damage text, lock 1, the cost of the next upgrade and the hero level it
		// needs. Lock is set to 1 because onClick only calls skillLvUp for a skill whose lock is
		// not 0. An index outside 0 to 3 changes nothing.
		SkillEntity entity;
		final String skillIntro = "对敌人造成";
		final String skillHurt = "点伤害";
		switch (num) {
		case 0:
			dizhenInfo.setSkillEntity(iLV);
			entity = list.get(num);
			entity.setLv(iLV);
			entity.setIntroduce(String.format("%s%d~%d%s", skillIntro,
					dizhenInfo.iLowDem, dizhenInfo.iHighDem, skillHurt));
			entity.setLock(1);
			entity.setPrice(dizhenInfo.iUpdateGold);
			entity.setiNeedHeroLV(dizhenInfo.iNeedHeroLv);
			break;
		case 1:
			huoyuInfo.setSkillInfoEntity(iLV);
			entity = list.get(num);
			entity.setLv(iLV);
			entity.setIntroduce(String.format("%s%d~%d%s", skillIntro,
					huoyuInfo.iLowDem, huoyuInfo.iHighDem, skillHurt));
			entity.setLock(1);
			entity.setPrice(huoyuInfo.iUpdateGold);
			entity.setiNeedHeroLV(huoyuInfo.iNeedHeroLv);
			break;
		case 2:
			luoShiInfo.setSkillInfoEntity(iLV);
			entity = list.get(num);
			entity.setLv(iLV);
			entity.setIntroduce(String.format("%s%d~%d%s", skillIntro,
					luoShiInfo.iLowDem, luoShiInfo.iHighDem, skillHurt));

			entity.setLock(1);
			entity.setPrice(luoShiInfo.iUpdateGold);
			entity.setiNeedHeroLV(luoShiInfo.iNeedHeroLv);
			break;
		case 3:
			diciInfo.setSkillInfoEntity(iLV);
			entity = list.get(num);
			entity.setLv(iLV);
			entity.setIntroduce(String.format("%s%d~%d%s", skillIntro,
					diciInfo.iLowDem, diciInfo.iHighDem, skillHurt));

			entity.setLock(1);
			entity.setPrice(diciInfo.iUpdateGold);
			entity.setiNeedHeroLV(diciInfo.iNeedHeroLv);
			break;

		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Background sound 6 plays while the window has focus and is paused when focus is lost.
		if (hasFocus) {
			SoundManager.getInstance().playBgSound(this, 6);
		} else {
			SoundManager.getInstance().pauseBgSound(6);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coins are read again on every resume, including the first one after onCreate, and the
		// list is redrawn so price colours match the current balance.
		iMoney = app.getCoin();
		skillAdapter.notifyDataSetChanged();
		tvMoney.setText(" " + iMoney + " ");
		tvMoneyBian.setText(" " + iMoney + " ");
	}

	/**
	 * Caches one row's views; the fields ending in 2 are the outlined copies that sit with the
	 * main text views.
	 */
	private static class ViewHolder {
		ImageView img;
		TextView tv_name;
		TextView tv_introduce;
		TextView tv_price;
		TextView tv_lv;
		TextView tv_name2;
		TextView tv_introduce2;
		TextView tv_price2;
		TextView tv_lv2;
		ImageView img_icon;
		Button btn_upgrade;
	}

	@Override
	protected void onDestroy() {
		lv_skill = null;
		tv_curattack = null;
		tv_curblood = null;
		tv_nextattack = null;
		tv_nextblood = null;
		img_exp = null;
		list.clear();
		list = null;
		app = null;
		btn_shop = null;
		btn_skill1 = null;
		btn_skill2 = null;
		tvMoney = null;
		tvMoneyBian = null;
		tvCurLV = null;
		tvCurLVBian = null;
		tvNextLV = null;
		tvNextLVBian = null;
		tvHeroLV = null;
		tvHeroLVBian = null;
		// The dialog is dismissed before the activity goes away so no window stays attached to it.
		// Fields are then cleared, and null_layout replaces the content before super.onDestroy
		// runs.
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
}
