/*
 * String constants for call direction, matching the in and out values documented on
 * RecordInfo.type.
 */
package cn.draririx.sip;

public class CallType {
    /// 呼出
    public static final String OUT = "out";
    /// 呼入
    public static final String IN = "in";
}
