/*
 * Shows the achievement list and lets the player claim each finished achievement's coin reward.
 * onCreate takes the AppGame object, then initTools reads the coin total and the per-achievement
 * state array and builds list from parallel resource arrays, and initView then attaches the
 * adapter. Each row's button carries its position as a tag, and the shared onClick pays out only
 * rows in TAG_STATE_ABLE. It saves the new coin total and the TAG_STATE_USED state through AppGame
 * and redraws the list. Background music follows window focus, and the back key returns to
 * MainActivity.
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solrelin.entertainment.tribalhero.MainActivity;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.entity.AchieveEntity;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

import java.util.ArrayList;

/**
 * 成就界面，显示成就列表，可点击领取
 */
public class AchieveActivity extends Activity {
	//成就完成标记
	public static final int TAG_STATE_ABLE = 1;
	/**
	 * State values stored per achievement through AppGame.saveAchieve; a row moves from ABLE to
	 * USED here, while HelpActivity sets index 0 to ABLE.
	 */
	public static final int TAG_STATE_UNABLE = 0;
	public static final int TAG_STATE_USED = 2;
	
	/**
	 * Backed by achieveAdapter, whose rows come from list.
	 */
	private ListView lv_achieve;
	//成就item的数据集合
	private ArrayList<AchieveEntity> list;
	//显示金钱
	private TextView tv_Top_money_bian;
	private TextView tv_Top_money;
	/**
	 * Source and store of the coin total and achievement states; nulled in onDestroy.
	 */
	private AppGame app;
	//金钱数量
	private int iMoney;
	
	/**
	 * Title pair: the _bian view gets Tools.miaobian, the other a gradient shader in initView.
	 */
	private TextView tvAchieveTop;
	private TextView tvAchieveTopBian;
	
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}
	};
	
	//成就item按钮监听事件
	private View.OnClickListener onClick = new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
        	// Sound 4 plays on every tap, before the state check, so taps on unfinished or claimed
        	// rows also play it.
        	SoundManager.getInstance().playGameSound(4);
        	// Position written by getView; it indexes list directly.
        	int index = (Integer)v.getTag();
        	//判断是否是已完成但未领取
           if(list.get(index).iAchieveState == TAG_STATE_ABLE){
        	 //计算领取后的金钱数目
            	iMoney = iMoney + list.get(index).iAchieveCoin;
            	//更新金钱显示
            	tv_Top_money_bian.setText(""+iMoney);
            	// Both stacked coin texts get the same value. Example: 100 coins plus a 50 reward
            	// shows and saves 150.
            	tv_Top_money.setText(""+iMoney);
            	//保存领取后的金钱数量
            	app.saveCoin(iMoney);
            	// Marking USED blocks a second payout, because a later tap fails the ABLE check;
            	// notifyDataSetChanged then redraws the row as claimed.
            	list.get(index).iAchieveState = TAG_STATE_USED;
            	achieveAdapter.notifyDataSetChanged();
            	// Saved at the same index so the next initTools load shows the row as claimed.
            	app.saveAchieve(index,TAG_STATE_USED);
           }
        }
	};
	
	/**
	 * Builds one row per list entry; getItem and getItemId both return the position itself.
	 */
	private BaseAdapter achieveAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		  	ViewHolder holder;
			// A fresh row gets a new holder, and a recycled row reuses the one tagged at the
			// setTag call below. The lookups that follow run on every call either way.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AchieveActivity.this).inflate(R.layout.achievement_item, null);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_achieve_introduce = (TextView) convertView
					.findViewById(R.id.tv_achieve_introduce);
			holder.btn_achieve_able = (Button) convertView
					.findViewById(R.id.btn_achieve_able);
			holder.iv_achieve_img = (ImageView) convertView
					.findViewById(R.id.iv_achieve_img);
			holder.tv_achieve_able_bian = (TextView) convertView
					.findViewById(R.id.tv_achieve_able_bian);
			holder.tv_achieve_able = (TextView) convertView
					.findViewById(R.id.tv_achieve_able);
			holder.tv_earnicon_bian = (TextView) convertView
					.findViewById(R.id.tv_earnicon_bian);
			holder.tv_earnicon = (TextView) convertView
					.findViewById(R.id.tv_earnicon);
			holder.iv_ach_icon =  (ImageView) convertView
					.findViewById(R.id.iv_ach_icon);
		    
		    // The reward amount is written to both stacked texts, and only the _bian one gets the
		    // outline.
		    holder.tv_earnicon_bian.setText(""+list.get(position).iAchieveCoin);
		    holder.tv_earnicon.setText(""+list.get(position).iAchieveCoin);
		    Tools.miaobian(holder.tv_earnicon_bian, 3);
		    
		    // Stored so a recycled convertView can return this holder in the else branch above.
		    convertView.setTag(holder);
		    holder.iv_achieve_img.setBackgroundResource(list.get(position).iImgId);
		    holder.tv_achieve_introduce.setText(list.get(position).sAchieveInfo);
		    // Read back in onClick; one listener serves every row.
		    holder.btn_achieve_able.setTag(position);
		    holder.btn_achieve_able.setOnClickListener(onClick);
		    
		    //按钮清空
		    holder.tv_achieve_able.getPaint().setShader(null);
		    // These resets run before the switch so a recycled row drops colours and the shader
		    // left by its previous state. Only the ABLE case adds a shader back.
		    holder.tv_achieve_able_bian.setTextColor(getResources().getColor(R.color.txtskill));
		    holder.tv_achieve_able.setTextColor(getResources().getColor(android.R.color.white));
		    switch(list.get(position).iAchieveState){
		    case TAG_STATE_ABLE:
		        holder.tv_achieve_able_bian.setText("领取");
		        holder.tv_achieve_able.setText("领取");
		        holder.tv_achieve_able_bian.setTextColor(getResources().getColor(R.color.txtskill));
		    	// Vertical gradient from y=0 to y=20 px between two colours. CLAMP repeats the end
		    	// colours past that band.
		    	Shader textShader=new LinearGradient(0, 0, 0,20,getResources().getColor(R.color.hero_level_1),
		                getResources().getColor(R.color.hero_level_2), Shader.TileMode.CLAMP);  
		        holder.tv_achieve_able.getPaint().setShader(textShader); 
		        Tools.miaobian(holder.tv_achieve_able_bian, 3);
		    	holder.btn_achieve_able.setBackgroundResource(R.drawable.btn_achieve_get_selector);
		    	holder.iv_ach_icon.setVisibility(View.VISIBLE);
		    	holder.tv_earnicon_bian.setVisibility(View.VISIBLE);
		    	holder.tv_earnicon.setVisibility(View.VISIBLE);
		        break;
		    case TAG_STATE_USED:
		    	holder.tv_achieve_able_bian.setText("已领取");
		    	holder.tv_achieve_able.setText("已领取");
		    	holder.tv_achieve_able.setTextColor(getResources().getColor(android.R.color.white));
		    	holder.btn_achieve_able.setBackgroundResource(R.drawable.btn_achieve_geted);
		        holder.iv_ach_icon.setVisibility(View.GONE);
				holder.tv_earnicon_bian.setVisibility(View.GONE);
				holder.tv_earnicon.setVisibility(View.GONE);

				// Claimed rows hide the coin views and set both label heights to 42 dp, as MyToast.
				ViewGroup.LayoutParams paramsBian = holder.tv_achieve_able_bian.getLayoutParams();
				// Converts dp to px with a truncating cast. Example: density 2.0 gives 84 px.
				paramsBian.height = (int) (42*Tools.DENSITY_LOCAL);
				holder.tv_achieve_able_bian.setLayoutParams(paramsBian);
				ViewGroup.LayoutParams params = holder.tv_achieve_able.getLayoutParams();
				params.height = (int) (42*Tools.DENSITY_LOCAL);
				holder.tv_achieve_able.setLayoutParams(params);
		        break;
		    case TAG_STATE_UNABLE:
		    	// Unfinished rows keep the reward icon and amount visible.
		    	holder.btn_achieve_able.setBackgroundResource(R.drawable.btn_achieve_noget);
		    	holder.tv_achieve_able_bian.setText("未完成");
		    	holder.tv_achieve_able.setText("未完成");
		    	holder.tv_achieve_able_bian.setTextColor(getResources().getColor(R.color.txtskill));
		    	holder.tv_achieve_able.setTextColor(getResources().getColor(android.R.color.white));
		    	Tools.miaobian(holder.tv_achieve_able_bian, 3);
		    	holder.iv_ach_icon.setVisibility(View.VISIBLE);
		    	holder.tv_earnicon_bian.setVisibility(View.VISIBLE);
		    	holder.tv_earnicon.setVisibility(View.VISIBLE);
		    	break;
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
			// Row count follows list, which initTools fills.
			return list.size();
		}
	};

	/*(non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achieve);
		// Must be set before initTools, which reads coins and achievements from app.
		app = (AppGame)getApplicationContext();
		initTools();
		// list is filled first, so the adapter's getCount has data once it is attached.
		initView();
	}

	/**
	 * 加载数据并显示到成就列表中
	 */
	private void initTools() {
		// Both top coin views use this asset font.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Impact.ttf");
		list = new ArrayList<AchieveEntity>();
		tv_Top_money_bian = (TextView) findViewById(R.id.tv_top_money_bian);
		tv_Top_money = (TextView) findViewById(R.id.tv_top_money);
		tv_Top_money_bian.setTypeface(tf);
		tv_Top_money.setTypeface(tf);
		// Outline width 3 scaled by DENSITY_LOCAL.
		Tools.miaobian(tv_Top_money_bian, 3 * Tools.DENSITY_LOCAL);
        //获取目前金钱数量，并显示到头部
		iMoney = app.getCoin();
		tv_Top_money_bian.setText(""+iMoney);
		tv_Top_money.setText(""+iMoney);
		AchieveEntity achieveEntity;
		Resources res = getResources();
		//获取已经完成的成就标记
		int[] iAchieveState = app.getAchieve();
		//成就的相关信息
		String[] achievename = res.getStringArray(R.array.achievename);
		String[] achieveintroduce = res.getStringArray(R.array.achieveintroduce);
		int[] achievecoinRID = res.getIntArray(R.array.achievecoin);
		        
		// The state array sets the count, and the name, introduction and coin arrays are read at
		// the same i, so each needs at least that many entries.
		for(int i = 0;i<iAchieveState.length;i++){
			//成就对应的图片
			String achieveKey=String.format("achieve_%d", i);
			int iImagid = getResources().getIdentifier(achieveKey, "drawable", getPackageName());
			// Argument order: name, introduction, state, coin reward, image resource id.
			achieveEntity = new AchieveEntity(achievename[i],achieveintroduce[i],iAchieveState[i],achievecoinRID[i],iImagid);
			list.add(achieveEntity);
		}
	}
	
	private void initView(){
    	lv_achieve = (ListView)findViewById(R.id.lv_achieve);
    	lv_achieve.setAdapter(achieveAdapter);
    	lv_achieve.setOnItemClickListener(itemClick);
    	tvAchieveTop = (TextView) findViewById(R.id.tv_achieve_top);
    	tvAchieveTopBian = (TextView) findViewById(R.id.tv_achieve_top_bian);
    	Tools.miaobian(tvAchieveTopBian, 3);
    	// Same gradient as the ABLE row label, applied to the title text.
    	Shader shader=new LinearGradient(0, 0, 0,20,getResources().getColor(R.color.hero_level_1),
                getResources().getColor(R.color.hero_level_2), Shader.TileMode.CLAMP);      
    	tvAchieveTop.getPaint().setShader(shader);  
	}

	/**
	 * Caches one row's views; stored as the row's tag.
	 */
	private class ViewHolder{
	   TextView tv_achieve_introduce;	
	   Button btn_achieve_able;
	   ImageView iv_achieve_img;
	   TextView tv_achieve_able_bian;
	   TextView tv_achieve_able;
	   TextView tv_earnicon;
	   TextView tv_earnicon_bian;
	   ImageView iv_ach_icon;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Music 6 plays while the window has focus and pauses when focus is lost.
		if (hasFocus) {
			SoundManager.getInstance().playBgSound(this, 6);
		}else{
			SoundManager.getInstance().pauseBgSound(6);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//当点击返回键后，回到主菜单
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,MainActivity.class);
			// Boolean extra "backmian" sent to MainActivity.
			intent.putExtra("backmian", true);
			startActivity(intent);
			// Finishing removes this screen, so the new MainActivity does not stack above it.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Drops view, list and app references, then swaps in null_layout before super.onDestroy.
		lv_achieve = null;
		list.clear();
		list = null;
		tv_Top_money_bian = null;
		tv_Top_money = null;
		app = null;
		tvAchieveTop = null;
		tvAchieveTopBian = null;
		setContentView(R.layout.null_layout);
		super.onDestroy();
	}

	

}
