/*
 * Stores user and account details as nullable strings, exposed through one getter and one setter
 * per field with no checks. Company identity is held twice, in CompanyId/CompanyName and in
 * COMPANY_ID/COMPANY_NAME, and the two pairs are independent. Writing one pair leaves the other
 * unchanged, so callers must set whichever pair their readers use. Flags, money and points are all
 * text, left for callers to interpret.
 */
package cn.com.dorvotro.logistics.entity;

import java.io.Serializable;

/**
 * 登录实体
 *
 */
public class LoginEntity implements Serializable {
	/**
	 * Every field starts as null and has package access, so code in the same package may bypass
	 * the accessors.
	 */
	String Uid;
	String Name;
	String TelePhone;
	String Phone;
	String DDD;
	String QQ;
	String Email;
	String Sex;
	String UserName;
	String CompanyId;
	String CompanyName;
	/**
	 * Money, points and levels are strings, so numeric use needs parsing by the caller, which
	 * fails on null or non-numeric text.
	 */
	String GuaranteeMoney;
	String PointLevel;
	String OrdinaryPointLevel;
	String WebBalance;
	String Point;
	String HeadPhotoUrl;
	String IsSetPaymentPW;
	String CreatTime;
	/**
	 * Yes/no flags are strings too, so their true and false values are whatever the data source
	 * supplies, and nothing here normalises them.
	 */
	String ISSOCIALUSER;// 是否是社会化用户

	String ISBDBANKCARD;// 是否绑定银行卡
	String Role_ID;// 登录角色
	String COMPANY_ID;// 企业id
	String COMPANY_NAME;// 企业名称
	String PARK_NO;// 所属园区编码
	String PARK_NAME;

	String fss_id;

	/**
	 * Reads the upper-case company pair, which setCOMPANY_ID fills; setCompanyId fills a different
	 * field.
	 */
	public String getCOMPANY_ID() {
		return COMPANY_ID;
	}


	public String getCOMPANY_NAME() {
		return COMPANY_NAME;
	}


	/**
	 * Reads the mixed-case pair, which is separate from getCOMPANY_ID, so the two may hold
	 * different values or one may stay null.
	 */
	public String getCompanyId() {
		return CompanyId;
	}


	public String getCompanyName() {
		return CompanyName;
	}


	public String getCreatTime() {
		return CreatTime;
	}


	public String getDDD() {
		return DDD;
	}


	public String getEmail() {
		return Email;
	}


	public String getFss_id() {
		return fss_id;
	}


	public String getGuaranteeMoney() {
		return GuaranteeMoney;
	}


	public String getHeadPhotoUrl() {
		return HeadPhotoUrl;
	}


	public String getISBDBANKCARD() {
		return ISBDBANKCARD;
	}


	public String getISSOCIALUSER() {
		return ISSOCIALUSER;
	}


	public String getIsSetPaymentPW() {
		return IsSetPaymentPW;
	}


	public String getName() {
		return Name;
	}


	public String getOrdinaryPointLevel() {
		return OrdinaryPointLevel;
	}


	public String getPARK_NAME() {
		return PARK_NAME;
	}


	public String getPARK_NO() {
		return PARK_NO;
	}


	public String getPhone() {
		return Phone;
	}


	public String getPoint() {
		return Point;
	}


	public String getPointLevel() {
		return PointLevel;
	}


	public String getQQ() {
		return QQ;
	}


	public String getRole_ID() {
		return Role_ID;
	}


	public String getSex() {
		return Sex;
	}


	public String getTelePhone() {
		return TelePhone;
	}


	public String getUid() {
		return Uid;
	}


	public String getUserName() {
		return UserName;
	}


	public String getWebBalance() {
		return WebBalance;
	}


	/**
	 * Setters assign straight to the field. Parameter names differ in case from the field names,
	 * so no this. is needed.
	 */
	public void setCOMPANY_ID(String companyId) {
		COMPANY_ID = companyId;
	}


	public void setCOMPANY_NAME(String companyName) {
		COMPANY_NAME = companyName;
	}


	public void setCompanyId(String companyId) {
		CompanyId = companyId;
	}


	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}


	public void setCreatTime(String creatTime) {
		CreatTime = creatTime;
	}


	public void setDDD(String ddd) {
		DDD = ddd;
	}


	public void setEmail(String email) {
		Email = email;
	}


	/**
	 * Here the parameter has exactly the field's name, so this. is required. Without it the
	 * parameter would be assigned to itself and fss_id would stay null.
	 */
	public void setFss_id(String fss_id) {
		this.fss_id = fss_id;
	}


	public void setGuaranteeMoney(String guaranteeMoney) {
		GuaranteeMoney = guaranteeMoney;
	}


	public void setHeadPhotoUrl(String headPhotoUrl) {
		HeadPhotoUrl = headPhotoUrl;
	}


	public void setISBDBANKCARD(String isBdBankCard) {
		ISBDBANKCARD = isBdBankCard;
	}


	public void setISSOCIALUSER(String isSocialUser) {
		ISSOCIALUSER = isSocialUser;
	}


	public void setIsSetPaymentPW(String isSetPaymentPw) {
		IsSetPaymentPW = isSetPaymentPw;
	}


	public void setName(String name) {
		Name = name;
	}


	public void setOrdinaryPointLevel(String ordinaryPointLevel) {
		OrdinaryPointLevel = ordinaryPointLevel;
	}


	public void setPARK_NAME(String parkName) {
		PARK_NAME = parkName;
	}


	public void setPARK_NO(String parkNo) {
		PARK_NO = parkNo;
	}


	public void setPhone(String phone) {
		Phone = phone;
	}


	public void setPoint(String point) {
		Point = point;
	}


	public void setPointLevel(String pointLevel) {
		PointLevel = pointLevel;
	}


	public void setQQ(String qq) {
		QQ = qq;
	}


	public void setRole_ID(String roleId) {
		Role_ID = roleId;
	}


	public void setSex(String sex) {
		Sex = sex;
	}


	public void setTelePhone(String telePhone) {
		TelePhone = telePhone;
	}


	public void setUid(String uid) {
		Uid = uid;
	}


	public void setUserName(String userName) {
		UserName = userName;
	}


	public void setWebBalance(String webBalance) {
		WebBalance = webBalance;
	}


}
