package cn.draririx.sip;

/// 注册信息
public class RegInfo{
    /// 座席工号
    public static String userno;
    /// 座席分机
    public static String extension;
    /// 注册名称
    public static String domain;
    /// 注册密码
    public static String password;

}
