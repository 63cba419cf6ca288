/*
 * Sets a hero's stats for a level from four static tables of 30 entries each, so levels 0 to 29
 * are accepted and any other value throws ArrayIndexOutOfBoundsException.
 */
package cn.solrelin.entertainment.tribalhero.entity;

/**
 * 英雄的各项属性类
 *
 */
public class HeroInfoEntity {
	public int iLv;			//等级
	public int iHP;			//HP
	public int iLowDem;		//最小的攻击力
	public int iHighDem;	//最大的攻击力
	public int iAttactSpeed;//攻击速度
	public int iUpEXP;		//升级需要的经验值
		
	public static int hit_points[] = {1200,1600,2500,3200,3850,4540,5230
									,5920,6610,7300,7990,8680,9370,10060,10750
									,11440,12130,12820,13510,14200,14890
									,15580,16270,16960,17650,18340,19030,19720,20410,21100};		//血量

	public static int low_damage[] = {250,300,330,370,430,500,550,620
									,720,820,1000,1150,1200,1314,1400,1486,1572,1658,1744
									,1830,1916,2002,2088,2174,2260,2346,2432,2518,2604,2690};		//最小攻击力
	
	public static int high_damage[] = {280,330,370,420,470,550,620,660
									,750,850,1088,1176,1265,1353,1442,1531,1619,
									1708,1796,1885,1973,2062,2151,2239,2328,2416,2505,2594,2682,2771};	//最大攻击力
	public static int update_exp[] = {350,410,600,1000,1360
									,1860,2580,3120,3780,4500
									,5280,6180,7200,8340,9600,
									10980,12540,14160,15960,
									17940,20040,22320,24720,27360,30180,33120
									,35452,38070,40687,43305};		//升级需要的经验值	
	
	/**
	 * The level is used directly as the table index and stored unchanged, and attack speed is
	 * fixed at 10; setHeroInfo(2) gives 2500 HP, damage 330 to 370 and 600 experience needed to
	 * level up.
	 */
	public void setHeroInfo(int iLv)
	{
		this.iLv = iLv;
		this.iHP = hit_points[iLv];
		this.iLowDem = low_damage[iLv];
		this.iHighDem = high_damage[iLv];
		this.iAttactSpeed = 10;
		this.iUpEXP = update_exp[iLv];
	}
}
