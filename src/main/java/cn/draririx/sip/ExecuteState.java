/*
 * Holds the outcome of one phone operation as a code and message and turns it into a small JSON
 * object for the web page; both shortcut constructors leave code at 0.
 */
package cn.draririx.sip;

/// 执行结果 code 0-成功 1-失败
public class ExecuteState {
    public int code = 0;
    public String msg = "";

    public ExecuteState(){}

    public ExecuteState(int code, String msg){
        this.code = code;
        this.msg = msg;
    }

    /// 成功，msg为执行的操作
    public ExecuteState(String operation){
        this.msg = operation;
    }

    public String toJson(){
        String m = this.msg == null ? "" : this.msg.replace("\"", "\\\"");
        // The code is written quoted, so ExecuteState(1, "busy") becomes
        // {"code":"1","msg":"busy"}; only double quotes in msg are escaped.
        return "{\"code\":\"" + this.code + "\",\"msg\":\"" + m + "\"}";
    }
}
