/*
 * Plain data holder shaped like a call-status message: fixed CmdType "4" and Cmd "255", a count, a
 * device name and a list of per-call event entries. The Data fields carry parties, call ids, time
 * and status as strings.
 */
package cn.draririx.smartphone;

import java.util.ArrayList;
import java.util.List;

public class CallStatusModel {
    public String CmdType = "4";
    public  String Cmd = "255";
    /**
     * Nothing in this class ties _Num to _List.size(), so the count must be set apart from the
     * list.
     */
    public int _Num;
    public String _Device = "";
    public List<Data> _List = new ArrayList<Data>();

    /**
     * One call event entry. Its fields stay null unless set, except ConnectioinState and
     * EventCause, which default to "-1".
     */
    static class Data{
        public String AddPartyExt;
        public String AlertingExt;
        public String AnsweringExt;
        public String CallID;
        public String PartyCallID;
        public String CalledExt;
        public String CallingExt;
        public String ControllerExt;
        public String DestinationExt;
        public String DivertingExt;
        public String Ext;
        public String PartyOneExt;
        public String PartyThreeExt;
        public String PartyTwoExt;
        public String ReleasingExt;
        public String SecondCallID;
        public String TransferredExt;
        public String TransferringExt;
        public String _Datetime;
        public String _Status;
        public String User;
        public String ConnectioinState = "-1";
        public String EventCause = "-1";
    }
}
