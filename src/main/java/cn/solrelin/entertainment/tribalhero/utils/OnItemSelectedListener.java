/*
 * Callback passing the ScrollLayout and the selected item's position.
 */
package cn.solrelin.entertainment.tribalhero.utils;

public interface OnItemSelectedListener {
	void onItemSelected(ScrollLayout imageGallery, int position);
}
