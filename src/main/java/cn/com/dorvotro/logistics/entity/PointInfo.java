/*
 * Holds one point on a route together with its waybill, goods, charges and photo paths, as a
 * mutable bean with one getter and one setter per field and no checks. String fields start as
 * empty strings and int fields as 0, so every getter on a fresh instance returns "" or 0 rather
 * than null. Flags come in two forms: isFirst, isLast and isReUpload are ints, while the service
 * and loading flags are strings. Callers must therefore compare each kind in its own way.
 */
package cn.com.dorvotro.logistics.entity;

import java.io.Serializable;

/**
 * 节点实体
 *
 */
public class PointInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized identity stable when fields are added or
     * removed, as long as this value itself is not changed.
     */
    private static final long serialVersionUID = 4781191795238639246L;
    /**
     * Defaults of "" mean an unset text field reads as empty, not null; however, a setter called
     * with null still stores null.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    private String alias = "";
    private String linkPhone = "";
    private String detailsAddress = "";
    private String contactAddress = "";
    private String linkMan = "";
    private String imgpath = "";
    private String picPath = "";
    /**
     * Ints default to 0, which cannot be told apart from an explicitly set 0, and setters accept
     * any int without a range check.
     */
    private int pointStatus = 0;//到点
    private int type = 0;
    /**
     * The value is stored only: the class itself never orders instances by it and defines no
     * equals, hashCode or compareTo.
     */
    private int sort = 0;

    /**
     * isFirst and isLast are independent ints, so one instance may have both or neither set, and
     * nothing keeps them consistent with sort.
     */
    private int isFirst = 0;
    private int isLast = 0;

    private String deliverId = "";
    /**
     * Coordinates are strings that start empty, and Double.parseDouble throws
     * NumberFormatException on that default, so callers must check before converting.
     */
    private String latitude = "";
    private String longitude = "";

    private String waybillnum = ""; // 物流单号
    private String orderno = ""; // 订单编号
    private String ordertype = "";
    private String bookingnote = "";// 用车备注
    private String waybillid = "";
    /**
     * Times are kept as unparsed strings with no format enforced. Comparing them as strings gives
     * time order only if every value uses the same fixed-width format.
     */
    private String operatetime = "";// 运单创建/更新时间
    /**
     * The setters for these upper-case time fields use parameter names that differ from the
     * fields, so they assign without this.
     */
    private String SHIP_TIME_START = "";
    private String REAL_ARRIVE_TIME = "";
    private String TRANSPORT_TIME = "";// 用车时间

    private String waybillstatus = "";

    private String payway = "";
    /**
     * Costs and amounts here and below are strings, and totalcost is not derived from the other
     * charges; each value is stored as given.
     */
    private String totalcost = "";
    private String remarks = "";
    private String transportway = "";

    private String goodsname = "";
    private String goodstype = ""; // 货物类型
    /**
     * Weight and volume are stored apart from their unit strings, so a value only has meaning
     * alongside its unit, and no conversion happens here.
     */
    private String goodsweight = "";
    private String weightunit = ""; // 重量单位
    private String goodsvolume = "";
    private String volumeunit = "";
    private String worth = "";
    private String pieceno = ""; // 件数
    private String packagetype = ""; // 包装方式

    /**
     * Each service flag and its amount are separate fields with no link enforced, so a cost may be
     * filled whatever its flag holds.
     */
    private String isInsuredtransport = ""; // 是否保价
    private String insuredtransportCost = ""; // 保价金额
    private String isPaymentcollection = ""; // 是否代收款
    private String paymentcollectionCost = ""; // 代收款金额
    private String isDelivery = "";// 是否送货
    private String deliveryCost = "";// 送货费用
    private String isUnloading = "";// 是否有卸货
    private String isUpstairs = "";// 是否有上楼

    /**
     * Unlike isFirst and isLast, this flag is a string, so it is tested by string comparison
     * rather than against an int.
     */
    private String isLoading = "";// 是否装货上车卸货下车的节点

    /**
     * This is an int flag that defaults to 0, and setIsReUpload accepts any int.
     */
    private int isReUpload = 0;// 是否重新上传

    /**
     * The image paths are independent slots and the numbered document paths are not an array, so
     * adding a slot means adding a new field with its own accessors.
     */
    private String sealCarImgpath = "";
    private String documentImgpath = "";
    private String documentOneImgpath = "";
    private String documentTwoImgpath = "";
    private String documentThreeImgpath = "";

    private String signImgpath = "";

    /**
     * Getters return the field as stored: "" or 0 until a setter runs, or null if a setter was
     * passed null.
     */
    public String getAlias() {
        return alias;
    }

    public String getBookingnote() {
        return bookingnote;
    }

    public String getCity() {
        return city;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public String getDeliverId() {
        return deliverId;
    }

    public String getDeliveryCost() {
        return deliveryCost;
    }

    public String getDetailsAddress() {
        return detailsAddress;
    }

    public String getDistrict() {
        return district;
    }

    public String getDocumentImgpath() {
        return documentImgpath;
    }

    public String getDocumentOneImgpath() {
        return documentOneImgpath;
    }

    public String getDocumentThreeImgpath() {
        return documentThreeImgpath;
    }

    public String getDocumentTwoImgpath() {
        return documentTwoImgpath;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public String getGoodstype() {
        return goodstype;
    }

    public String getGoodsvolume() {
        return goodsvolume;
    }

    public String getGoodsweight() {
        return goodsweight;
    }

    public String getImgpath() {
        return imgpath;
    }

    public String getInsuredtransportCost() {
        return insuredtransportCost;
    }

    public String getIsDelivery() {
        return isDelivery;
    }

    /**
     * Returns the raw int, leaving callers to decide which values count as set.
     */
    public int getIsFirst() {
        return isFirst;
    }

    public String getIsInsuredtransport() {
        return isInsuredtransport;
    }

    public int getIsLast() {
        return isLast;
    }

    public String getIsLoading() {
        return isLoading;
    }

    public String getIsPaymentcollection() {
        return isPaymentcollection;
    }

    public int getIsReUpload() {
        return isReUpload;
    }

    public String getIsUnloading() {
        return isUnloading;
    }

    public String getIsUpstairs() {
        return isUpstairs;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOperatetime() {
        return operatetime;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public String getPackagetype() {
        return packagetype;
    }

    public String getPaymentcollectionCost() {
        return paymentcollectionCost;
    }

    public String getPayway() {
        return payway;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getPieceno() {
        return pieceno;
    }

    public int getPointStatus() {
        return pointStatus;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Accessor names keep the upper-case field names, so java.beans introspection, which leaves a
     * name unchanged when its first two letters are capitals, reports the property as
     * REAL_ARRIVE_TIME.
     */
    public String getREAL_ARRIVE_TIME() {
        return REAL_ARRIVE_TIME;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSHIP_TIME_START() {
        return SHIP_TIME_START;
    }

    public String getSealCarImgpath() {
        return sealCarImgpath;
    }

    public String getSignImgpath() {
        return signImgpath;
    }

    public int getSort() {
        return sort;
    }

    public String getTRANSPORT_TIME() {
        return TRANSPORT_TIME;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public String getTransportway() {
        return transportway;
    }

    public int getType() {
        return type;
    }

    public String getVolumeunit() {
        return volumeunit;
    }

    public String getWaybillid() {
        return waybillid;
    }

    public String getWaybillnum() {
        return waybillnum;
    }

    public String getWaybillstatus() {
        return waybillstatus;
    }

    public String getWeightunit() {
        return weightunit;
    }

    public String getWorth() {
        return worth;
    }

    /**
     * Setters replace the field with no validation or trimming and never touch any other field, so
     * related values such as a flag and its cost must be set separately.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBookingnote(String bookingnote) {
        this.bookingnote = bookingnote;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setDeliverId(String deliverId) {
        this.deliverId = deliverId;
    }

    public void setDeliveryCost(String deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    public void setDetailsAddress(String detailsAddress) {
        this.detailsAddress = detailsAddress;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDocumentImgpath(String documentImgpath) {
        this.documentImgpath = documentImgpath;
    }

    public void setDocumentOneImgpath(String documentOneImgpath) {
        this.documentOneImgpath = documentOneImgpath;
    }

    public void setDocumentThreeImgpath(String documentThreeImgpath) {
        this.documentThreeImgpath = documentThreeImgpath;
    }

    public void setDocumentTwoImgpath(String documentTwoImgpath) {
        this.documentTwoImgpath = documentTwoImgpath;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public void setGoodstype(String goodstype) {
        this.goodstype = goodstype;
    }

    public void setGoodsvolume(String goodsvolume) {
        this.goodsvolume = goodsvolume;
    }

    public void setGoodsweight(String goodsweight) {
        this.goodsweight = goodsweight;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setInsuredtransportCost(String insuredtransportCost) {
        this.insuredtransportCost = insuredtransportCost;
    }

    public void setIsDelivery(String isDelivery) {
        this.isDelivery = isDelivery;
    }

    /**
     * Any int is stored, and isLast is left unchanged.
     */
    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public void setIsInsuredtransport(String isInsuredtransport) {
        this.isInsuredtransport = isInsuredtransport;
    }

    public void setIsLast(int isLast) {
        this.isLast = isLast;
    }

    public void setIsLoading(String isLoading) {
        this.isLoading = isLoading;
    }

    public void setIsPaymentcollection(String isPaymentcollection) {
        this.isPaymentcollection = isPaymentcollection;
    }

    public void setIsReUpload(int isReUpload) {
        this.isReUpload = isReUpload;
    }

    public void setIsUnloading(String isUnloading) {
        this.isUnloading = isUnloading;
    }

    public void setIsUpstairs(String isUpstairs) {
        this.isUpstairs = isUpstairs;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public void setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOperatetime(String operatetime) {
        this.operatetime = operatetime;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public void setPackagetype(String packagetype) {
        this.packagetype = packagetype;
    }

    public void setPaymentcollectionCost(String paymentcollectionCost) {
        this.paymentcollectionCost = paymentcollectionCost;
    }

    public void setPayway(String payway) {
        this.payway = payway;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setPieceno(String pieceno) {
        this.pieceno = pieceno;
    }

    /**
     * Stores the new status as given, with no check on the order of transitions between status
     * values.
     */
    public void setPointStatus(int pointStatus) {
        this.pointStatus = pointStatus;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * The parameter name differs from REAL_ARRIVE_TIME, so the bare field name resolves to the
     * field without this.
     */
    public void setREAL_ARRIVE_TIME(String realArriveTime) {
        REAL_ARRIVE_TIME = realArriveTime;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSHIP_TIME_START(String shipTimeStart) {
        SHIP_TIME_START = shipTimeStart;
    }

    public void setSealCarImgpath(String sealCarImgpath) {
        this.sealCarImgpath = sealCarImgpath;
    }

    public void setSignImgpath(String signImgpath) {
        this.signImgpath = signImgpath;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTRANSPORT_TIME(String transportTime) {
        TRANSPORT_TIME = transportTime;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public void setTransportway(String transportway) {
        this.transportway = transportway;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVolumeunit(String volumeunit) {
        this.volumeunit = volumeunit;
    }

    public void setWaybillid(String waybillid) {
        this.waybillid = waybillid;
    }

    public void setWaybillnum(String waybillnum) {
        this.waybillnum = waybillnum;
    }

    /**
     * waybillstatus is a string, unlike the int pointStatus, so the two status fields are compared
     * in different ways.
     */
    public void setWaybillstatus(String waybillstatus) {
        this.waybillstatus = waybillstatus;
    }

    public void setWeightunit(String weightunit) {
        this.weightunit = weightunit;
    }

    /**
     * Like the other amounts, worth is stored as text with no numeric check.
     */
    public void setWorth(String worth) {
        this.worth = worth;
    }
}
