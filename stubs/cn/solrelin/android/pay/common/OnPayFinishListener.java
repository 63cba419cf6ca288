/*
 * Stand-in for the operator billing SDK's payment callback, which can't be had here.
 * See EMPayManager.
 */
package cn.solrelin.android.pay.common;

public interface OnPayFinishListener {
	/** 1 or 4 paid, 2 cancelled, 3 error, 0 failed. */
	void onPayFinish(int payState);
}
