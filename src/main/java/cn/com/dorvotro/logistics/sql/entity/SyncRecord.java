/*
 * Departure draft row whose public fields match the stored columns, with accessors under other
 * names that map onto the same fields.
 */
package cn.com.dorvotro.logistics.sql.entity;

/**
 * 发车草稿，存于 DepartureTemporaryTable（一运单一行）。DAO 读写字段，发车页用访问方法：
 * code = 运单号，title = 托运单号，content = 封车号（逗号分隔），extra = 创建人，updateTime = 创建时间。
 */
public class SyncRecord {
    public String waybillId;
    public String transCode;
    /**
     * Has no accessor, so it is read and written only as a field.
     */
    public long realDispatchTime;
    public String sealCode;
    public String createUser;
    public long createTime;

    /**
     * code, extra and updateTime are write-only; read waybillId, createUser and createTime
     * directly.
     */
    public void setCode(String code) {
        waybillId = code;
    }

    public String getTitle() {
        return transCode;
    }

    public void setTitle(String title) {
        transCode = title;
    }

    public String getContent() {
        return sealCode;
    }

    /**
     * Holds several seal numbers as one comma-separated string.
     */
    public void setContent(String content) {
        sealCode = content;
    }

    public void setExtra(String extra) {
        createUser = extra;
    }

    public void setUpdateTime(long updateTime) {
        createTime = updateTime;
    }
}
