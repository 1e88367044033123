/*
 * Thin pass-throughs to xUtils' shared HTTP manager for GET, POST and PUT. Each hands the
 * parameters and typed callback straight on and returns the handle that can cancel the request.
 * Results arrive only through the callback.
 */
package cn.com.dorvotro.logistics.utils;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述: xUtils 的 http 请求
 */
public class HttpHelper {

    public <T> Callback.Cancelable get2(RequestParams params, Callback.CommonCallback<T> callback) {
        return x.http().get(params, callback);
    }

    public <T> Callback.Cancelable post2(RequestParams params, Callback.CommonCallback<T> callback) {
        return x.http().post(params, callback);
    }

    public <T> Callback.Cancelable put(RequestParams params, Callback.CommonCallback<T> callback) {
        return x.http().request(HttpMethod.PUT, params, callback);
    }
}
