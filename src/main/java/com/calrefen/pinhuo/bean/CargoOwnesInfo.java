/*
 * Maps a cargo owner and a user id to the cargoownesinfo table through xUtils DbUtils annotations,
 * with plain getters and setters. Both fields carry @Id, but only cargoOwner also carries
 * @NoAutoIncrement.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="cargoownesinfo")
public class CargoOwnesInfo extends EntityBase{

	@Id
	@NoAutoIncrement
	@Column(column = "cargoowner")
	private String cargoOwner; //发货人
	@Id
	@Column(column = "userid")
	private String userid; //用户id
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getCargoOwner() {
		return cargoOwner;
	}
	public void setCargoOwner(String cargoOwner) {
		this.cargoOwner = cargoOwner;
	}
}
