/*
 * Runs the SIP softphone as a foreground service. It owns a MyApp instance, registers a
 * connectivity receiver, and acts as the MyAppObserver for registration, call, media, transfer and
 * buddy events. Each event becomes a RegState, RecordInfo, ExecuteState or JSON text and is posted
 * to the static eventHandler. Static methods let callers register, dial, answer, hold, consult,
 * transfer, conference and hang up, with a current call and a second call at a time. That state
 * lives in static fields shared by the callbacks and the commands. onCreate must have run, so that
 * app exists, before checkThread or any command is used.
 */
package cn.draririx.sip;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import cn.draririx.smartphone.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallReplacedParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * Instance methods are the observer callbacks; everything the commands touch is static, so one
 * live service instance is assumed to feed the same fields the static methods read.
 */
public class CallService extends Service implements MyAppObserver {
    private final static String TAG = CallService.class.getSimpleName();
    /**
     * Identifier passed to startForeground for the persistent notification.
     */
    public static final int NOTIFICATION_ID=789;
    /**
     * Receives every event message; the what codes are in MSG_TYPE. Some senders
     * (notifyCallTransfer, notifyBuddyState, transfer, conference, media state) post without
     * checking for null, so it should be set before calls begin.
     */
    public static Handler eventHandler;
    /**
     * Must be set before the service is created: showNotification uses its class as the tap
     * target, and the speaker methods get AudioManager from it.
     */
    public static Activity mainActivity;
    /**
     * The first call slot; sendCallState clears it on disconnect and notifyCallState then promotes
     * secondCall into it.
     */
    public static MyCall currentCall = null;
    /**
     * The consultation or replacing call; order 1 in sendCallState.
     */
    public static MyCall secondCall =null;
    public static MyAccount account = null;
    public static MyApp app = null;
    public static AccountConfig accCfg=null;
    public static MyBroadcastReceiver receiver = null;
    public static IntentFilter intentFilter = null;
    public static RecordInfo currentRecordInfo=null;
    public static RecordInfo secondRecordInfo=null;
    /**
     * Set by hold and cleared by retrieve only when the call passed in is this slot's call;
     * transfer, reconnect, conference, alternate and dialDtmf read these flags to tell which leg
     * is active.
     */
    public static boolean currentCallIsHold= false;
    public static boolean secondCallIsHold= false;
    /**
     * Set by hangup() just before hanging up, so the DISCONNECTED branch of sendCallState records
     * the local extension as releaseNumber, then resets it; a failed hangup also resets it.
     */
    public static boolean isSelfHanghup = false;
    /**
     * Keyed by the call id; its size serves as the live call count in makeCall, consultation and
     * notifyIncomingCall, and hangup() and unregisterCall clear it.
     */
    public static Map<Integer,MyCall> callMap = new HashMap<>();
    /**
     * registerCall refuses to run while this is CONNECTING or SUCCESS; notifyRegState replaces it
     * on each registration event.
     */
    public static RegState callRegState=new RegState(RegState.WAITING,"");
    /**
     * Voice-call volume saved by openSpeaker and written back by closeSpeaker.
     */
    public static int curVolume = -1;
    /**
     * Extension that a black-listed caller is consulted to once the second leg confirms.
     */
    public static String blackToNumber="";
    public static List<String> blackList=new ArrayList<>();
    /**
     * Set when an incoming caller is on blackList; copied into the consultation record, checked in
     * sendCallState and notifyCallMediaState, and cleared when a call in either slot disconnects.
     */
    private static boolean isBlackNumber=false;
    public static List<String> ivrList=new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; clients use its static fields and
        // methods instead.
        return null;
    }

    @Override
    public void onCreate() {
        // A new MyApp is created on every onCreate and initialised with the app's private files
        // directory.
        app = new MyApp();
        app.init(this, getFilesDir().getAbsolutePath());
        // The static receiver guard keeps the connectivity receiver registered only once;
        // onDestroy nulls it so the next onCreate registers again.
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
            intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, intentFilter);
        }
        // Needs mainActivity to be set already, since showNotification reads its class.
        showNotification();
    }

    private void showNotification(){
        // Tapping the notification reopens whatever activity class mainActivity has.
        Intent notificationIntent = new Intent(getApplicationContext(), mainActivity.getClass());  //点击后重新进入
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it rather
        // than stacking new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this);
        // A vibration pattern of a single zero delay plus a null sound keeps the foreground
        // notification silent.
        mNotifyBuilder.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setVibrate(new long[]{0}).setSound(null);
        Notification notification = mNotifyBuilder.build();
        // Foreground status keeps the process alive while calls are idle.
        startForeground(NOTIFICATION_ID, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null redelivery is harmless here.
        return Service.START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Foreground is dropped and the receiver unregistered before the SIP library is torn down
        // by deinit.
        stopForeground(true);
        unregisterReceiver(receiver);
        receiver = null;
        app.deinit();
    }

    @Override
    public void notifyRegState(int statusCode, String reason, long expiration) {

        RegState rs=new RegState();
        // A registration counts as successful only with a 2xx code and a non-zero expiration; for
        // example 200 with expiration 0 becomes ERROR with the reason text.
        if(expiration!=0 && statusCode / 100 == 2){
            rs.code=RegState.SUCCESS;
        }else{
            rs.code=RegState.ERROR;
            rs.msg=reason;
        }
        callRegState=rs;

        Log.i(TAG, "notifyRegState: "+callRegState.toJson());

        if (eventHandler != null) {
            // The message carries the RegState object just stored in callRegState.
            Message m = Message.obtain(eventHandler, MSG_TYPE.CALL_REG_STATE, callRegState);
            m.sendToTarget();
        }

    }

    @Override
    public void notifyIncomingCall(MyCall call) {
        // The library must know this thread before getInfo or answer are called on it.
        checkThread();

        CallInfo ci = null;

        String ani="";
        try {
            ci = call.getInfo();
            // For a remote URI of <sip:1001@host> the text after sip: is 1001@host>, and the part
            // before @ gives 1001. Without an @, for "Bob" <sip:1001 the text before sip: is
            // trimmed to "Bob" < (7 chars), and substring(1,4) yields Bob.
            if(ci.getRemoteUri()!=null && ci.getRemoteUri().indexOf("sip:")>-1){
                if(ci.getRemoteUri().split("sip:")[1].indexOf("@")>-1){
                    ani=ci.getRemoteUri().split("sip:")[1].split("@")[0];
                }else{
                    ani=ci.getRemoteUri().split("sip:")[0].trim();
                    if(ani.length()>3){
                        ani=ani.substring(1,ani.length()-3);
                    }

                }

            }else{
                // Fallback when the remote URI has no sip: part: take the user part of the Contact
                // header instead.
                if(ci.getRemoteContact()!=null && ci.getRemoteContact().indexOf("sip:")>-1){
                    ani=ci.getRemoteContact().split("sip:")[1].split("@")[0];
                }
            }



            Log.i(TAG, "handleMessage: getRemoteUri: "+ci.getId());
            Log.i(TAG, "handleMessage: getCallIdString: "+ci.getCallIdString());
            Log.i(TAG, "handleMessage: getStateText: "+ci.getStateText());
            Log.i(TAG, "handleMessage: getRemoteUri: "+ci.getRemoteUri());
            Log.i(TAG, "handleMessage: getLocalUri: "+ci.getLocalUri());
            Log.i(TAG, "handleMessage: getRemoteContact: "+ci.getRemoteContact());

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallOpParam prm = new CallOpParam();

        // The phone counts as idle when there is no current call or no tracked call; only then is
        // the new call adopted.
        if(currentCall==null || callMap.size()==0){
            // Responding 180 Ringing only alerts the caller; the call is accepted later by
            // answer(), which sends 200.
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            try{
                call.answer(prm);
            }catch (Exception e) {
                Log.e(TAG, "answer ringring", e);
                return;
            }

            callMap.put(call.getId(),call);
            currentCall = call;
            currentRecordInfo=new RecordInfo();
            currentRecordInfo.id=call.getId();
            currentRecordInfo.state=CallState.INCOMING;
            currentRecordInfo.type=CallType.IN;
            currentRecordInfo.startTime=new java.util.Date();
            currentRecordInfo.ani=ani;
            // dnis takes the record's own extension field, since the local extension is the number
            // that was dialled.
            currentRecordInfo.dnis=currentRecordInfo.extension;
            currentRecordInfo.callid=ci.getCallIdString();

            // ivrList is checked first, so a number in both lists is handled only as IVR; neither
            // flag is reset here, so each stays set until a disconnect clears it in sendCallState.
            if(ivrList.indexOf(ani)>-1){
                isIvrNumber=true;
            }else if(blackList.indexOf(ani)>-1){//黑名单转坐席
                isBlackNumber=true;
                // A black-listed caller is accepted at once, because answer() works on
                // currentCall, which was set to this call above.
                answer();//接听号码转坐席
            }
            currentRecordInfo.isIvrNumber=isIvrNumber;
            currentRecordInfo.isBlackNumber=isBlackNumber;


            if (eventHandler != null) {
                Message m = Message.obtain(eventHandler, MSG_TYPE.INCOMING_CALL, currentRecordInfo);
                m.sendToTarget();
            }
        }else{
            // While busy, the new call is rejected with 486 Busy Here; no record or message is
            // made and answer failures are ignored.
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
            try{
                call.answer(prm);
            }catch (Exception e) {
            }

        }
    }

    @Override
    public void notifyCallTransfer(OnCallTransferStatusParam prm) {
        // Only a final 200 for the transfer acts; progress or failure codes leave the records
        // unchanged.
        if(prm.getStatusCode()==pjsip_status_code.PJSIP_SC_OK){
            currentRecordInfo.state=CallState.TRANSFER;

            //通话发起方转坐席，坐席是被叫，客户才是主叫（根据呼入还是呼出而定）
            if(currentRecordInfo.type.equals(CallType.IN)){
                // The first consultation number is the remote party of the first call: the caller
                // if it came in, the dialled number if it went out.
                currentRecordInfo.consultationFirstNumber=currentRecordInfo.ani;
            }else{
                currentRecordInfo.consultationFirstNumber=currentRecordInfo.dnis;
            }

            //currentRecordInfo.consultationFirstNumber是A
            if(secondRecordInfo!=null) currentRecordInfo.consultationSecondNumber=secondRecordInfo.dnis;//盲转时没有咨询
            currentRecordInfo.secondRecordInfo=secondRecordInfo;

            // The success message goes out before hangup(), which hangs up both local legs and
            // clears callMap.
            Message.obtain(eventHandler, MSG_TYPE.CALL_TRANSFER, new ExecuteState()).sendToTarget();

            hangup();
        }
    }

    @Override
    public void notifyCallReplaced(MyCall newCall) {
        //đến cuộc gọi thứ 2
        CallInfo ci = null;
        try {
            ci = newCall.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        callMap.put(newCall.getId(),newCall);
        secondCall = newCall;
        secondRecordInfo=new RecordInfo();
        secondRecordInfo.id=newCall.getId();
        secondRecordInfo.type=CallType.IN;

        secondRecordInfo.startTime=new java.util.Date();

        String ani="";
        if(ci.getRemoteUri()!=null && ci.getRemoteUri().indexOf("sip:")>-1){
            String temp=ci.getRemoteUri().split("sip:")[1].split("@")[0];
            if(ci.getRemoteUri().split("sip:")[1].indexOf("@")>-1){
                ani=ci.getRemoteUri().split("sip:")[1].split("@")[0];
            }else{
                ani=ci.getRemoteUri().split("sip:")[0].trim();
                if(ani.length()>3){
                    ani=ani.substring(1,ani.length()-3);
                }

            }
        }else{
            if(ci.getRemoteContact()!=null && ci.getRemoteContact().indexOf("sip:")>-1){
                ani=ci.getRemoteContact().split("sip:")[1].split("@")[0];
            }
        }
        // The parsed calling number is stored on the new record for the CALL_REPLACED message.
        secondRecordInfo.ani=ani;

        secondRecordInfo.dnis=secondRecordInfo.extension;
        secondRecordInfo.callid=ci.getCallIdString();
        if (eventHandler != null) {
            Message m = Message.obtain(eventHandler, MSG_TYPE.CALL_REPLACED, secondRecordInfo);
            m.sendToTarget();
        }
    }

    @Override
    public void notifyCallRedirected(MyCall redirectCall) {
        CallInfo ci = null;
        try {
            ci = redirectCall.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        RecordInfo ri=currentRecordInfo;
        if(currentCall==null || currentCall.getId()!=ci.getId()){
            ri=secondRecordInfo;
        }
        // A redirect turns the record outgoing, from the local extension to the number kept on the
        // call as reDirectedNumber.
        ri.type=CallType.OUT;

        ri.ani=ri.extension;
        ri.dnis=redirectCall.reDirectedNumber;

        if (eventHandler != null) {
            Message m = Message.obtain(eventHandler, MSG_TYPE.CALL_REDIRECTED, ri);
            m.sendToTarget();
        }
    }

    @Override
    public void notifyCallState(MyCall call) {
        CallInfo ci = null;
        try {
            ci = call.getInfo();
        } catch (Exception e) {
            return;
        }

        Log.i(TAG, "notifyCallState: call.getId: "+call.getId());
        Log.i(TAG, "notifyCallState: ci.getId: "+ci.getId());
        Log.i(TAG, "notifyCallState: getCallIdString: "+ci.getCallIdString());
        Log.i(TAG, "notifyCallState: getStateText: "+ci.getStateText());
        Log.i(TAG, "notifyCallState: getLastStatusCode: "+ci.getLastStatusCode());
        if(currentCall!=null) Log.i(TAG, "notifyCallState: currentCall.getId: "+currentCall.getId());
        if(secondCall!=null) Log.i(TAG, "notifyCallState: secondCall.getId: "+secondCall.getId());

        if(currentCall!=null && currentCall.getId()==ci.getId()){
            // The same call id can belong to a new SIP dialog. When the stored call-ID is known
            // and differs, a CALLING dialog is handed to onCallReplaced as the second call, and
            // any other state is dropped. The record is left alone either way.
            if(currentRecordInfo.callid.length()>0 && !currentRecordInfo.callid.equals(ci.getCallIdString())){
                if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                    secondCall = call;
                    checkThread();
                    OnCallReplacedParam prm = new OnCallReplacedParam();
                    prm.setNewCallId(call.getId());
                    secondCall.onCallReplaced(prm);
                }
                return;
            }

            sendCallState(ci,currentCall,currentRecordInfo,0);
        }else if(secondCall!=null && secondCall.getId()==ci.getId()){
            // A second-slot event from a different dialog is dropped, so it cannot overwrite the
            // consultation record.
            if(secondRecordInfo.callid.length()>0 && !secondRecordInfo.callid.equals(ci.getCallIdString())){
                return;
            }

            sendCallState(ci,secondCall,secondRecordInfo,1);
        }


        // If the first call ended while a second existed, the second moves into the first slot
        // with its record and hold flag, e.g. after the original party hangs up during a
        // consultation.
        if(currentCall==null && secondCall!=null){
            currentCall=secondCall;
            currentRecordInfo=secondRecordInfo;
            currentCallIsHold=secondCallIsHold;

            secondCall=null;
            secondCallIsHold=false;
        }else if(currentCall==null){
            currentCall=null;
            currentCallIsHold=false;

            secondCall=null;
            secondCallIsHold=false;
            closeSpeaker();
        }
    }

    /**
     * Updates the record for the slot given by order (0 current, 1 second) from the invite state,
     * then writes the call back into that slot. It either starts a black-list consultation or
     * posts CALL_STATE.
     */
    private void sendCallState(CallInfo ci,MyCall call, RecordInfo ri,int order){
        if(ci.getState()==pjsip_inv_state.PJSIP_INV_STATE_EARLY){
            // For a black-listed caller, the consultation leg's early state triggers transfer(1)
            // at once and skips every update below.
            if(isBlackNumber && order==1){
                transfer(1);//黑名单接听后转接到指定号码
                return;
            }
            // An incoming record keeps INCOMING through the early state and nothing is posted.
            if(ri.state.equals(CallState.INCOMING)){
                return;
            }
            ri.state=CallState.EARLY;
        }
        // CONNECTING is ignored entirely, with no slot write and no message.
        if(ci.getState()==pjsip_inv_state.PJSIP_INV_STATE_CONNECTING){
            return;
        }else if(ci.getState()==pjsip_inv_state.PJSIP_INV_STATE_CALLING){
            ri.state=CallState.CALLING;
        }else if(ci.getState()==pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED){
            //para接続開始日時
            ri.connectTime=new java.util.Date();
            ri.state=CallState.CONNECTED;

            // The second leg's media is connected right away on confirm by calling
            // onCallMediaState directly.
            if(order==1){
                checkThread();
                OnCallMediaStateParam prm = new OnCallMediaStateParam();
                call.onCallMediaState(prm);
            }
        }else if(ci.getState()==pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED){
            // call is nulled so the slot write below clears currentCall or secondCall.
            callMap.remove(call.getId());
            call=null;
            // releaseNumber is whoever ended the call: the local extension after hangup(),
            // otherwise the remote party, the caller for IN and the dialled number for OUT.
            if(isSelfHanghup){
                ri.releaseNumber=ri.extension;
                isSelfHanghup=false;
            }else{
                if(ri.type.equals(CallType.IN)){
                    ri.releaseNumber=ri.ani;
                }else{
                    ri.releaseNumber=ri.dnis;
                }

            }


            //para終了時間
            ri.endTime=new java.util.Date();

            ri.state=CallState.DISCONNECTED;

            // Ending a conference call clears the conference flag and drops the link to the second
            // record.
            if(ri.isConference){//会议挂机
                ri.isConference=false;
                ri.secondRecordInfo=null;
            }

            //para通話時間
            long period = 0;
            // Durations are whole seconds by integer division. Started 10:00:00, connected
            // 10:00:07 and ended 10:01:07 gives ringLength 7 and speakLength 60. A call never
            // connected rings for its full duration and has speakLength 0.
            if(ri.connectTime==null){
                period=(ri.endTime.getTime()-ri.startTime.getTime())/1000;
            }else{
                period=(ri.connectTime.getTime()-ri.startTime.getTime())/1000;
            }
            ri.ringLength=period;

            period = 0;
            if(ri.connectTime!=null){
                period=(ri.endTime.getTime()-ri.connectTime.getTime())/1000;
            }
            ri.speakLength=period;

        }

        // Each state update writes the call back into its slot and clears that slot's hold flag.
        if(order==0){
            currentCall=call;
            currentRecordInfo=ri;
            currentCallIsHold=false;
        }else if(order==1){
            secondCall=call;
            secondRecordInfo=ri;
            secondCallIsHold=false;
        }

        // When any call ends during a black-list flow, the flag is cleared and hangup() ends
        // whatever leg is left.
        if(call==null && isBlackNumber){
            System.out.println("=========isBlackNumber");
            isBlackNumber=false;
            hangup();
        }
        if(call==null && isIvrNumber){
            System.out.println("=========isIvrNumber");
            isIvrNumber=false;

        }

        // A confirmed black-listed call is consulted to blackToNumber instead of being reported;
        // consultation only runs while callMap holds at most one call.
        if(isBlackNumber && ci.getState()==pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED){//如果是黑名单，则转接到指定分机
            consultation(blackToNumber);
        }else{
            if (eventHandler != null) {
                Message m = Message.obtain(eventHandler, MSG_TYPE.CALL_STATE, ri);
                m.sendToTarget();
            }
        }
    }
    /**
     * Set by notifyIncomingCall for numbers on ivrList and cleared when a call disconnects.
     */
    private static boolean isIvrNumber=false;
    @Override
    public void notifyCallMediaState(MyCall call) {
        CallInfo ci = null;
        try {
            ci = call.getInfo();
        } catch (Exception e) {
            return;
        }

        if(!isBlackNumber){
            CallMediaInfoVector cmiv = ci.getMedia();
            for (int i = 0; i < cmiv.size(); i++) {
                CallMediaInfo cmi = cmiv.get(i);

                Log.i(getClass().getSimpleName(), "onCallMediaState: "+ci.getId());
                Log.i(getClass().getSimpleName(), "onCallMediaState: "+ci.getCallIdString());
                Log.i(getClass().getSimpleName(), "onCallMediaState: "+ci.getStateText());
                Log.i(getClass().getSimpleName(), "onCallMediaState: "+cmi.getType());
                Log.i(getClass().getSimpleName(), "onCallMediaState: "+cmi.getStatus());

                if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
                    // 讓聲音連接到控制
                    // 獲取音頻
                    if(cmi.getStatus()==pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE  || cmi.getStatus()==pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD){
                        Media m = call.getMedia(i);
                        AudioMedia am = AudioMedia.typecastFromMedia(m);
                        // 連接麥克風到控制聲音
                        try {
                            MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(am);
                            // 讓揚聲器連接上控制聲音
                            am.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());

                        } catch (Exception e) {
                            // A failed audio connection skips the state message for that stream as
                            // well.
                            continue;
                        }

                    }
                    // Any status other than remote or local hold is reported as MEDIA_ACTIVE.
                    String medState=CallState.MEDIA_ACTIVE;
                    if(cmi.getStatus()==pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD){
                        medState=CallState.MEDIA_REMOTE_HOLD;
                    }else if(cmi.getStatus()==pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD){
                        medState=CallState.MEDIA_LOCAL_HOLD;
                    }


                    String exten="";
                    String callid="";
                    // The record is matched by call id: the current record if ids match, otherwise
                    // the second record.
                    if(ci.getId()==currentRecordInfo.id){
                        exten=currentRecordInfo.extension;
                        callid=currentRecordInfo.callid;
                    }else{
                        exten=secondRecordInfo.extension;
                        callid=secondRecordInfo.callid;
                    }
                    Message.obtain(eventHandler, MSG_TYPE.CALL_MEDIA_STATE, "{\"callid\":\"" + callid + "\",\"extension\":\""
                            + exten + "\",\"state\":\"" + medState + "\"}").sendToTarget();

                } else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO
                        && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
                        && cmi.getVideoIncomingWindowId() != -1)
                {
                    // Active incoming video stores the remote window and the capture preview on
                    // the call object.
                    call.vidWin = new VideoWindow(cmi.getVideoIncomingWindowId());
                    call.vidPrev = new VideoPreview(cmi.getVideoCapDev());
                }
            }
        }

    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {
        // Buddy state is forwarded with the MyBuddy object as the message payload.
        Message m = Message.obtain(eventHandler, MSG_TYPE.BUDDY_STATE, buddy);
        m.sendToTarget();
    }

    @Override
    public void notifyChangeNetwork() {
        // Network changes reach the library only once app exists.
        if (app != null) {
            app.handleNetworkChange();
        }
    }

    /**
     * 注册电话
     * @param config 形如 domain,ext,password
     */
    public static ExecuteState registerCall(String config){
        ExecuteState executeState=null;

        Log.i(TAG, "registerCall");

        // A registration already in progress or succeeded is not repeated; the error state is
        // returned instead.
        if(callRegState.code.equals(RegState.CONNECTING)){
            executeState=new ExecuteState(1,"\u6b63\u5728\u8fde\u63a5");
        }else if(callRegState.code.equals(RegState.SUCCESS)){
            executeState=new ExecuteState(1,"\u5df2\u6ce8\u518c");
        }else{
            checkThread();

            RegInfo ri=new RegInfo();
            try{
                JSONObject json=JSON.parseObject(config);//""时为null
                ri.domain=json.getString("domain");ri.extension=json.getString("extension");ri.password=json.getString("password");ri.userno=json.getString("userno");
            }catch (Exception e){
                if(config==null || config.length()==0){
                    return new ExecuteState(1, "\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                }

                String[] ary=config.split(",");
                if(ary.length<2){
                    return new ExecuteState(1, "\u53c2\u6570\u683c\u5f0f\u4e0d\u6b63\u786e");
                }

                ri.domain=ary[0];
                ri.extension=ary[1];
                if(ary.length>2){ri.password=ary[2];}
                if(ary.length>3){ri.userno=ary[3];}

            }

            //注册电话
            accCfg = new AccountConfig();
            // For extension 1001 on host this gives the identity sip:1001@host and the registrar
            // sip:host.
            accCfg.setIdUri("sip:" + ri.extension + "@" + ri.domain);
            accCfg.getRegConfig().setRegistrarUri("sip:" + ri.domain);
            AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
            creds.clear();

            // Credentials are added only for a non-empty extension. Realm * matches any challenge,
            // and data type 0 means the password is given as plain text.
            if (ri.extension.length() != 0) {
                creds.add(new AuthCredInfo("Digest", "*", ri.extension, 0, ri.password));
            }

            // No outbound proxy is used and ICE is switched off for this account.
            accCfg.getSipConfig().getProxies().clear();
            accCfg.getNatConfig().setIceEnabled(false);

            // Any earlier account is removed first, so only one account stays registered.
            if (account != null) {
                app.delAcc(account);
            }
            account = app.addAcc(accCfg);
            // Success here only means the account was added; the registration result arrives later
            // through notifyRegState.
            executeState=new ExecuteState();
        }

        return executeState;
    }
    /**
     * 反注册电话
     */
    public static ExecuteState unregisterCall(){
        ExecuteState executeState=null;

        checkThread();

        if(account==null){
            return new ExecuteState(1,"\u5206\u673a\u672a\u6ce8\u518c");
        }else{
            if(currentCall!=null){
                hangup(currentCall);
                hangup(secondCall);
            }
            app.delAcc(account);
            account.delete();
            account=null;
            currentCall=null;
            secondCall=null;
            currentCallIsHold= false;
            secondCallIsHold= false;
            callRegState=new RegState();
            callMap.clear();
            executeState=new ExecuteState();
        }


        return executeState;
    }

    /**
     * 咨询：保持当前通话并呼叫第二方
     * @param toNumber 形如105
     */
    public static ExecuteState consultation(String toNumber) {
        ExecuteState ret=null;

        if(currentCall==null){
            ret=new ExecuteState(1, "\u5f53\u524d\u6ca1\u6709\u901a\u8bdd");
        }else if(callMap.size()>1){
            ret=new ExecuteState(1, "\u53ea\u5141\u8bb82\u901a\u7535\u8bdd");
        }else{
            checkThread();
            MyCall call = null;
            try {
                hold();//目前通话做hold操作

                // Sleeps on the caller's thread.
                Thread.sleep(500);

                call = new MyCall(account, -1);

                secondCall = call;
                secondCallIsHold= false;
                secondRecordInfo=new RecordInfo();
                secondRecordInfo.type=CallType.OUT;

                secondRecordInfo.ani=RegInfo.extension;
                secondRecordInfo.dnis=toNumber;

                secondRecordInfo.startTime=new java.util.Date();

                // The consultation record inherits the black-list flag, so later steps can tell it
                // belongs to a black-list flow.
                secondRecordInfo.isBlackNumber=isBlackNumber;

                CallOpParam prm = new CallOpParam(true);
                String dstUri = "sip:" + toNumber + "@" + RegInfo.domain;
                call.makeCall(dstUri, prm);
                secondRecordInfo.id=call.getId();
                // The SIP call-ID is stored so notifyCallState can tell this dialog from a new one
                // reusing the id.
                secondRecordInfo.callid=call.getInfo().getCallIdString();

                callMap.put(call.getId(),call);
            } catch (Exception e) {
                Log.e(TAG, "consultation: ", e);
                // On failure the half-made call is deleted, the second slot cleared and the held
                // call resumed, leaving one active call.
                if (call != null) {
                    call.delete();
                }
                secondCall = null;
                retrieve(currentCall);//恢复被保持的通话

                return new ExecuteState(1, "execute failed");
            }

            ret=new ExecuteState("consultation");
        }
        return ret;
    }
    /**
     * Ordinary attended transfer, with lx 0.
     */
    public static ExecuteState transfer(){
        return transfer(0);
    }

    /***
     * 转接
     * @param lx 0-转接 1-黑名单转接
     */
    public static ExecuteState transfer(int lx) {
        checkThread();
        ExecuteState ret = new ExecuteState("transfer("+lx+")");

        if(currentCall==null || secondCall==null){
            ret=new ExecuteState(1, "\u901a\u8bdd\u4e0d\u5b58\u5728");
            Message.obtain(eventHandler, MSG_TYPE.CALL_TRANSFER, ret).sendToTarget();
            return ret;
        }

        CallOpParam prm = new CallOpParam();
        try {
            currentRecordInfo.isBlackTransfer=lx==1;
            // The held call is the one sent the transfer: if currentCall is held it is transferred
            // to replace secondCall, otherwise the roles swap.
            if (currentCallIsHold) {
                currentCall.xferReplaces(secondCall, prm);
            } else {
                secondCall.xferReplaces(currentCall, prm);
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentRecordInfo.isBlackTransfer=false;
            ret=new ExecuteState(1,e.getMessage());
            Message.obtain(eventHandler, MSG_TYPE.CALL_TRANSFER, ret).sendToTarget();
        }

        return ret;
    }

    /**
     * 回到原方
     */
    public static ExecuteState reconnect(){
        checkThread();
        try {
            if (currentCallIsHold) {
                hangup(secondCall);
                retrieve(currentCall);
            } else {
                // Retrieving the second call before hanging up the first lets notifyCallState
                // promote it into the current slot when the first disconnects.
                retrieve(secondCall);
                hangup(currentCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ExecuteState(1, "execute failed");
        }

        return new ExecuteState("reconnect");
    }

    /**
     * Requires two connected calls. It resumes the held leg, waits 500 ms, then bridges the audio
     * of the calls in callMap both ways. It marks the current record as a conference and posts
     * CALL_CONFERENCE for every outcome.
     */
    public static ExecuteState conference(){
        checkThread();
        ExecuteState ret=new ExecuteState("conference");
        if(currentCall==null || secondCall==null){
            ret=new ExecuteState(1, "\u4e0d\u5b58\u57282\u65b9\u901a\u8bdd");
            Message.obtain(eventHandler, MSG_TYPE.CALL_CONFERENCE, ret).sendToTarget();
        }else if(!currentRecordInfo.state.equals(CallState.CONNECTED) || !secondRecordInfo.state.equals(CallState.CONNECTED)){
            ret=new ExecuteState(1, "\u901a\u8bdd\u672a\u5efa\u7acb\uff0c\u4e0d\u5141\u8bb8\u4f1a\u8bae");
            Message.obtain(eventHandler, MSG_TYPE.CALL_CONFERENCE, ret).sendToTarget();
        }else{
            try {
                //para两方通话均设置为Active状态
                if (currentCallIsHold) {
                    retrieve();//当前通话为呼叫保持状态，则激活
                } else {
                    retrieve(secondCall);
                }
                Thread.sleep(500);
                //两通话媒体关联
                List<AudioMedia> amList=new ArrayList<>();
                // Audio ports are collected from every call in callMap in HashMap order; fewer
                // than two audio streams make get(1) throw, which is reported as an error.
                Iterator it=callMap.keySet().iterator();
                while (it.hasNext()){
                    MyCall call=callMap.get(it.next());

                    for(int i=0;i<call.getInfo().getMedia().size();i++){
                        Media media = call.getMedia(i);
                        CallMediaInfo cmi = call.getInfo().getMedia().get(i);
                        if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
                            amList.add(AudioMedia.typecastFromMedia(media));
                        }
                    }

                }

                // Each party now hears the other; the local microphone and speaker links made in
                // notifyCallMediaState stay in place.
                amList.get(0).startTransmit(amList.get(1));
                amList.get(1).startTransmit(amList.get(0));
            } catch (Exception e) {
                e.printStackTrace();
                ret=new ExecuteState(1,e.getMessage());
                Message.obtain(eventHandler, MSG_TYPE.CALL_CONFERENCE, ret).sendToTarget();
                return ret;
            }

            currentRecordInfo.isConference=true;
            //通话发起方转坐席，坐席是被叫，客户才是主叫（根据呼入还是呼出而定）
            if(currentRecordInfo.type.equals(CallType.IN)){
                // Same numbering as notifyCallTransfer: the first number is the first call's
                // remote party and the second is the consultation target.
                currentRecordInfo.consultationFirstNumber=currentRecordInfo.ani;
            }else{
                currentRecordInfo.consultationFirstNumber=currentRecordInfo.dnis;
            }
            //currentRecordInfo.consultationFirstNumber是A
            currentRecordInfo.consultationSecondNumber=secondRecordInfo.dnis;

            Message.obtain(eventHandler, MSG_TYPE.CALL_CONFERENCE, ret).sendToTarget();
        }

        return ret;
    }

    /**
     * 通话切换
     */
    public static ExecuteState alternate() {

        if(currentCall==null || secondCall==null){
            return new ExecuteState(1, "\u4e0d\u5b58\u57282\u901a\u7535\u8bdd");
        }

        checkThread();
        try {
            if (!currentCallIsHold) {
                hold(currentCall);
                retrieve(secondCall);
            }else{
                hold(secondCall);
                retrieve(currentCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ExecuteState(1, "execute failed");
        }

        return new ExecuteState("alternate");
    }
    /**
     * Dials number on the registered domain as the current call; refused while a current call
     * exists and callMap is not empty.
     */
    public static ExecuteState makeCall( String number) {
        ExecuteState er=null;

        if(currentCall!=null && callMap.size()>0){
            er=new ExecuteState(1, "\u6b63\u5728\u901a\u8bdd\u4e2d");
        }else{
            checkThread();
            MyCall call = null;
            try {
                call = new MyCall(account, -1);

                currentCall = call;
                currentCallIsHold= false;
                currentRecordInfo=new RecordInfo();
                currentRecordInfo.type=CallType.OUT;

                currentRecordInfo.ani=RegInfo.extension;
                currentRecordInfo.dnis=number;

                currentRecordInfo.startTime=new java.util.Date();

                String dstUri = "sip:" + number + "@" + RegInfo.domain;
                CallOpParam prm = new CallOpParam();
                call.makeCall(dstUri, prm);

                // The call enters callMap only after makeCall succeeds, so a failed dial leaves
                // the map as it was.
                callMap.put(call.getId(),call);

            } catch (Exception e) {
                Log.e(TAG, "makeCall: ", e);
                if (call != null) {
                    call.delete();
                }
                currentCall = null;
                return new ExecuteState(1, "execute failed");
            }

            // If the call-ID cannot be read, the numeric call id is stored instead (id 0 becomes
            // 0). notifyCallState compares call-IDs only once this is non-empty.
            try {
                currentRecordInfo.id=call.getId();
                currentRecordInfo.callid=call.getInfo().getCallIdString();
            } catch (Exception e) {
                Log.e(TAG, "makeCall: ", e);
                currentRecordInfo.callid=String.valueOf(call.getId());
            }
            er=new ExecuteState("makeCall");
        }

        return er;
    }

    /**
     * Hangs up both slots with 603 Decline and returns the result of the last one tried. The
     * speaker and callMap are reset at once, without waiting for the disconnect events.
     */
    public static ExecuteState hangup() {
        ExecuteState err = new ExecuteState("hangup");
        if (currentCall != null) {
            // Set before each hangup so the later DISCONNECTED event records the local extension
            // as the one who ended the call.
            isSelfHanghup=true;
            err = hangup(currentCall);
        }

        if (secondCall != null) {
            isSelfHanghup=true;
            err = hangup(secondCall);
        }
        closeSpeaker();
        callMap.clear();
        return err;
    }

    /**
     * Sends 603 Decline on one call; the slot itself is cleared later by sendCallState when the
     * disconnect event arrives.
     */
    private static ExecuteState hangup(MyCall call) {
        checkThread();
        if (call == null) {
            Log.w(TAG, "call not exist");
            return new ExecuteState(1, "call not exist");
        } else {

            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                call.hangup(prm);
            } catch (Exception e) {
                // If the hangup throws, both slots and the self-hangup flag are cleared here,
                // because no disconnect event may come to do it.
                currentCall=null;
                secondCall=null;
                isSelfHanghup=false;
                Log.e(TAG, "hangup: ", e);
                return new ExecuteState(1, "execute failed");
            }
        }

        return new ExecuteState();
    }

    public static ExecuteState hold() {
        return hold(currentCall);
    }

    /**
     * Puts the call on hold and marks the matching slot as held; a call in neither slot changes no
     * flag.
     */
    private static ExecuteState hold(MyCall call) {
        if (call == null) {
            Log.w(TAG, "call not exist");
            return new ExecuteState(1, "call not exist");
        } else {
            checkThread();
            try {
                CallOpParam prm = new CallOpParam(true);
                call.setHold(prm);
            } catch (Exception e) {
                Log.e(TAG, "hold(): ", e);
                return new ExecuteState(1, "execute failed");
            }
        }
        if(call==currentCall){
            currentCallIsHold= true;
        }else if(call==secondCall){
            secondCallIsHold= true;
        }
        return new ExecuteState();
    }

    public static ExecuteState retrieve() {
        return retrieve(currentCall);
    }

    /**
     * Resumes a held call with a re-INVITE offering one audio and no video stream, with option
     * flag 1, then clears the matching slot's hold flag.
     */
    private static ExecuteState retrieve(MyCall call) {
        if (call == null) {
            Log.w(TAG, "call not exist");
            return new ExecuteState(1, "call not exist");
        } else {
            checkThread();
            CallOpParam prm = new CallOpParam();

            CallSetting opt = prm.getOpt();
            opt.setAudioCount(1);
            opt.setVideoCount(0);
            opt.setFlag(1);

            try {
                call.reinvite(prm);
            } catch (Exception e) {
                Log.e(TAG, "unhold: ", e);
                return new ExecuteState(1, "execute failed");
            }
        }

        if(call==currentCall){
            currentCallIsHold= false;
        }else if(call==secondCall){
            secondCallIsHold= false;
        }
        return new ExecuteState("retrieve");
    }

    /**
     * Switches to in-call mode and saves the current voice-call volume. If the speaker is off, it
     * turns it on at maximum voice volume. The volume is saved on every call, even when the
     * speaker is already on.
     */
    public static ExecuteState openSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) mainActivity
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            curVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (audioManager != null) {
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                            0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "OpenSpeaker: ", e);
            return new ExecuteState(1, "execute failed");
        }

        return new ExecuteState();
    }

    /**
     * Only acts when the speaker is on: switches it off and writes back the volume saved by
     * openSpeaker.
     */
    public static ExecuteState closeSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) mainActivity
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            curVolume, 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "CloseSpeaker: ", e);
            return new ExecuteState(1, "execute failed");

        }

        return new ExecuteState();
    }

    public static ExecuteState mute() {
        return setMute(true);
    }

    public static ExecuteState unmute() {
        return setMute(false);
    }

    /**
     * Mutes by stopping the microphone feed into each active audio stream of the current call, or
     * unmutes by starting it. Held streams are skipped, and the first failure ends the loop with
     * an error.
     */
    public static ExecuteState setMute(boolean onoff) {
        if (currentCall == null) {
            Log.w(TAG, "current no call");
            return new ExecuteState(1, "current no call");
        }
        CallInfo ci = null;
        try {
            ci = currentCall.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(ci==null){
            return new ExecuteState(1,"execute failed");
        }

        // Stream index i matches between CallInfo media and getMedia, so each info entry describes
        // the Media object fetched with it.
        for (int i = 0; i < ci.getMedia().size(); ++i) {
            Media m = currentCall.getMedia(i);
            CallMediaInfo cmi = ci.getMedia().get(i);
            // 假设我们只处理音频
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
                    && m != null && cmi.getStatus()==pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE)
            {
                AudioMedia am = AudioMedia.typecastFromMedia(m);
                // 連接麥克風到控制聲音
                try {
                    AudDevManager audioDev=MyApp.ep.audDevManager();
                    if(onoff){
                        audioDev.getCaptureDevMedia().stopTransmit(am);
                    }else{
                        audioDev.getCaptureDevMedia().startTransmit(am);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "setMute: error while connecting audio media to sound device", e);
                    return new ExecuteState(1, "execute failed");
                }
            }
        }

        return new ExecuteState();
    }

    public static ExecuteState dialDtmf(String digits) {
        if (currentCall == null) {
            Log.w(TAG, "dialDtmf: current no call");
            return new ExecuteState(1, "current no call");
        }

        checkThread();
        try {
            // Digits go to whichever leg is not held: the current call, or the second call when
            // the current one is on hold.
            if(!currentCallIsHold){
                currentCall.dialDtmf(digits);
            }else{
                secondCall.dialDtmf(digits);
            }


        } catch (Exception e) {
            Log.e(TAG, "dialDtmf: ", e);
            return new ExecuteState(1, "execute failed");
        }

        return new ExecuteState();
    }

    public static ExecuteState answer() {
        if (currentCall == null) {
            Log.w(TAG, "answer(): current no call");
            return new ExecuteState(1, "current no call");
        }

        checkThread();
        CallOpParam prm = new CallOpParam();
        // 200 OK accepts the current call, which notifyIncomingCall had left ringing with 180.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        try {
            currentCall.answer(prm);
        } catch (Exception e) {
            Log.e(TAG, "answer: ", e);
            return new ExecuteState(1, "execute failed");
        }

        return new ExecuteState(0,"");
    }

    public static ExecuteState blindTransfer(String destination) {
        if (currentCall == null) {
            return new ExecuteState(1,"current no call");
        }

        checkThread();
        // The target goes in angle brackets on the registered domain; the result comes back
        // through notifyCallTransfer, which then has no second record.
        String transferString = "<sip:" + destination + "@" + RegInfo.domain + ">";
        CallOpParam prm = new CallOpParam();
        try {
            currentCall.xfer(transferString, prm);
        } catch (Exception e) {
            e.printStackTrace();
            return new ExecuteState(1, "execute failed");
        }

        return new ExecuteState(0,"");
    }

    /**
     * Registers the calling thread with the SIP library once, because library calls from
     * unregistered threads are not allowed. It needs app to exist, and a failure is only logged.
     */
    public static synchronized void checkThread() {
        try{
            if (app.ep != null && !app.ep.libIsThreadRegistered()) {
                app.ep.libRegisterThread(Thread.currentThread().getName());
            }
        }catch (Exception e){
            Log.w("SIP", "Threading: libRegisterThread failed: " + e.getMessage());
        }
    }

    /**
     * Non-static inner class, so it can call this service's notifyChangeNetwork on a connectivity
     * change.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Empty means no network has been seen yet; after a disconnect it holds a random value
         * that cannot match a real network name.
         */
        private String conn_name = "";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkChange(context))
                notifyChangeNetwork();
        }

        /**
         * @brief Check if connectivity has changed
         */
        private boolean isNetworkChange(Context context) {
            boolean network_changed = false;
            ConnectivityManager connectivity_mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net_info = connectivity_mgr.getActiveNetworkInfo();
            if (net_info != null
                    && net_info.isConnectedOrConnecting() &&
                    !conn_name.equalsIgnoreCase("")) {
                /* Connection exists */
                String new_con = net_info.getExtraInfo();
                if (new_con != null && !new_con.equalsIgnoreCase(conn_name))
                    network_changed = true;

                conn_name = new_con;
            } else if (net_info != null) {
                /* Connection just setup */
                if (conn_name.equalsIgnoreCase(""))
                    conn_name = net_info.getExtraInfo();
            } else {
                /* Disconnected */
                conn_name = null;
            }

            if (conn_name == null) {
                /* None connection */
                conn_name = String.valueOf(Math.random());
                network_changed = true;
            }

            Log.d(TAG, "isNetworkChange: " + network_changed);
            return network_changed;
        }
    }

    /**
     * what codes for eventHandler messages. INCOMING_CALL, CALL_STATE, CALL_REPLACED and
     * CALL_REDIRECTED carry a RecordInfo; CALL_REG_STATE a RegState; BUDDY_STATE a MyBuddy;
     * CALL_MEDIA_STATE a JSON String; CALL_TRANSFER and CALL_CONFERENCE an ExecuteState.
     */
    public class MSG_TYPE {
        public final static int INCOMING_CALL = 1;
        public final static int CALL_STATE = 2;
        public final static int CALL_REG_STATE = 3;
        public final static int BUDDY_STATE = 4;
        public final static int CALL_MEDIA_STATE = 5;
        public final static int CHANGE_NETWORK = 6;
        public final static int CALL_REPLACED=7; //喊转接是新来电
        public final static int CALL_TRANSFER=8; //转接
        public final static int CALL_CONFERENCE=9; //会议
        public final static int CALL_REDIRECTED=10; //定向转接开始


        public final static int SCAN_INFO = 20;
        public final static int MESSAGE_REG_STATE = 30;
        public final static int LOCAL_MESSAGE_STATE = 40;
    }
}
