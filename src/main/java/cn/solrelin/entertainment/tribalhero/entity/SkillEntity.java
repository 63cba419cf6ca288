/*
 * Keeps a skill's name, introduction, level, price, lock value and required hero level in private
 * fields. The constructor sets all of them, and each one has its own getter and setter.
 */
package cn.solrelin.entertainment.tribalhero.entity;

/**
 * 技能信息
 *
 */
public class SkillEntity {
	private String name;			//技能名字
	private String introduce;		//技能简介
	private int lv;					//技能等级
	private int price;				//技能价格
	/**
	 * Int lock value, accessed through getLock and setLock rather than through names with the i
	 * prefix.
	 */
	private int iLock;			//技能锁
	private int iNeedHeroLV;		//技能需要英雄等级
	public SkillEntity(String name,String introduce,
							int lv,int price,int iLock,int iNeedHeroLV){
		this.name = name;
		this.introduce  = introduce;
		this.lv = lv;
		this.price = price;
		this.iLock = iLock;
		this.iNeedHeroLV = iNeedHeroLV;
	}

	public int getiNeedHeroLV() {
		return iNeedHeroLV;
	}

	public void setiNeedHeroLV(int iNeedHeroLV) {
		this.iNeedHeroLV = iNeedHeroLV;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	
	public int getLv() {
		return lv;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getLock(){
		return iLock;
	}
	
	public void setLock(int iLock){
		this.iLock = iLock;
	}

}
