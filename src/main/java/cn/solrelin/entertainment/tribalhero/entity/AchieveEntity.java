/*
 * Holds one achievement's name, description, completion state, coin reward and icon id as public
 * fields, all set together by the constructor and read or changed directly.
 */
package cn.solrelin.entertainment.tribalhero.entity;

public class AchieveEntity {
	/**成就名字*/
	public String sAchieveName;
	/**成就介绍*/
	public String sAchieveInfo;
	/**是否完成*/
	public int iAchieveState;
	/**成就奖励*/
	public int iAchieveCoin;
	/**成就图标*/
	public int iImgId;
	

	public AchieveEntity(String achieveName,String achieveInfo,
			int achieveState,int achieveCoin,int iImgId){
		this.sAchieveName = achieveName;
		this.sAchieveInfo = achieveInfo;
		this.iAchieveState = achieveState;
		this.iAchieveCoin = achieveCoin;
		this.iImgId = iImgId;
	}
}
