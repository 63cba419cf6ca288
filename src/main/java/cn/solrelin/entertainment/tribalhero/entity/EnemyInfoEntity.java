/*
 * Fills an enemy's stats from static per-type tables of 15 entries each, so the type index passed
 * to setEnemyInfoEntity must be 0 to 14.
 */
package cn.solrelin.entertainment.tribalhero.entity;

//敌人的基础资料
public class EnemyInfoEntity {
	public int iMoveSpeed;		//移动速度
	public int iHp;				//血
	public int iLowDem;			//最小的攻击力
	public int iHighDem;		//最大的攻击力
	public int iAttactSpeed;	//攻击速度
	public int exp;		//死亡时给与的经验值
	public int gold;		//死亡时给与的金币
	
	public static int movement_speed[] = {140,140,140,170,130,160,150,180,180
										  ,100,110,120
										  ,100,100,120};
	public static int hit_points[] = {750,700,1000,1100,1200,1100,1100
										  ,950,950
										  ,1200,1200,1200
										  ,1500,1500,1500};//血量
	public static int low_damage[] = {40,45,45,55,40,78,75
											  ,55,55
											  ,60,75,78 
											  ,100,100,100};//最小攻击力
	public static int high_damage[] ={45,48,48,58,50,82,80
				  							  ,60,60
				  							  ,70,80,83
				  							  ,110,110,110};//最大攻击力
	public static int expinf[] = {13,20,25,30,50,70,100
								,100,120
								,120,150,190
								,300,300,300};		//死亡时，给予的经验值
	public static int god[] = {5,5,5,10,10
								,10,15,15,15,30
								,30,30,45,45,45};		//死亡时，给予的金币

	/**
	 * Copies column Style of each table into the fields, then divides the move speed by 40 using
	 * integer division: type 0 gets 140 / 40 = 3, type 3 gets 170 / 40 = 4 and type 9 gets 100 /
	 * 40 = 2.
	 */
	public void setEnemyInfoEntity(int Style){
		this.iMoveSpeed = movement_speed[Style];
		this.iHp = hit_points[Style];
		this.iLowDem = low_damage[Style];
		this.iHighDem = high_damage[Style];
		this.exp = expinf[Style];
		this.gold = god[Style];
		
		iMoveSpeed /= 40;
		iAttactSpeed *= 20;
	}
}
