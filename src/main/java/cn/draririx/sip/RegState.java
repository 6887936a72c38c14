/*
 * Registration status as a code (waiting, connecting, error or success) plus a message. A new
 * instance starts as waiting with an empty message, and toJson turns it into a two-field JSON
 * object.
 */
package cn.draririx.sip;

public class RegState {
    public static final String WAITING = "waiting";
    public static final String CONNECTING = "connecting";
    public static final String ERROR = "error";
    public static final String SUCCESS = "success";
    public String code = WAITING;
    public String msg = "";

    public RegState(){}

    public RegState(String code, String msg){
        this.code = code;
        this.msg = msg;
    }

    /**
     * Only double quotes in msg are escaped, and the escaped text is stored back into msg. The
     * code is inserted as is.
     */
    public  String toJson(){
        this.msg = this.msg.replace("\"", "\\\"");
        return "{\"code\":\"" + this.code + "\",\"msg\":\"" + this.msg + "\"}";
    }
}
