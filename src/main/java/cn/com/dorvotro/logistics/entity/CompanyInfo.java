/*
 * Public string fields, each starting empty, hold one record's identity, location, contacts and
 * status. There are no accessors, so code reads and writes the fields directly.
 */
package cn.com.dorvotro.logistics.entity;

import java.io.Serializable;

/**
 * 企业实体
 *
 */
public class CompanyInfo implements Serializable {

	public String COMPANY_ID="";
	public String COMPANY_NO="";
	public String COMPANY_NAME="";
	public String LOGO_NAME="";
	public String COMPANY_PROVINCE="";
	public String COMPANY_CITY="";
	public String COMPANY_ADDRESS="";
	public String LINK_MAN="";
	public String LINK_MOBILE="";
	public String LINK_TELEPHONE="";
	public String LINK_QQ="";
	public String COMPANY_INTRODUCTION="";
	public String STATUS="";// 状态
}
