/*
 * Holds the enum of common parameters a request may append: none, company id, user id, or extends.
 */
package cn.com.dorvotro.logistics.utils;

public class EnumUtil {
    /**
     * 请求时追加的公共参数
     */
    public enum CommonParams {
        CommonParamsNone,
        CommonParamsCompanyId,
        CommonParamsUserId,
        CommonParamsExtends
    }
}
