/*
 * Holds game-wide constants, one shared Random, and the mutable GAME_STATE, which holds one of the
 * STATE_GAME_* codes. It also defines the parallel tables that describe the purchasable coin packs
 * and monster animation lengths.
 */
package cn.solrelin.entertainment.tribalhero.utils;

import java.util.Random;

public class Const {
	public static final Random RANDOM = new Random();
	public static final String UUC_KEY = "YOUR_UUC_KEY";
	
	public static int GAME_STATE;// 游戏当前的状态
	public static final int STATE_GAME_RUN = 8000;//游戏运行
	public static final int STATE_GAME_PAUSE = 8001;//游戏暂停
	public static final int STATE_GAME_LOADING = 8002;//游戏加载
	public static final int STATE_GAME_STOP = 8003;//游戏停止
	public static final int STATE_GAME_RECYCLE = 8004;//游戏资源释放
	public static final int STATE_GAME_HELP = 8005;
	
	/**
	 * Button result codes sit in the 9000 range, apart from the 8000-range game states.
	 */
	public static final int STATE_BTNCLICK_REPLAY = 9000;
	public static final int STATE_BTNCLICK_BACKTOSENCE = 9001;
	public static final int STATE_BTNCLICK_NEXTLEVEL = 9002;
	public static final int STATE_BTNCLICK_BACKTOGAME = 9003;
	
	// 购买金币包
	public static final int[] BUY_ID = { 22001, 22002, 22003, 22004, 22005 };
	/**
	 * The purchase arrays are parallel, five entries each. Index i of BUY_ID, BUY_MONEY, the three
	 * pay-code arrays and BUY_NAME_MM describes the same item; for example, index 2 is ID 22003,
	 * worth 600 coins.
	 */
	public static final int[] BUY_MONEY = { 200, 400, 600, 200, 400 };//金币包里面所拥有的金币
	public static final String[] PAY_CODE = {
		"YOUR_PAY_CODE_1", "YOUR_PAY_CODE_2", "YOUR_PAY_CODE_3", "YOUR_PAY_CODE_4", "YOUR_PAY_CODE_5" };
	public static final String[] BUY_PAYCODE_UNICOM = {
		"YOUR_UNICOM_PAY_CODE_1", "YOUR_UNICOM_PAY_CODE_2", "YOUR_UNICOM_PAY_CODE_3", "YOUR_UNICOM_PAY_CODE_4", "YOUR_UNICOM_PAY_CODE_5" };
	public static final String[] PAY_CODE_W = {
		"0001", "0002", "0003", "0007", "0006" };
	
	public static final String[] BUY_NAME_MM = {
		"金币小礼包", "金币中礼包", "金币大礼包", "复活","场景激活" };
	
	/**
	 * Frame counts for the run, attack and death animations. All three arrays have 15 entries, one
	 * per monster kind, read at the same index.
	 */
	public static final int[] MONSTER_PICMAX_RUN = { 8, 8, 8, 8, 8, 8, 8, 8, 8,
			8, 8, 8, 8, 8, 8 };//怪物
	public static final int[] MONSTER_PICMAX_ATTACT = { 5, 6, 6, 7, 7, 6, 8, 6,
			7, 6, 5, 5, 7, 6, 9 };
	public static final int[] MONSTER_PICMAX_DEAD = { 8, 9, 5, 8, 9, 8, 9, 7,
			6, 9, 9, 10, 5, 5, 8 };
}
