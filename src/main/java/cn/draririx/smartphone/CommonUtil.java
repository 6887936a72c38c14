/*
 * Static helpers shared across the app. They run JavaScript in a WebView on its UI thread and
 * fetch a URL on a worker thread, posting the body to a Handler. They register for push messages
 * and track progress in the shared messageRegState. They also handle installed-package checks,
 * preferences, bringing the app's task to the front, URL parsing, date formatting and dialogs.
 * Asynchronous results reach callers through Handler messages, not return values, and
 * registerMessage's duplicate checks depend on the push callbacks updating messageRegState.
 */
package cn.draririx.smartphone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.draririx.sip.CallService;
import cn.draririx.sip.ExecuteState;
import cn.draririx.sip.RegState;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtil {

    public static final String TAG = CommonUtil.class.getSimpleName();

    public static final String APK_NAME = "Smartphone.apk";

    public static String SITE_URL = "http://app-server.example:8080/crmapp";
    public static String COOKIE = "";
    /**
     * Starts as WAITING, so the first registerMessage call goes ahead. It is replaced, never
     * mutated, on each step: CONNECTING, then SUCCESS or ERROR from the push callbacks.
     */
    public static RegState messageRegState = new RegState(RegState.WAITING, "");

    /**
     * 执行返回js
     * @param webView
     * @param jsfun
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void callbackJs(final WebView webView, final String jsfun){
        Log.d(TAG, "callbackJs: " + jsfun);
        // evaluateJavascript exists only from API 19 (KITKAT), so older devices run the script as
        // a javascript: URL. Both branches post to the WebView, so the script runs on its UI
        // thread even when callbackJs is called from another thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + jsfun);
                }
            });
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The script's return value is ignored by the empty callback.
                    webView.evaluateJavascript("javascript:"+jsfun, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            });
        }
    }

    public static void getHttp(final Handler  handler, final String purl){
        // The request runs on its own thread because Android does not allow network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ret stays "" on an exception or a non-200 status, so the handler always gets a
                // String, possibly empty.
                String ret = "";
                HttpURLConnection connection = null;
                boolean bisOpened = false;
                BufferedInputStream bis = null;
                boolean baosOpened = false;
                ByteArrayOutputStream baos = null;
                try {
                    URL url = new URL(purl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    // Connecting and reading each time out after 3000 ms, and the timeout is
                    // reported like any other exception.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = in.readLine()) != null) {
                            // readLine drops line terminators, so a body "a\nb" arrives as "ab".
                            ret+= line;
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG,"getHttp: " , e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if(bisOpened){
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(baosOpened){
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The message, with what = 0 and obj = ret, is sent after the finally block, so it
                // goes out on success, on a non-200 status and on failure alike.
                Message m = Message.obtain(handler, 0, ret);
                m.sendToTarget();

            }
        }).start();
    }

    public static ExecuteState registerMessage(final Context context, final Handler handler, String account){
        ExecuteState executeState;
        // CONNECTING or SUCCESS returns code 1 without starting another registration, so repeat
        // calls while one is pending or after success have no effect. WAITING or ERROR starts a
        // new attempt.
        if(messageRegState.code.equals(RegState.CONNECTING)){
            executeState = new ExecuteState(1, "正在连接");
        }else if(messageRegState.code.equals(RegState.SUCCESS)){
            executeState = new ExecuteState(1, "已注册");
        } else {
            // CONNECTING is stored and posted before registerPush, so the handler sees it before
            // the SUCCESS or ERROR message sent later from the callbacks. Each message uses
            // MESSAGE_REG_STATE with the RegState as obj.
            messageRegState = new RegState(RegState.CONNECTING, "");
            Message.obtain(handler, CallService.MSG_TYPE.MESSAGE_REG_STATE, messageRegState).sendToTarget();
            XGPushConfig.enableDebug(context, false);
            XGPushManager.registerPush(context, account, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.d("TPush", "注册成功，设备token为：" + data);
                    messageRegState = new RegState(RegState.SUCCESS, "");
                    Message.obtain(handler, CallService.MSG_TYPE.MESSAGE_REG_STATE, messageRegState).sendToTarget();
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    messageRegState = new RegState(RegState.ERROR, msg);
                    Message.obtain(handler, CallService.MSG_TYPE.MESSAGE_REG_STATE, messageRegState).sendToTarget();
                }
            });
            // This returns at once. The registration outcome arrives only through the handler.
            executeState = new ExecuteState();
        }
        return executeState;

    }

    public static ExecuteState  unRegisterMessage(final Context context){
        // messageRegState is not changed here, so it keeps the value the last registration left.
        XGPushManager.delAllAccount(context);
        return new ExecuteState();
    }

    /**
     * 获取安装包version
     *
     * @param context
     */
    public static void getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // On NameNotFoundException, VersionConfig.localVersion keeps its previous value.
            VersionConfig.localVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*******************************************************************************
     * Name:    ignoreBatteryOptimization
     * <p>
     * Note:    请求忽略电池优化
     ******************************************************************************/
    @TargetApi(Build.VERSION_CODES.M)
    public static void ignoreBatteryOptimization(Context context) {

        // isIgnoringBatteryOptimizations needs API 23 (M), the level named in the annotation.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        if (!hasIgnored) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // The resolveActivity check skips the request on devices that have no handler for it,
            // so startActivity cannot throw ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    public static Boolean isFirstRun(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE);
        // Only the first call returns true. It stores false in the "share" preferences, and commit
        // writes synchronously, so an immediate second call already sees false.
        boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isFirstRun) {
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            return true;
        }
        return false;
    }

    public static Boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static Boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static void saveRecordList(Activity context, String content) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("recordList", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // One string is kept under "data" in "recordList", and each save overwrites the last one.
        editor.putString("data", content);
        editor.commit();
    }

    public static String getRecordList(Activity context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("recordList", context.MODE_PRIVATE);
        // Returns "" when nothing has been saved.
        return sharedPreferences.getString("data", "");
    }

    public static boolean appIsExist(Context context, String packageNameTarget) {
        // A blank or whitespace-only name returns false. A null name throws at trim.
        if ("".equals(packageNameTarget.trim())) {
            return false;
        }
        // Linear scan of the installed packages for an exact name match.
        List<PackageInfo> packageInfoS = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        final int max = packageInfoS.size();
        for (int i = 0; i < max; i++) {
            PackageInfo packageInfo = packageInfoS.get(i);
            String packageNameSource = packageInfo.packageName;
            if (packageNameSource.equals(packageNameTarget)) {
                return true;
            }
        }
        return false;
    }

    public static void setTopApp(Context context){
        if(!isRunningForeground(context)){

            // If the app went to the background less than 5000 ms ago, the calling thread sleeps
            // for the rest of that time. For example, a 1200 ms gap sleeps 3800 ms.
            Long diff =new Date().getTime() -  MainActivity.appBackgroundDate.getTime();
            if(diff < 5000){
                try {
                    Thread.sleep(5000-diff);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            ActivityManager  activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Up to 100 tasks are checked. The first one whose top activity belongs to this
            // package is moved to the front, and the method returns.
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo taskInfo: runningTaskInfoList){
                if(taskInfo.topActivity.getPackageName().equals(context.getPackageName())){
                    activityManager.moveTaskToFront(taskInfo.id, 0);
                    return;
                }
            }

            // If none of the tasks matched, MainActivity is started. NEW_TASK is needed when
            // context is not an Activity.
            Intent  mainIntent = new Intent(context, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(mainIntent);

        }
    }

    public static boolean isRunningForeground (Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // get the info from the currently running app processes
        List< ActivityManager.RunningAppProcessInfo > appProcessInfoList  = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList){
            // True only when a process with IMPORTANCE_FOREGROUND has this app's process name.
            if(appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                if(appProcessInfo.processName.equals(mContext.getApplicationInfo().processName)){
                    return true;
                }
            }
        }
        return false;
    }

    private void startLocalApp(Context context, String packageNameTarget) {
        Log.i("Wmx logs::", "-----------------------开始启动第三方 APP=" + packageNameTarget);
        // Returns quietly if the package is not installed.
        if (appIsExist(context, packageNameTarget) == false) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        // launch intent of the target app
        Intent intent = packageManager.getLaunchIntentForPackage(packageNameTarget);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 获取url中指定参数的值
     * @param url
     * @param name
     * @return
     */
    public static String getUrlParameter(String url, String name) {
        String result = null;
        if (url == null || url.length() == 0 || name == null
                || name.length() == 0) {
            // A null or empty url or name returns null, as does a url without "?".
            return result;
        }

        int pos = url.indexOf("?");
        if (pos != -1) {
            String param = url.substring(pos + 1);
            // Nothing after "?" returns "" whatever name is asked for.
            if(param.length() == 0){
                return "";
            }
            String[] items = param.split("[&]");
            for (String pa : items) {
                String[] keyvalue = pa.split("[=]");
                // The first matching key wins, and its value is returned without decoding. For
                // example, "p?x=1&y" gives "1" for x and "" for y, since "y" splits into a single
                // part. "k=a=b" gives "a".
                if (keyvalue[0].equals(name)) {
                    if(keyvalue.length > 1){
                        return keyvalue[1];
                    }
                    return "";
                }
            }
        }

        return result;
    }

    public static String formatNow(){
        // A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared between threads. It uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dateStr = sdf.format(date);
        return dateStr;
    }

    public static String formatDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(date);
        return dateStr;
    }


    /**
     * 显示系统消息
     * @param text
     */
    public static void alert(Context context, String text){
        // AlertDialog needs a context that can show a window, normally an Activity. The empty
        // positive-button handler just lets the click dismiss the dialog.
        new AlertDialog.Builder(context).setTitle("系统提示")//设置对话框标题
                .setMessage(text)//设置显示的内容
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                    }
                })
                .show();
    }
}
