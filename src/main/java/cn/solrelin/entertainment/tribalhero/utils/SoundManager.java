package cn.solrelin.entertainment.tribalhero.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import cn.solrelin.entertainment.tribalhero.R;

/***********************************************************************
 * TODO:音效和背景音乐
 ***********************************************************************
 * Game sounds 0..11 play through one SoundPool while bSoundFlag is on; background tunes 1..5
 * (scene 0..4) and 6 (menus) play through MediaPlayer while bMusicFlag is on, and each screen
 * pauses its tune when it loses focus.
 */
public class SoundManager {
	public static boolean bMusicFlag = true;
	public static boolean bSoundFlag = true;

	private static SoundManager instance;

	/** 地震、火雨、落石、地刺、按钮、普通箭、散射箭、穿刺箭、寒冰箭、胜利、失败、怪物受击 */
	private static final int[] GAME_SOUNDS = { R.raw.skill_dizhen, R.raw.skill_huoyu,
			R.raw.skill_luoshi, R.raw.skill_dici, R.raw.btn_click, R.raw.arrow_normal,
			R.raw.arrow_split, R.raw.arrow_pierce, R.raw.arrow_ice, R.raw.game_win,
			R.raw.game_lose, R.raw.monster_hit };
	/** Index 0 is unused: tunes are numbered 1..6 by their callers. */
	private static final int[] BG_SOUNDS = { 0, R.raw.bg_scene_0, R.raw.bg_scene_1,
			R.raw.bg_scene_2, R.raw.bg_scene_3, R.raw.bg_scene_4, R.raw.bg_menu };

	private SoundPool soundPool;
	private int[] iSoundIds;
	private MediaPlayer[] bgPlayers = new MediaPlayer[BG_SOUNDS.length];

	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * Loads the game sounds once, with the application's context.
	 */
	public void init(Context context) {
		if (soundPool != null) {
			return;
		}
		soundPool = new SoundPool(GAME_SOUNDS.length, AudioManager.STREAM_MUSIC, 0);
		iSoundIds = new int[GAME_SOUNDS.length];
		for (int i = 0; i < GAME_SOUNDS.length; i++) {
			iSoundIds[i] = soundPool.load(context, GAME_SOUNDS[i], 1);
		}
	}

	public void playGameSound(int index) {
		if (bSoundFlag && soundPool != null) {
			soundPool.play(iSoundIds[index], 1, 1, 1, 0, 1);
		}
	}

	public void playBgSound(Context context, int index) {
		if (!bMusicFlag) {
			return;
		}
		if (bgPlayers[index] == null) {
			// create gives null where the file can't be played.
			bgPlayers[index] = MediaPlayer.create(context.getApplicationContext(), BG_SOUNDS[index]);
			if (bgPlayers[index] == null) {
				return;
			}
			bgPlayers[index].setLooping(true);
		}
		if (!bgPlayers[index].isPlaying()) {
			bgPlayers[index].start();
		}
	}

	public void pauseBgSound(int index) {
		if (bgPlayers[index] != null && bgPlayers[index].isPlaying()) {
			bgPlayers[index].pause();
		}
	}
}
