/*
 * Keeps game progress and settings for the whole application in the private preferences file
 * appgame_info. Most values go through setStringPrefSec and getStringPrefSec, which encrypt each
 * string with a key that getUUID builds from device identifiers, so stored values decode only
 * under that same key. The music and sound switches are stored as plain booleans. Lists such as
 * skill levels, skill locks, arrow counts, usage counts and achievements are kept as dash-joined
 * integers. Each save reads the list, replaces one slot and writes the whole list back. onCreate
 * must run before any of this because it sets up the encryption helper.
 */
package cn.solrelin.entertainment.tribalhero.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/***********************************************************************
 * TODO:关于信息缓存的信息
 ***********************************************************************
 */
public class AppGame extends Application {
	public int iCurScene;
	public int iCurLevel;
	public static final String PREFER_FILE = "appgame_info";
	public static final String TAG_VERIFICATION = "verification";
	public static final String MONEY = "money";
	public static final String BUY_ALLCOIN = "buy_allcoin";
	public static final String ARROW_NUM = "arrow_num";
	public static final String SKILL_LV = "skill_lv";
	public static final String SKILL_LOCK = "skill_lock";
	public static final String ACHIEVE = "achieve";
	public static final String HERO_LV = "hero_lv";
	public static final String HERO_CUR_EXP = "hero_cur_exp";
	public static final String CUR_SCENE_LEVEL = "cur_scene_level";
	public static final String ARROW_USED_NUM = "arrow_used_num";
	public static final String SKILL_USED_NUM = "skill_used_num";
	public static final String HERO_KILL_NUM = "hero_kill_num";
	public static final String ACTIVATION = "activation";

	/**
	 * This counter backs getDiguaiID. It starts at 0 in each process and is not saved.
	 */
	private int iDiguaiID;
	private Encryption encryption;
	
	@Override
	public void onCreate() {
		super.onCreate();
		encryption = Encryption.getInstance();
	}
	
	public int getCoin()
	{
		// A missing key yields 100. Integer.valueOf throws NumberFormatException if the decrypted
		// text is not a number.
		return Integer.valueOf(getStringPrefSec(MONEY, "100"));
	}
	/***********************************************************************
	 * TODO:金币
	 ***********************************************************************/ 
	public void saveCoin(int iCoin)
	{
		setStringPrefSec(MONEY, String.valueOf(iCoin));
	}
	
	
	/***********************************************************************
	 * TODO:关于音乐的设置
	 * note：关于音乐音效开关的设置
	 ***********************************************************************/ 
	public boolean getMusicFlag()
	{
		boolean musicFlag;
		SharedPreferences spref = this.getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		//默认是开启音乐的
		musicFlag=spref.getBoolean("musicflag", true);
		return musicFlag;
	}
	public void setMusicFlag(boolean flag)
	{
		SharedPreferences spref = this.getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor ed = spref.edit();
		ed.putBoolean("musicflag", flag);
		ed.commit();
		// The saved value is also copied into SoundManager's static flag, so code reading that
		// flag sees the change without a preferences read. commit writes synchronously.
		SoundManager.bMusicFlag = flag;
	}
	/**是否开启音效***/
	public boolean getSoundFlag()
	{
		boolean musicFlag;
		SharedPreferences spref = this.getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		//默认是开启音效的
		musicFlag=spref.getBoolean("Soundflag", true);
		return musicFlag;
	}
	public void setSoundFlag(boolean flag)
	{
		SharedPreferences spref = this.getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor ed = spref.edit();
		ed.putBoolean("Soundflag", flag);
		ed.commit();
		SoundManager.bSoundFlag = flag;
	}
	
	/***********************************************************************
	 * TODO:玩家等级
	 ***********************************************************************/ 
	public int getHeroLv()
	{
		return Integer.valueOf(getStringPrefSec(HERO_LV, "0"));
	}
	public void saveHeroLv(int lv)
	{	
		setStringPrefSec(HERO_LV, String.valueOf(lv));
	}
	
	/***********************************************************************
	 * TODO:玩家当前经验
	 ***********************************************************************/ 
	public int getHeroExp()
	{
		return Integer.valueOf(getStringPrefSec(HERO_CUR_EXP, "0"));
	}
	public void saveHeroExp(int exp)
	{
		setStringPrefSec(HERO_CUR_EXP, String.valueOf(exp));
	}
	
	/***********************************************************************
	 * TODO:存储当前的场景和关卡
	 ***********************************************************************/ 
	public int[] getCurSceneLV()
	{
		int[] count = new int[2];
		// The value is stored as "scene-level"; for example, "2-5" gives {2, 5}, and the default
		// is "0-0".
		String[] s = getStringPrefSec(CUR_SCENE_LEVEL, "0-0").split("-");
		for(int i=0; i<count.length; i++)
		{
			count[i] = Integer.valueOf(s[i]);
		}
		return count;
	}
	public void saveCurSceneLV(int scene, int level)
	{
		String string = String.format("%d-%d", scene, level);
		setStringPrefSec(CUR_SCENE_LEVEL, string);
	}
	
	
	/***********************************************************************
	 * TODO:成就记录
	 ***********************************************************************/ 
	public int[] getAchieve()
	{
		// Slot i holds the state of achievement i, as set by saveAchieve. The last slot is the one
		// saveAchieve unlocks when all the others are reached.
		int[] count = new int[30];
		String[] arr_achieve = getStringPrefSec(ACHIEVE, "0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0").split("-");
		for(int i=0; i<arr_achieve.length; i++)
		{
			count[i] = Integer.valueOf(arr_achieve[i]);
		}
		return count;
	}
	
	public void saveAchieve(int num, int iState)
	{
		// Only two changes are saved: 0 to 1, which also shows the achievement toast, and 1 to 2.
		// Any other request returns without writing. num must be 0 to 29.
		int[] count = getAchieve();
		if(count[num] == 0 && iState == 1){
			count[num] = iState;
			MyToast.myToastShow(getApplicationContext(), num);
			int i;
			// Scans the first 29 slots, and if none is 0, sets slot 29 to 1 and shows its toast.
			// For example, when num 12 is the last of slots 0 to 28 to leave 0, the loop ends with
			// i = 29 and the final achievement unlocks.
			for(i=0; i<count.length-1; i++){
				if(count[i] == 0){
					break;
				}
			}
			if(i == count.length-1)
			{
				MyToast.myToastShow(getApplicationContext(), count.length-1);
				count[count.length-1] = 1;
			}
		}else if(count[num] == 1 && iState == 2){
			count[num] = iState;
		}else{
			return;
		}
		// Every value is followed by a dash, so the stored text ends in one. String.split drops
		// the trailing empty part when the text is read back.
		StringBuffer sb = new StringBuffer();
		for(int j=0; j<count.length; j++)
		{
			sb.append(count[j]);
			sb.append("-");
		}
		sb.substring(0, sb.length()-1);
		setStringPrefSec(ACHIEVE, sb.toString());
	}
	
	
	/***********************************************************************
	 * TODO:技能锁
	 ***********************************************************************/ 
	public int getSkillLock(int num)
	{
		// num 0 to 3 picks one of the four dash-separated values.
		String[] arr_skill_lv = getStringPrefSec(SKILL_LOCK, "0-0-0-0").split("-");
		return Integer.valueOf(arr_skill_lv[num]);
	}
	
	public int[] getAllSkillLock()
	{
		int[] count = new int[4];
		String[] arr_skill_lv = getStringPrefSec(SKILL_LOCK, "0-0-0-0").split("-");
		for(int i=0; i<4; i++)
		{
			count[i] = Integer.valueOf(arr_skill_lv[i]);
		}
		return count;
	}
	
	public void saveSkillLock(int num, int lv)
	{
		String[] s = getStringPrefSec(SKILL_LOCK, "0-0-0-0").split("-");
		// All four fields are rewritten. A num outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		s[num] = ""+lv;
		setStringPrefSec(SKILL_LOCK, String.format("%s-%s-%s-%s", s[0],s[1], s[2], s[3]));
	}
	
	/***********************************************************************
	 * TODO:技能等级
	 ***********************************************************************/ 
	public int getSkillLv(int num)
	{
		String[] arr_skill_lv = getStringPrefSec(SKILL_LV, "0-0-0-0").split("-");
		return Integer.valueOf(arr_skill_lv[num]);
	}
	
	public int[] getAllSkillLv()
	{
		int[] count = new int[4];
		String[] arr_skill_lv = getStringPrefSec(SKILL_LV, "0-0-0-0").split("-");
		for(int i=0; i<4; i++)
		{
			count[i] = Integer.valueOf(arr_skill_lv[i]);
		}
		return count;
	}
	
	public void saveSkillLv(int num, int lv)
	{
		String[] s = getStringPrefSec(SKILL_LV, "0-0-0-0").split("-");
		s[num] = ""+lv;
		setStringPrefSec(SKILL_LV, String.format("%s-%s-%s-%s", s[0],s[1], s[2], s[3]));
	}
	
	/***********************************************************************
	 * TODO:箭数量
	 ***********************************************************************/ 
	public int getWeaponCount(int num)
	{
		// Decodes the whole list to return one value, so each call costs a decryption.
		int[] count = getAllWeaponCount();
		return count[num];
	}
	
	public int[] getAllWeaponCount()
	{
		int[] count = new int[3];
		String[] s = getStringPrefSec(ARROW_NUM, "0-0-0").split("-");
		for(int i=0; i<3; i++)
		{
			count[i] = Integer.valueOf(s[i]);
		}
		return count;
	}
	

	
	public void saveWeaponCount(int num, int count)
	{
		String[] s = getStringPrefSec(ARROW_NUM, "0-0-0").split("-");
		s[num] = ""+count;
		setStringPrefSec(ARROW_NUM, String.format("%s-%s-%s", s[0],s[1], s[2]));
	}
	
	/***********************************************************************
	 * TODO:箭使用总数量
	 ***********************************************************************/ 
	public int[] getAllUsedWeaponCount()
	{
		int[] count = new int[3];
		String[] s = getStringPrefSec(ARROW_USED_NUM, "0-0-0").split("-");
		for(int i=0; i<3; i++)
		{
			count[i] = Integer.valueOf(s[i]);
		}
		return count;
	}
	/**
	 * Four slots under SKILL_USED_NUM, read back by getAllUsedSkillCount.
	 */
	public void saveUsedSkillCount(int num, int count)
	{
		String[] s = getStringPrefSec(SKILL_USED_NUM, "0-0-0-0").split("-");
		s[num] = ""+count;
		setStringPrefSec(SKILL_USED_NUM, String.format("%s-%s-%s-%s", s[0],s[1], s[2], s[3]));
	}
	
	/***********************************************************************
	 * TODO:技能使用总数量
	 ***********************************************************************/ 
	public int[] getAllUsedSkillCount()
	{
		int[] count = new int[4];
		String[] s = getStringPrefSec(SKILL_USED_NUM, "0-0-0-0").split("-");
		for(int i=0; i<4; i++)
		{
			count[i] = Integer.valueOf(s[i]);
		}
		return count;
	}
	
	/**
	 * Three slots under ARROW_USED_NUM, read back by getAllUsedWeaponCount.
	 */
	public void saveUsedWeaponCount(int num, int count)
	{
		String[] s = getStringPrefSec(ARROW_USED_NUM, "0-0-0").split("-");
		s[num] = ""+count;
		setStringPrefSec(ARROW_USED_NUM, String.format("%s-%s-%s", s[0],s[1], s[2]));
	}

	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**获取设备唯一值***/
	public String getUUID() {
		// Builds the encryption key from device identifiers. The "" + prefix turns a null ID into
		// the text "null" instead of failing. The Android ID hash forms the high 64 bits. The low
		// 64 bits OR the SIM serial hash with the device ID hash shifted left 32. Reading the
		// device ID and SIM serial needs phone-state permission on Android.
		TelephonyManager tManager = (TelephonyManager) this
				.getBaseContext().getSystemService(TELEPHONY_SERVICE);
		String sTmDevice = "" + tManager.getDeviceId();
		String sTmSerial = "" + tManager.getSimSerialNumber();
		String sAndroidID = ""
				+ Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(sAndroidID.hashCode(),
				((long) sTmDevice.hashCode() << 32) | sTmSerial.hashCode());
		return deviceUuid.toString();
	}
	
	/***********************************************************************
	 * TODO:存储和获取的方法
	 ***********************************************************************/ 
	public void setStringPrefSec(String sKey,String sValue) {
		// Every write derives the key again through getUUID before encrypting the value. commit
		// blocks until the file is written.
		SharedPreferences pref = getApplicationContext()
									.getSharedPreferences(PREFER_FILE, 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(sKey, encryption.encrypt(getUUID(), sValue));
		edit.commit();		
	}
	public String getStringPrefSec(String sKey, String sDefaultV) {
		SharedPreferences pref = getApplicationContext()
									.getSharedPreferences(PREFER_FILE, 0);
		// The default is encrypted too, so both the stored and the default paths share one decrypt
		// step. If decryption yields null, the plain default is returned.
		String sTemp = pref.getString(sKey, encryption.encrypt(getUUID(), sDefaultV));
        sTemp = encryption.decrypt(getUUID(), sTemp);
        return sTemp != null ? sTemp : sDefaultV;
	}
	
	/***********************************************************************
	 * TODO:相互验证
	 ***********************************************************************/ 
	public boolean doVerification() {
		// Writes "true" and reads it back, so the result is true only when encryption and
		// decryption round-trip under the current key. A null decrypt falls back to "false" and
		// returns false.
		setStringPrefSec(TAG_VERIFICATION, "true");
		String temp = getStringPrefSec(TAG_VERIFICATION, "false");
		if ("false".equals(temp))
			return false;
		else if ("true".equals(temp))
			return true;
		return false;
	}
	
	/***********************************************************************
	 * TODO:杀怪的怪物编号
	 ***********************************************************************/ 
	public int getDiguaiID(){
		// IDs run 1, 2, up to 10000, then 0, 1 and so on. The wrap keeps them within 0 to 10000.
		iDiguaiID++;
		if (iDiguaiID>10000) {
			iDiguaiID=0;
		}
		return iDiguaiID;
	}
}
