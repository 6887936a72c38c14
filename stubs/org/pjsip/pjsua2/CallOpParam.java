// Stand-in for pjsua2, the native pjsip library (not served; see README): the parameters of a call operation.
package org.pjsip.pjsua2;

public class CallOpParam {
    private int statusCode;
    private final CallSetting opt = new CallSetting();
    private final SipTxOption txOption = new SipTxOption();

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public CallSetting getOpt() {
        return opt;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }
}
