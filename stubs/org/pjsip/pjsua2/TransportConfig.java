// Stand-in for pjsua2, the native pjsip library (not served; see README): a transport's settings.
package org.pjsip.pjsua2;

public class TransportConfig {
    private int port;

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }
}
