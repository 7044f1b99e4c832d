// Stand-in for Capacitor's Plugin: the base of a native plugin, handed its activity by the bridge.
package com.getcapacitor;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import com.getcapacitor.annotation.CapacitorPlugin;

public class Plugin {
    private BridgeActivity bridge;

    void load(BridgeActivity bridge) {
        this.bridge = bridge;
    }

    String getName() {
        return getClass().getAnnotation(CapacitorPlugin.class).name();
    }

    public Context getContext() {
        return bridge;
    }

    public AppCompatActivity getActivity() {
        return bridge;
    }

    protected void notifyListeners(String eventName, JSObject data) {
        // Sends every event to the web app, whereas Capacitor sends it only to listeners the web
        // app added.
        bridge.webApp.event(getName(), eventName, data);
    }
}
