package cn.draririx.sip;

/// 联系人（应用中未添加联系人，仅供MyAppObserver使用）
public class MyBuddy {
}
