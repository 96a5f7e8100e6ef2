/*
 * Parses an Alipay result string into resultStatus and result; other keys such as memo are
 * skipped, and a key that is absent leaves its field null.
 */
package com.briroza.linjiang.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝结果："resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {

    // 每段 key={value}，value 到下一个 ";key={" 或结尾为止（value 本身可含 ";" 与 "}"）
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // For "resultStatus={9000};memo={};result={a;b}" the status is 9000 and the result is a;b;
        // null input throws, and a repeated key keeps its last value.
        Matcher m = PART.matcher(rawResult.trim());
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("result".equals(m.group(1))) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
