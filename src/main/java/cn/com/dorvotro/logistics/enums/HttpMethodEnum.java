package cn.com.dorvotro.logistics.enums;

/**
 * 描述: Http 请求方法的枚举类
 */
public enum HttpMethodEnum {
    GET,
    POST,
    PUT
}
