package com.ralvanix.myapplication.libs;

import java.util.Map;

/**
 * Reads the status code out of the map that Alipay's PayTask.payV2 returns ("9000" means paid).
 */
public class PayResult {

    private String resultStatus = "";

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null && rawResult.get("resultStatus") != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    /**
     * The value of "resultStatus", or "" when it is absent.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
