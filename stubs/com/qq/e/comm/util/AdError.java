// Stand-in for the Tencent YLH (GDT) ad SDK, com.qq.e: the ad service is not rebuilt here and its SDK is not served
// on Maven Central, so this plain stand-in, written from the app's callers, answers "no ad".
package com.qq.e.comm.util;

/** Why an ad request gave no ad. */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
