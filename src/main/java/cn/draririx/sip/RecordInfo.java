/*
 * Holds one call's record: ids, direction, parties, timestamps, ring and talk lengths, flags and a
 * link to a second record. toJson builds a flat JSON object from only some of these fields,
 * writing every value as a quoted string. It prints the result to standard output before returning
 * it.
 */
package cn.draririx.sip;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordInfo {
    /**
     * Starts at -1 until an id is assigned.
     */
    public int id = -1;
    public String callid = "";
    /// 呼叫状态 incoming(呼入呼叫中)、early(呼出后早媒体)、calling(呼出呼叫中，也包括通话中的呼叫)、disconnected（挂机）
    public String state = "";
    /// 呼叫 in(呼入)  out(呼出)
    public String type = "";
    public String ani = "";
    public String dnis = "";
    public String extension = "";
    public Date startTime;
    public Date connectTime;
    public Date endTime;
    public long ringLength = 0;
    public long speakLength = 0;
    public boolean isBlackNumber = false;
    public String releaseNumber;
    public boolean isIvrNumber = false;
    public boolean isBlackTransfer = false;
    /// 咨询时的电话
    public String consultationFirstNumber;
    /// 接通电话
    public String consultationSecondNumber;
    public boolean isConference = false;
    public RecordInfo  secondRecordInfo;

    /**
     * Copies the current RegInfo.extension reference, so reassigning RegInfo.extension later does
     * not change records already built.
     */
    public RecordInfo(){
        this.extension = RegInfo.extension;
    }

    /**
     * Because every value is wrapped in quotes, id -1 becomes "-1" and isConference false becomes
     * "false". A null releaseNumber is written as the text null, while null dates become "".
     */
    public String toJson(){
        String json = "{" +
                "\"id\":\"" + this.id + "\"" +
                ",\"callid\":\"" + this.callid + "\"" +
                ",\"state\":\"" + this.state + "\"" +
                ",\"type\":\"" + this.type + "\"" +
                ",\"ani\":\"" + this.ani + "\"" +
                ",\"dnis\":\"" + this.dnis + "\"" +
                ",\"extension\":\"" + this.extension + "\"" +
                ",\"startTime\":\"" + formatDate(this.startTime) + "\"" +
                ",\"connectTime\":\"" + formatDate(this.connectTime) + "\"" +
                ",\"endTime\":\"" + formatDate(this.endTime) + "\"" +
                ",\"ringLength\":\"" + this.ringLength + "\"" +
                ",\"speakLength\":\"" + this.speakLength + "\"" +
                ",\"releaseNumber\":\"" + this.releaseNumber + "\"" +
                ",\"isConference\":\"" + this.isConference + "\"" +
                "}";
        System.out.println("recordInfo json:");
        System.out.println(json);
        return json;
    }

    /**
     * Formats in the default time zone, so a date at midnight reads 2000-01-01 00:00:00 in that
     * zone. A new formatter is created on each call.
     */
    private String formatDate(Date date) {
        if(date == null){
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(date);
        return dateStr;
    }

}
