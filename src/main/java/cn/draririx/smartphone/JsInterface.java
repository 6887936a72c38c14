/*
 * Serves as the bridge the web page calls as window.android; the WebView exposes only methods
 * marked @JavascriptInterface, and it calls them on its own bridge thread rather than the main
 * thread. Call control methods pass straight to CallService statics and return its ExecuteState as
 * a JSON string. Message push and record storage go through CommonUtil with the activity as
 * context, and sound goes through AudioUtil. The two list setters replace CallService's blacklist
 * and IVR list, which are parsed from comma-separated text.
 */
package cn.draririx.smartphone;

import android.webkit.JavascriptInterface;

import cn.draririx.sip.CallService;

import java.util.ArrayList;
import java.util.List;

/// 页面调用的方法，页面中为window.android
public class JsInterface {
    /**
     * Used only as the context for the CommonUtil calls.
     */
    private MainActivity activity;

    public JsInterface(MainActivity activity) {
        this.activity = activity;
    }

    /// config 形如 domain,ext,password[,userno]
    @JavascriptInterface public String registerCall(String config) { return CallService.registerCall(config).toJson(); }
    /**
     * Each of these returns ExecuteState.toJson, so the page receives text such as
     * {"code":"0","msg":"..."} and has to parse it itself.
     */
    @JavascriptInterface public String unregisterCall() { return CallService.unregisterCall().toJson(); }
    @JavascriptInterface public String makeCall(String number) { return CallService.makeCall(number).toJson(); }
    @JavascriptInterface public String answer() { return CallService.answer().toJson(); }
    @JavascriptInterface public String hangup() { return CallService.hangup().toJson(); }
    @JavascriptInterface public String hold() { return CallService.hold().toJson(); }
    @JavascriptInterface public String retrieve() { return CallService.retrieve().toJson(); }
    @JavascriptInterface public String consultation(String number) { return CallService.consultation(number).toJson(); }
    @JavascriptInterface public String transfer() { return CallService.transfer().toJson(); }
    @JavascriptInterface public String reconnect() { return CallService.reconnect().toJson(); }
    @JavascriptInterface public String conference() { return CallService.conference().toJson(); }
    @JavascriptInterface public String alternate() { return CallService.alternate().toJson(); }
    @JavascriptInterface public String blindTransfer(String number) { return CallService.blindTransfer(number).toJson(); }
    @JavascriptInterface public String mute() { return CallService.mute().toJson(); }
    @JavascriptInterface public String unmute() { return CallService.unmute().toJson(); }
    @JavascriptInterface public String openSpeaker() { return CallService.openSpeaker().toJson(); }
    @JavascriptInterface public String closeSpeaker() { return CallService.closeSpeaker().toJson(); }
    @JavascriptInterface public String dialDtmf(String digits) { return CallService.dialDtmf(digits).toJson(); }

    /// 消息推送
    @JavascriptInterface public String registerMessage(String account) { return CommonUtil.registerMessage(activity, CallService.eventHandler, account).toJson(); }
    @JavascriptInterface public String unRegisterMessage() { return CommonUtil.unRegisterMessage(activity).toJson(); }
    /**
     * Returns nothing to the page; the content string is passed to CommonUtil unchanged.
     */
    @JavascriptInterface public void saveRecordList(String content) { CommonUtil.saveRecordList(activity, content); }
    @JavascriptInterface public String getRecordList() { return CommonUtil.getRecordList(activity); }

    /// type 见AudioUtil.SoundType
    @JavascriptInterface public void playAudio(int type, int loop) { AudioUtil.playAudio(type, loop); }
    @JavascriptInterface public void stopAudio() { AudioUtil.stopAudio(); }

    /// numbers 逗号分隔，黑名单来电转到toNumber
    @JavascriptInterface public void setBlackList(String numbers, String toNumber) { CallService.blackList = toList(numbers); CallService.blackToNumber = toNumber; }
    /**
     * Replaces the whole IVR list on every call rather than adding to it.
     */
    @JavascriptInterface public void setIvrList(String numbers) { CallService.ivrList = toList(numbers); }

    /**
     * Trims each part and drops empty ones, so "101, ,102," gives ["101","102"]; a null argument
     * throws a NullPointerException at split.
     */
    private static List<String> toList(String numbers) {
        List<String> list = new ArrayList<>();
        for (String n : numbers.split(",")) {
            if (n.trim().length() > 0) list.add(n.trim());
        }
        return list;
    }
}
