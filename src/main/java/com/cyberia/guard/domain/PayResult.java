/*
 * Splits an Alipay-style result string on ';' and keeps only the resultStatus and result values;
 * the memo part and any other key are dropped.
 */
package com.cyberia.guard.domain;

import android.text.TextUtils;

/** The result string of an Alipay payment: resultStatus={..};memo={..};result={..}. */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Null or empty input leaves both fields null.
        if (TextUtils.isEmpty(rawResult))
            return;

        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between the prefix and the last '}': "result={ok}" yields "ok"; a part
        // with no '}' makes substring throw.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
