// Stand-in for Capacitor's BridgeActivity, whose Android code needs AndroidX: a host with no web
// view. onCreate creates one instance of each registered plugin; call() hands a web app's call
// (plugin name, method name, options) to that plugin's @PluginMethod, and what the plugin resolves,
// rejects and notifies goes to the WebApp that was set.
package com.getcapacitor;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends AppCompatActivity {

    /** Whoever makes the calls, as the web app does: it hears each outcome and event. */
    public interface WebApp {
        default void resolved(String plugin, String method, JSObject data) {
        }

        default void rejected(String plugin, String method, String message) {
        }

        default void event(String plugin, String eventName, JSObject data) {
        }
    }

    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    WebApp webApp = new WebApp() {
    };

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.load(this);
                plugins.put(plugin.getName(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create " + pluginClass.getName(), e);
            }
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void setWebApp(WebApp webApp) {
        this.webApp = webApp;
    }

    public void call(String pluginName, String methodName, JSObject options) {
        PluginCall call = new PluginCall(webApp, pluginName, methodName, options);
        Plugin plugin = plugins.get(pluginName);
        if (plugin != null) {
            for (Method method : plugin.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
                    try {
                        // Runs the plugin method at once on the calling thread, whereas Capacitor
                        // posts plugin calls to its own background thread.
                        method.invoke(plugin, call);
                    } catch (ReflectiveOperationException e) {
                        call.reject("Error in " + pluginName + "." + methodName, e);
                    }
                    return;
                }
            }
        }
        call.reject(pluginName + "." + methodName + " is not implemented", null);
    }
}
