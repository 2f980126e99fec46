/*
 * One bank card record for the xUtils database, with setters for all fields and getters for all
 * but userid.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 用户的银行卡（type "1" 储蓄卡, "2" 信用卡），以卡号为键存入本地库。
 */
public class CardInfo {
	/**
	 * Supplied by code, not generated, so cardNumber must be set before saving, and one row exists
	 * per card number.
	 */
	@Id
	@NoAutoIncrement
	private String cardNumber;
	private String userid;
	private String type;
	private String bankCode;
	private String bankAddress;
	private String name;

	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankAddress() {
		return bankAddress;
	}
	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
