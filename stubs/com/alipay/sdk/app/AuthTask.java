/*
 * Stand-in for Alipay's sign-in (com.alipay.sdk.app.AuthTask), which needs the Alipay app or
 * Alipay's servers. authV2 approves the account named by the system property "alipay.user_id";
 * with none set, the user has cancelled.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        String userId = System.getProperty("alipay.user_id");
        if (userId == null || userId.isEmpty()) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
        } else {
            answer.put("resultStatus", "9000");
            answer.put("result", "success=true&result_code=200&user_id=" + userId);
        }
        return answer;
    }
}
