/*
 * Public string fields start empty and hold one record's name, grouping, logo, location, counts
 * and contacts. Counts stay text, and a fixed serialVersionUID of 0 keeps the serialized identity
 * constant.
 */
package cn.com.dorvotro.logistics.entity;

import java.io.Serializable;

/**
 * 园区实体
 *
 */
public class ParkInfo implements Serializable {
	private static final long serialVersionUID = 0L;
	public String PARK_NO = "";
	public String PARK_NAME = "";
	public String GROUP_NAME = "";
	public String LOGO_NAME = "";
	public String CAPITAL = "";
	public String DOWNTOWN = "";
	public String HASCOMPANY_NUM = "";
	public String HASLINE_NUM = "";
	public String LINK_MAN = "";
	public String LINK_MOBILE = "";
	public String LINK_TELEPHONE = "";
	public String LINK_QQ = "";
	public String LINK_FAX = "";

}
