/*
 * Holds the current company id and user id as static, process-wide values.
 */
package base.common.app.user.session;

/**
 * 当前用户的公共请求参数
 */
public class UserSession {
    public static String companyId;
    public static String userId;
}
