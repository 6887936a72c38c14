// Stand-in for pjsua2, the native pjsip library (not served; see README): a list of ints.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class IntVector extends ArrayList<Integer> {
}
