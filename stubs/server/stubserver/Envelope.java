/*
 * Part of the backend stand-in (see StubServer): the answer envelopes the app parses.
 * api/wlpt answers carry state, status and code ("1" for success), message and data; the fss and
 * lfs backends answer with a numeric code (200 for success), msg and data.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Envelope {

    public static Map<String, Object> wlpt(Object data) {
        return wlpt("1", "操作成功", data);
    }

    public static Map<String, Object> wlptFail(String message) {
        return wlpt("0", message, null);
    }

    private static Map<String, Object> wlpt(String flag, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", flag);
        answer.put("status", flag);
        answer.put("code", flag);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    /** the answer to a request whose credentials do not match: HttpRequestHelper logs out on it */
    public static Map<String, Object> unauthorized() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 401);
        answer.put("msg", "登录状态已失效");
        answer.put("message", "登录状态已失效");
        return answer;
    }

    public static Map<String, Object> fss(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    public static Map<String, Object> fss(Object data) {
        return fss(200, "操作成功", data);
    }
}
