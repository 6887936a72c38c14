// Stand-in for pjsua2, the native pjsip library (not served; see README): the media of a call.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
