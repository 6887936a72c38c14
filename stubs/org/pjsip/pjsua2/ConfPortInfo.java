// Stand-in for pjsua2, the native pjsip library (not served; see README): a conference port and whom it transmits to.
package org.pjsip.pjsua2;

public class ConfPortInfo {
    private final IntVector listeners = new IntVector();

    ConfPortInfo(java.util.Collection<Integer> listeners) {
        this.listeners.addAll(listeners);
    }

    public IntVector getListeners() {
        return listeners;
    }
}
