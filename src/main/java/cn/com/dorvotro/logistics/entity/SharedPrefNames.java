/*
 * Two public static, non-final name strings, which any class can reassign at runtime.
 */
package cn.com.dorvotro.logistics.entity;

public class SharedPrefNames {
	public static String userInfoPrefsName = "hexway.logistics.userinfo";
	public static String settingPrefsName = "hexway.logistics.setting";
}
