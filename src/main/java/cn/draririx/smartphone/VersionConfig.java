package cn.draririx.smartphone;

/// 版本信息
public class VersionConfig {
    /// 本地安装包版本
    public static String localVersion = "";
}
