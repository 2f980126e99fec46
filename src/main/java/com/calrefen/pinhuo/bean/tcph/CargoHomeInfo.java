/*
 * Maps one row of the cargohomeinfo table per user, keyed by userid, with summary figures such as
 * delivery, deal, consumer and pick totals and a rate. Every figure is a String stored as given,
 * so any arithmetic or formatting happens in callers.
 */
package com.calrefen.pinhuo.bean.tcph;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "cargohomeinfo")
public class CargoHomeInfo {
	/**
	 * The caller supplies the key instead of auto-increment, so userid must be set before saving.
	 * Any other object with the same userid has the same key.
	 */
	@Column(column = "userid")
	@Id
	@NoAutoIncrement
	public String userid;
	/**
	 * The fields are public as well as having setters, so code may assign them directly. The
	 * accessors add nothing beyond that.
	 */
	@Column(column = "totaldelivery")
	public String totalDelivery;
	@Column(column = "dealsuccess")
	public String dealSuccess;
	/**
	 * The rate is not derived here from dealSuccess and totalDelivery; whatever string is set is
	 * what is stored.
	 */
	@Column(column = "rate")
	public String rate;
	@Column(column = "totaldealamount")
	public String totalDealAmount;
	@Column(column = "totalconsumer")
	public String totalConsumer;
	@Column(column = "totalmonth")
	public String totalMonth;
	@Column(column = "totalweek")
	public String totalWeek;
	@Column(column = "totalpick")
	public String totalPick;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTotalDelivery() {
		return totalDelivery;
	}

	public void setTotalDelivery(String totalDelivery) {
		this.totalDelivery = totalDelivery;
	}

	public String getDealSuccess() {
		return dealSuccess;
	}

	public void setDealSuccess(String dealSuccess) {
		this.dealSuccess = dealSuccess;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getTotalDealAmount() {
		return totalDealAmount;
	}

	public void setTotalDealAmount(String totalDealAmount) {
		this.totalDealAmount = totalDealAmount;
	}

	public String getTotalConsumer() {
		return totalConsumer;
	}

	public void setTotalConsumer(String totalConsumer) {
		this.totalConsumer = totalConsumer;
	}

	public String getTotalMonth() {
		return totalMonth;
	}

	public void setTotalMonth(String totalMonth) {
		this.totalMonth = totalMonth;
	}

	public String getTotalWeek() {
		return totalWeek;
	}

	public void setTotalWeek(String totalWeek) {
		this.totalWeek = totalWeek;
	}

	public String getTotalPick() {
		return totalPick;
	}

	public void setTotalPick(String totalPick) {
		this.totalPick = totalPick;
	}

}
