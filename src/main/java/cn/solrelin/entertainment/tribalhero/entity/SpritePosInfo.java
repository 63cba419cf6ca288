/*
 * Stores eight int values for a sprite: a frame's x, y, width and height, the sprite's x and y,
 * and the picture's width and height. The constructor copies each one from the parameter of the
 * same name.
 */
package cn.solrelin.entertainment.tribalhero.entity;

public class SpritePosInfo {
	public int frameX;
	public int frameY;
	public int frameW;
	public int frameH;
	public int sprX;
	public int sprY;
	
	public int picW;
	public int picH;
	
	public SpritePosInfo(int frameX, int frameY, int frameW, int frameH,
            int sprX, int sprY, int picW, int picH){
		this.frameX = frameX;
	    this.frameY = frameY;
	    this.frameW = frameW;
	    this.frameH = frameH;
	    this.sprX = sprX;
	    this.sprY = sprY;
	    this.picH = picH;
	    this.picW = picW;
	}
}
