// Stand-in for pjsua2, the native pjsip library (not served; see README): a list of strings.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
}
