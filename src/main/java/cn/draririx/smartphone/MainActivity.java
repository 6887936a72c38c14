/*
 * Hosts the web page in a full-screen WebView and links it to the phone services. onCreate stores
 * itself and a main-looper Handler in CallService statics, starts BackgroundService and
 * CallService, exposes JsInterface as "android", and only then loads the page. Events posted to
 * that handler reach sendEvent, which picks a page function by message type and calls it with the
 * message object as JSON. onStop records when the app went to the background.
 */
package cn.draririx.smartphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import cn.draririx.sip.CallService;
import cn.draririx.sip.ExecuteState;
import cn.draririx.sip.RecordInfo;
import cn.draririx.sip.RegState;

import java.util.Date;

/// 主页面：WebView显示CRM页面，页面通过"android"调用JsInterface，事件通过callbackJs返回页面
public class MainActivity extends Activity {
    /// 应用进入后台的时间，来电时setTopApp使用
    public static Date appBackgroundDate = new Date(0);
    /**
     * Public so CommonUtil.callbackJs can be handed it from sendEvent.
     */
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity and handler are stored before the services are started, and each service's
        // onCreate runs later on the main thread, so both are set by then.
        CallService.mainActivity = this;
        // Bound to the main looper, so sendEvent and the WebView calls it makes run on the UI
        // thread whatever thread posts the message.
        CallService.eventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sendEvent(msg);
            }
        };
        CommonUtil.getVersionName(this);
        // The battery prompt is shown only when CommonUtil reports a first run.
        if (CommonUtil.isFirstRun(this)) {
            CommonUtil.ignoreBatteryOptimization(this);
        }
        startService(new Intent(this, BackgroundService.class));
        startService(new Intent(this, CallService.class));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Added before loadUrl, so window.android already exists when the page first loads.
        webView.addJavascriptInterface(new JsInterface(this), "android");
        setContentView(webView);
        webView.loadUrl(CommonUtil.SITE_URL);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Until the first stop this holds the epoch value set at its declaration.
        appBackgroundDate = new Date();
    }

    /// 把事件交给页面的js函数
    private void sendEvent(Message msg) {
        String fn;
        switch (msg.what) {
            case CallService.MSG_TYPE.INCOMING_CALL:
                fn = "onIncomingCall";
                // setTopApp runs on its own thread, so the main looper that delivers these events
                // is not held up by it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.setTopApp(MainActivity.this);
                    }
                }).start();
                break;
            case CallService.MSG_TYPE.CALL_STATE: fn = "onCallState"; break;
            case CallService.MSG_TYPE.CALL_REG_STATE: fn = "onCallRegState"; break;
            case CallService.MSG_TYPE.CALL_MEDIA_STATE: fn = "onCallMediaState"; break;
            case CallService.MSG_TYPE.CALL_REPLACED: fn = "onCallReplaced"; break;
            case CallService.MSG_TYPE.CALL_TRANSFER: fn = "onCallTransfer"; break;
            case CallService.MSG_TYPE.CALL_CONFERENCE: fn = "onCallConference"; break;
            case CallService.MSG_TYPE.CALL_REDIRECTED: fn = "onCallRedirected"; break;
            case CallService.MSG_TYPE.MESSAGE_REG_STATE: fn = "onMessageRegState"; break;
            // Messages with any other type are dropped, and no page function is called.
            default: return;
        }
        String json;
        // RecordInfo, RegState and ExecuteState give JSON; any other object is inserted as its
        // unquoted toString text, and a null obj gives "null".
        if (msg.obj instanceof RecordInfo) {
            json = ((RecordInfo) msg.obj).toJson();
        } else if (msg.obj instanceof RegState) {
            json = ((RegState) msg.obj).toJson();
        } else if (msg.obj instanceof ExecuteState) {
            json = ((ExecuteState) msg.obj).toJson();
        } else {
            json = String.valueOf(msg.obj);
        }
        // For example, CALL_STATE carrying ExecuteState(1, "x") runs
        // onCallState({"code":"1","msg":"x"}) in the page.
        CommonUtil.callbackJs(webView, fn + "(" + json + ")");
    }
}
