/*
 * Stand-in for the operator billing SDK, which can't be had here. No payment can be made, so
 * every request answers unpaid (0, failed) through its listener.
 */
package cn.solrelin.android.pay.common;

import android.app.Activity;

public class EMPayManager {
	public static void payAutoOperators(Activity activity, int buyId, int money, String payCodeW,
			String payCode, int mode, String extra, boolean showDialog, OnPayFinishListener listener) {
		listener.onPayFinish(0);
	}
}
