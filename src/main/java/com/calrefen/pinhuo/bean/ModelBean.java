/*
 * Describes a models table for plain SQLite: tbName and createTbSql give its name and CREATE
 * statement, and four public String fields hold one row's values. The fields start as "", so
 * getters return an empty string rather than null until they are set.
 */
package com.calrefen.pinhuo.bean;

public class ModelBean {

	public  static final String tbName= "models";
	/**
	 * The _id column autoincrements, and "if not exists" makes running the statement again a
	 * no-op. The modelid and imgid columns are declared Integer while the fields are Strings.
	 */
	public static final String createTbSql ="create table if not exists models("+
	"_id Integer primary key autoincrement,"+
			"modelid Integer,"+
	"imgid Integer,"+
	"modelname text,"+
			"modelcontent text"
		+")"; 


	public String modelid = "";
	public String imgid = "";
	public String modelname = "";
	public String modelcontent = "";

	public ModelBean(){
		
	}
	public String getModelid() {
		return modelid;
	}
	public void setModelid(String modelid) {
		this.modelid = modelid;
	}
	public String getImgid() {
		return imgid;
	}
	public void setImgid(String imgid) {
		this.imgid = imgid;
	}
	public String getModelname() {
		return modelname;
	}
	public void setModelname(String modelname) {
		this.modelname = modelname;
	}
	public String getModelcontent() {
		return modelcontent;
	}
	public void setModelcontent(String modelcontent) {
		this.modelcontent = modelcontent;
	}
	

}
