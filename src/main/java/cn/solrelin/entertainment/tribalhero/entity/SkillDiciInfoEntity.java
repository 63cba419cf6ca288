/*
 * Sets one skill level's stats from ten-entry static tables, valid for levels 0 to 9, with
 * cooldown 30, duration 3 and range 500 fixed.
 */
package cn.solrelin.entertainment.tribalhero.entity;

public class SkillDiciInfoEntity {

	public int iHighDem;//最大攻击力
	public int iLowDem;	//最小攻击力
	public int iColdTime;//冷却时间


	public int iDuration;//持续时间
	public int iRange;	//攻击范围
	public int iNeedHeroLv;//需求劳动英雄等级
	public int iUpdateGold;//升级需要金币
	
	public static int hero_level[] = {3,4,6,9,12,14,17,20,22,25};//所需要的英雄等级
	public static int high_damage[] = {300,400,500,800,1100,1300,1600,2000,2200,2500};//最大的攻击力
	public static int low_damage[] = {250,300,400,700,1000,1200,1400,1700,2000,2200};//最小的攻击力
	public static int update_gold[] = {80,250,600,1200,1700,2800,3500,4800,6000,0};//升级金币
						

	/**
	 * Each table is read at index iSkillLV; setSkillInfoEntity(4) gives hero level 12, damage 1000
	 * to 1100 and upgrade cost 1700, while level 9 stores a cost of 0.
	 */
	public void setSkillInfoEntity(int iSkillLV){
		
		this.iNeedHeroLv = hero_level[iSkillLV];
		this.iLowDem = low_damage[iSkillLV];
		this.iHighDem = high_damage[iSkillLV];
		this.iColdTime = 30;
		this.iDuration = 3;
		this.iUpdateGold = update_gold[iSkillLV];
		this.iRange = 500;
	}
}
