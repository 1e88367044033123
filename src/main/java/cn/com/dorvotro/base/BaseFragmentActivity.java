package cn.com.dorvotro.base;

/**
 * 含 Fragment 页面的基类，与 BaseActivity 一样响应 "finish" 广播
 */
public class BaseFragmentActivity extends BaseActivity {
}
