/*
 * Maps one receipt record to the huidaninfo table through xUtils DbUtils annotations, keyed by
 * receiptid. Every value, including status and type, is stored as a String. Unlike several sibling
 * beans, this class does not extend EntityBase.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="huidaninfo")
public class HuiDanInfo {
	@Id
	@NoAutoIncrement
	@Column(column = "receiptid")
    private String receiptid;
	/**
	 * Column names here keep camelCase, for example trackNo and uploadUserid, so raw queries must
	 * use these exact names.
	 */
	@Column(column = "trackNo")
    private String trackNo;
	@Column(column = "imageid")
    private String imageid;
	@Column(column = "status")
    private String status;
	@Column(column = "uploadUserid")
	private String uploadUserid;
	@Column(column = "type")
	private String type; 
	
	
	public String getReceiptid() {
		return receiptid;
	}
	public void setReceiptid(String receiptid) {
		this.receiptid = receiptid;
	}
	public String getTrackNo() {
		return trackNo;
	}
	public void setTrackNo(String trackNo) {
		this.trackNo = trackNo;
	}
	public String getImageid() {
		return imageid;
	}
	public void setImageid(String imageid) {
		this.imageid = imageid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUploadUserid() {
		return uploadUserid;
	}
	public void setUploadUserid(String uploadUserid) {
		this.uploadUserid = uploadUserid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	

	
}
