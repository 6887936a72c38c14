// Stand-in for pjsua2, the native pjsip library (not served; see README): an audio port of the conference bridge: a call's audio or a sound device.
package org.pjsip.pjsua2;

import java.util.LinkedHashSet;
import java.util.Set;

public class AudioMedia extends Media {
    private static int nextPortId = 0;
    private final int portId;
    private final Set<Integer> listeners = new LinkedHashSet<>();

    AudioMedia() {
        synchronized (Endpoint.lock) {
            portId = nextPortId++;
        }
    }

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public int getPortId() {
        return portId;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        synchronized (Endpoint.lock) {
            listeners.add(sink.portId);
        }
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        synchronized (Endpoint.lock) {
            listeners.remove(sink.portId);
        }
    }

    public ConfPortInfo getPortInfo() throws Exception {
        synchronized (Endpoint.lock) {
            return new ConfPortInfo(listeners);
        }
    }

    void disconnect() {
        listeners.clear();
    }
}
