/*
 * Keeps the Bearer token prefix constant, plus two static strings that any code can overwrite.
 */
package base.http.auth.token.constant;

/**
 * 鉴权等公共常量：fss、lfs 请求头 Authorization 的令牌前缀，图片缓存目录，存储权限状态
 */
public class AuthConstants {
    public static final String TOKEN_PREFIX = "Bearer ";
    public static String picturePath;
    public static String storageState;
}
