/*
 * Sets the stats of one skill level from ten-entry static tables, so the level passed to
 * setSkillEntity must be 0 to 9.
 */
package cn.solrelin.entertainment.tribalhero.entity;

public class SkillDiZhenInfoEntity {
	
	public int iHighDem;//最大攻击力
	public int iLowDem;	//最小攻击力
	public int iColdTime;//冷却时间


	public int iDuration;//持续时间
	public int iRange;	//攻击范围
	public int iNeedHeroLv;//需求劳动英雄等级
	public int iUpdateGold;//升级需要金币
	
	public static int hero_level[] = {2,4,7,10,13,15,18,20,23,25};//所需要的英雄等级
	public static int high_damage[] = {120,180,250,350,450,650,700,900,950,1100};//最大的攻击力
	public static int low_damage[] = {100,130,200,300,400,550,650,800,900,1000};//最小的攻击力
	public static int update_gold[] = {80,250,600,1200,1700,2800,3500,4800,6000,0};//升级金币
						

	/**
	 * Cooldown 30, duration 3 and range 500 are the same at every level; setSkillEntity(3) gives
	 * hero level 10, damage 300 to 350 and upgrade cost 1200.
	 */
	public void setSkillEntity(int iSkillLV){
		
		this.iNeedHeroLv = hero_level[iSkillLV];
		this.iLowDem = low_damage[iSkillLV];
		this.iHighDem = high_damage[iSkillLV];
		this.iColdTime = 30;
		this.iDuration = 3;
		this.iUpdateGold = update_gold[iSkillLV];
		this.iRange = 500;
	}
}
