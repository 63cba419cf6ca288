/*
 * Main menu screen: onCreate copies the display's pixel size and density into Tools' static fields
 * and the saved music and sound switches into SoundManager, then loads the sound pool, so later
 * screens read values set here. One shared listener serves all six buttons and plays click sound 4
 * before acting. The start, shop and achievement buttons finish the menu after opening their
 * screen, while both share buttons leave it open underneath. Window focus starts or pauses menu
 * tune 6.
 */
package cn.solrelin.entertainment.tribalhero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import cn.solrelin.entertainment.tribalhero.activity.AchieveActivity;
import cn.solrelin.entertainment.tribalhero.activity.SceneActivity;
import cn.solrelin.entertainment.tribalhero.activity.ShareActivity;
import cn.solrelin.entertainment.tribalhero.activity.ShopActivity;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;
import cn.solrelin.entertainment.tribalhero.utils.SoundManager;
import cn.solrelin.entertainment.tribalhero.utils.Tools;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 主菜单：游戏的入口。It sets the display's size and density into Tools and starts SoundManager
 * with the saved flags before any other screen reads them.
 */
public class MainActivity extends Activity {
	/** The Weibo token that ShareActivity posts with. */
	public static Oauth2AccessToken accessToken;

	private AppGame app;
	private Button btnSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (AppGame) getApplication();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Tools.iScreen_Width = dm.widthPixels;
		Tools.iScreen_Height = dm.heightPixels;
		Tools.DENSITY_LOCAL = dm.density;
		Tools.fDensity = dm.density;
		// Both flags are copied before init and before any click, because playGameSound and
		// playBgSound check only these static copies, not AppGame.
		SoundManager.bMusicFlag = app.getMusicFlag();
		SoundManager.bSoundFlag = app.getSoundFlag();
		// init loads only while no pool exists yet, so each later return to the menu reuses the
		// sounds already loaded.
		SoundManager.getInstance().init(getApplicationContext());

		int[] iBtnId = { R.id.btn_start, R.id.btn_shop, R.id.btn_achieve, R.id.btn_share_sina,
				R.id.btn_share_qq, R.id.btn_sound };
		for (int i = 0; i < iBtnId.length; i++) {
			findViewById(iBtnId[i]).setOnClickListener(onClick);
		}
		btnSound = (Button) findViewById(R.id.btn_sound);
		btnSound.setBackgroundResource(app.getSoundFlag() ? R.drawable.btn_sound_on : R.drawable.btn_sound_off);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click plays before the switch runs, so a press that turns sound off still
			// sounds, and a press that turns it on stays silent.
			SoundManager.getInstance().playGameSound(4);
			switch (v.getId()) {
			case R.id.btn_start:
				startActivity(new Intent(MainActivity.this, SceneActivity.class));
				finish();
				break;
			case R.id.btn_shop:
				startActivity(new Intent(MainActivity.this, ShopActivity.class));
				finish();
				break;
			case R.id.btn_achieve:
				startActivity(new Intent(MainActivity.this, AchieveActivity.class));
				finish();
				break;
			case R.id.btn_share_sina:
				// signIn runs on every press, and its result replaces the static token that
				// ShareActivity reads.
				accessToken = Oauth2AccessToken.signIn();
				startActivity(new Intent(MainActivity.this, ShareActivity.class));
				break;
			case R.id.btn_share_qq:
				// Unlike the Sina path, the QQ path hands its sign-in result and a qq marker over
				// in the intent rather than through a static field.
				Intent intent = new Intent(MainActivity.this, ShareActivity.class);
				intent.putExtra("qq", true);
				intent.putExtra("oauth", OAuthV2.signIn());
				startActivity(intent);
				break;
			case R.id.btn_sound:
				// Only the sound-effect flag is toggled here; the music flag keeps its value.
				boolean bSound = !app.getSoundFlag();
				app.setSoundFlag(bSound);
				btnSound.setBackgroundResource(bSound ? R.drawable.btn_sound_on : R.drawable.btn_sound_off);
				break;
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Playing on focus gain and pausing on focus loss keeps tune 6 from running behind other
		// screens; playBgSound reuses the paused player and returns at once when music is off.
		if (hasFocus) {
			SoundManager.getInstance().playBgSound(this, 6);
		} else {
			SoundManager.getInstance().pauseBgSound(6);
		}
	}
}
