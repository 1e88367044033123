/*
 * Stand-in for ShareSDK's WeChat platform, which no registry here serves: only its name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
