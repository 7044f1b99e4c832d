// Stand-in for Capacitor's PluginCall: one call of the web app, with its options, whose resolve and
// reject go back to the web app that made it.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginCall {
    private final BridgeActivity.WebApp webApp;
    private final String pluginName;
    private final String methodName;
    private final JSObject data;

    PluginCall(BridgeActivity.WebApp webApp, String pluginName, String methodName, JSObject data) {
        this.webApp = webApp;
        this.pluginName = pluginName;
        this.methodName = methodName;
        this.data = data;
    }

    public String getString(String name) {
        return data.getString(name);
    }

    public Boolean getBoolean(String name) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public JSArray getArray(String name) {
        JSONArray values = data.optJSONArray(name);
        if (values == null) {
            return null;
        }
        JSArray array = new JSArray();
        for (int i = 0; i < values.length(); i++) {
            array.put(values.opt(i));
        }
        return array;
    }

    public JSObject getObject(String name) {
        JSONObject value = data.optJSONObject(name);
        try {
            return value == null ? null : new JSObject(value.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void resolve(JSObject result) {
        webApp.resolved(pluginName, methodName, result);
    }

    public void reject(String message, Exception e) {
        // The exception goes nowhere here, whereas Capacitor's PluginCall logs it with the
        // rejection.
        webApp.rejected(pluginName, methodName, message);
    }
}
