// Stand-in for pjsua2, the native pjsip library (not served; see README): a DTMF digit received.
package org.pjsip.pjsua2;

public class OnDtmfDigitParam {
    private final String digit;

    OnDtmfDigitParam(String digit) {
        this.digit = digit;
    }

    public String getDigit() {
        return digit;
    }
}
