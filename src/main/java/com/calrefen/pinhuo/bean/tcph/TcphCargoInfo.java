/*
 * Describes the goods of one cargo entry: name, type, packing, chemical type, weights and volumes,
 * required car type and temperature range, payment, push target, insurance and prices, a creation
 * time and a count. Every value is a String mapped by xUtils annotations to a column keyed by
 * cargoinfoid. The class only stores and returns these values, with no parsing, unit handling or
 * validation.
 */
package com.calrefen.pinhuo.bean.tcph;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class TcphCargoInfo {
	/**
	 * The caller supplies the key, so it must be set before saving. The same id column name is
	 * used in AccepteInfo and DeliveryInfo.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "cargoinfoid")
	private String cargoInfoid;
	@Column(column = "userid")
	private String userid;
	@Column(column = "cargoname")
	private String cargoName;
	@Column(column = "cargotype")
	private String cargoType;
	@Column(column = "cargopack")
	private String cargoPack;
	@Column(column = "chemicaltype")
	private String chemicalType;
	/**
	 * Totals and single-item maxima are independent strings. Nothing ensures that singleMaxWeight
	 * stays within totalWeight or singleMaxVolume within totalVolume, so callers must check such
	 * limits before setting them.
	 */
	@Column(column = "totalweight")
	private String totalWeight;
	@Column(column = "totalvolume")
	private String totalVolume;
	@Column(column = "singlemaxweight")
	private String singleMaxWeight;
	@Column(column = "singlemaxvolume")
	private String singleMaxVolume;

	@Column(column = "cartype")
	private String carType;
	/**
	 * Min and max are stored separately with no ordering check; for example, a min of "8" and a
	 * max of "2" are kept as given.
	 */
	@Column(column = "thermostatrangemin")
	private String thermostatRangeMin;
	@Column(column = "thermostatrangemax")
	private String thermostatRangeMax;
	@Column(column = "otherclaim")
	private String otherClaim;
	@Column(column = "paytype")
	private String payType;

	@Column(column = "pushtarget")
	private String pushTarget;
	/**
	 * The insurance flag is text, and cargoPrice and insurePrice are stored whether or not it is
	 * set, so callers should read the flag before using the prices.
	 */
	@Column(column = "iscargoinsure")
	private String isCargoInsure;
	@Column(column = "cargoprice")
	private String cargoPrice;
	@Column(column = "insureprice")
	private String insurePrice;
	/**
	 * createTime is only stored; nothing here sets it at construction or on save.
	 */
	@Column(column = "createtime")
	private String createTime;
	/**
	 * count is a String like the other fields, so a caller must parse it before any arithmetic,
	 * and empty or non-numeric text reaches that parse unchecked.
	 */
	@Column(column = "count")
	private String count;

	public String getPushTarget() {
		return pushTarget;
	}

	public void setPushTarget(String pushTarget) {
		this.pushTarget = pushTarget;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCargoInfoid() {
		return cargoInfoid;
	}

	public void setCargoInfoid(String cargoInfoid) {
		this.cargoInfoid = cargoInfoid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCargoName() {
		return cargoName;
	}

	public void setCargoName(String cargoName) {
		this.cargoName = cargoName;
	}

	public String getCargoType() {
		return cargoType;
	}

	public void setCargoType(String cargoType) {
		this.cargoType = cargoType;
	}

	public String getCargoPack() {
		return cargoPack;
	}

	public void setCargoPack(String cargoPack) {
		this.cargoPack = cargoPack;
	}

	public String getChemicalType() {
		return chemicalType;
	}

	public void setChemicalType(String chemicalType) {
		this.chemicalType = chemicalType;
	}

	public String getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(String totalWeight) {
		this.totalWeight = totalWeight;
	}

	public String getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(String totalVolume) {
		this.totalVolume = totalVolume;
	}

	public String getSingleMaxWeight() {
		return singleMaxWeight;
	}

	public void setSingleMaxWeight(String singleMaxWeight) {
		this.singleMaxWeight = singleMaxWeight;
	}

	public String getSingleMaxVolume() {
		return singleMaxVolume;
	}

	public void setSingleMaxVolume(String singleMaxVolume) {
		this.singleMaxVolume = singleMaxVolume;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getThermostatRangeMin() {
		return thermostatRangeMin;
	}

	public void setThermostatRangeMin(String thermostatRangeMin) {
		this.thermostatRangeMin = thermostatRangeMin;
	}

	public String getThermostatRangeMax() {
		return thermostatRangeMax;
	}

	public void setThermostatRangeMax(String thermostatRangeMax) {
		this.thermostatRangeMax = thermostatRangeMax;
	}

	public String getOtherClaim() {
		return otherClaim;
	}

	public void setOtherClaim(String otherClaim) {
		this.otherClaim = otherClaim;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getIsCargoInsure() {
		return isCargoInsure;
	}

	public void setIsCargoInsure(String isCargoInsure) {
		this.isCargoInsure = isCargoInsure;
	}

	public String getCargoPrice() {
		return cargoPrice;
	}

	public void setCargoPrice(String cargoPrice) {
		this.cargoPrice = cargoPrice;
	}

	public String getInsurePrice() {
		return insurePrice;
	}

	public void setInsurePrice(String insurePrice) {
		this.insurePrice = insurePrice;
	}

}
