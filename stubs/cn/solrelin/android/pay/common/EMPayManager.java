/*
 * Stand-in for the operator billing SDK, which can't be had here. No payment can be made, so
 * every request answers unpaid (0, failed) through its listener. iPayState is package-private:
 * only a test in this package may set it to paid.
 */
package cn.solrelin.android.pay.common;

import android.app.Activity;

public class EMPayManager {
	static int iPayState = 0;

	public static void payAutoOperators(Activity activity, int buyId, int money, String payCodeW,
			String payCode, int mode, String extra, boolean showDialog, OnPayFinishListener listener) {
		listener.onPayFinish(iPayState);
	}
}
