/*
 * Defines the string values for a call's media condition (both sides hear each other, remote hold,
 * local hold) and for call and registration states, from incoming through unregister. RecordInfo's
 * state field documents values matching INCOMING, EARLY, CALLING and DISCONNECTED.
 */
package cn.draririx.sip;

/**
 * Only holds constants: the values are plain strings, so comparisons against them must use equals
 * rather than identity.
 */
public class CallState {
    /// 此时通话接通双方能听到彼此的声音
    public static final String MEDIA_ACTIVE = "active";
    /// 此时通话双方听到的是彼此的彩铃
    public static final String MEDIA_REMOTE_HOLD = "remoteHold";
    /// 此时通话本地听到彩铃，对方听不到我方和彼此的彩铃
    public static final String MEDIA_LOCAL_HOLD = "localHold";

    //通话状态
    /// 呼入
    public static final String INCOMING = "incoming";
    /// 早媒体
    public static final String EARLY = "early";
    /// 呼叫中
    public static final String CALLING = "calling";
    /// 接通状态
    public static final String CONNECTED = "connected";
    /// 话务员三方通话
    public static final String CONFERENCE = "conference";
    /// 挂机
    public static final String DISCONNECTED = "disconnected";
    /// 话务员转接
    public static final String TRANSFER = "transfer";
    /// 话务员代接
    public static final String PICKUP = "pickup";
    /// 注册
    public static final String REGISTER = "register";
    /// 取消注册
    public static final String UNREGISTER = "unregister";
}
