/*
 * Sign-for draft row. Its public fields are named after the stored columns, and a second set of
 * accessors, under other names, reads and writes those same fields. Both sets act on the same
 * storage, so a value written through either one is seen by the other.
 */
package cn.com.dorvotro.logistics.sql.entity;

/**
 * 签收草稿，存于 SignForTemporaryTable（一运单一行）。DAO 读写字段，签收页用访问方法：
 * orderNo = 运单号，status = 板数，count = 件数，transportFee = 里程，otherFee = 路桥费，
 * adjustFee = 停车费，startTime/endTime = 发车/签收时间（秒），carNo = 封车号，
 * driverPhone/remark/vehicle = 施封/解封/装货照片，number/customer = 回单照片一/二，
 * address = 单据照片（逗号分隔），phone = 创建人，updateTime = 创建时间。
 */
public class FeeRecord {
    public String waybillId;
    public int goodBan;
    /**
     * Board and piece counts are whole numbers, while mileage and both fees are doubles.
     */
    public int goodJian;
    public double mileage;
    public double bridgeFee;
    public double parkFee;
    /**
     * Times are longs in seconds; 0 means not set.
     */
    public long realDispatchTime;
    public long realSignTime;
    public String sealCode;
    public String sealCarImg;
    public String unsealCarImg;
    public String loadCarImg;
    public String billOneImg;
    public String billTwoImg;
    public String documentImg;
    public String createUser;
    public long createTime;

    /**
     * Write-only; read waybillId directly.
     */
    public void setOrderNo(String orderNo) { waybillId = orderNo; }

    /**
     * status carries the board count, not a state code: setStatus(3) stores 3 boards.
     */
    public int getStatus() { return goodBan; }
    public void setStatus(int status) { goodBan = status; }

    public int getCount() { return goodJian; }
    public void setCount(int count) { goodJian = count; }

    /**
     * transportFee is the mileage, not a money amount.
     */
    public double getTransportFee() { return mileage; }
    public void setTransportFee(double fee) { mileage = fee; }

    public double getOtherFee() { return bridgeFee; }
    public void setOtherFee(double fee) { bridgeFee = fee; }

    public double getAdjustFee() { return parkFee; }
    public void setAdjustFee(double fee) { parkFee = fee; }

    /**
     * Start and end are the dispatch and sign times.
     */
    public long getStartTime() { return realDispatchTime; }
    public void setStartTime(long time) { realDispatchTime = time; }

    public long getEndTime() { return realSignTime; }
    public void setEndTime(long time) { realSignTime = time; }

    public String getCarNo() { return sealCode; }
    public void setCarNo(String carNo) { sealCode = carNo; }

    /**
     * These three accessors carry image paths despite their names.
     */
    public String getDriverPhone() { return sealCarImg; }
    public void setDriverPhone(String path) { sealCarImg = path; }

    public String getRemark() { return unsealCarImg; }
    public void setRemark(String path) { unsealCarImg = path; }

    public String getVehicle() { return loadCarImg; }
    public void setVehicle(String path) { loadCarImg = path; }

    /**
     * Number and customer are the first and second receipt photos.
     */
    public String getNumber() { return billOneImg; }
    public void setNumber(String path) { billOneImg = path; }

    public String getCustomer() { return billTwoImg; }
    public void setCustomer(String path) { billTwoImg = path; }

    public String getAddress() { return documentImg; }
    /**
     * One string of comma-separated paths, e.g. "a.jpg,b.jpg"; splitting is left to the caller.
     */
    public void setAddress(String paths) { documentImg = paths; }

    /**
     * Creator and creation time have setters only; read createUser and createTime directly.
     */
    public void setPhone(String phone) { createUser = phone; }

    public void setUpdateTime(long time) { createTime = time; }
}
