// Stand-in for the Alipay client's result checker: reads the success="..." flag of the result part
// of a payment answer.
package com.xiaomi.payment.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultChecker {
    private static final Pattern SUCCESS = Pattern.compile("success=\"([^\"]*)\"");

    private final String mContent;

    public ResultChecker(String content) {
        mContent = content;
    }

    /**
     * "false" when the answer has no success flag.
     */
    public String getSuccess() {
        int start = mContent.indexOf("result={");
        Matcher matcher = SUCCESS.matcher(start < 0 ? "" : mContent.substring(start));
        return matcher.find() ? matcher.group(1) : "false";
    }
}
