/*
 * Starts the Capacitor bridge activity with three extra plugins registered, keeps the screen on,
 * and on Android 11 and later lets window content draw under the system bars, reapplying that on
 * every resume and pause.
 */
package com.galvotia.shascension;

import android.os.Bundle;
import android.view.Window;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    void fixSafeArea() {
        Window window = getWindow();
        // setDecorFitsSystemWindows exists only from API 30, so older devices keep the default
        // window layout.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate so the bridge built there can expose them.
        this.registerPlugin(com.openforge.capacitorgameconnect.CapacitorGameConnectPlugin.class);
        this.registerPlugin(com.allalor.tenneriffe.commerce.TnrCommercePlugin.class);
        this.registerPlugin(com.garrovio.plugins.pad.PackLoaderPlugin.class);
        super.onCreate(savedInstanceState);
        this.fixSafeArea();
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.fixSafeArea();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.fixSafeArea();
    }
}
