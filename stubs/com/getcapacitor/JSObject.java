// Stand-in for Capacitor's JSObject: a JSON object whose puts need no try/catch and whose getString
// answers null for an absent key.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public String getString(String name) {
        return has(name) ? optString(name) : null;
    }

    @Override
    public JSObject put(String name, boolean value) {
        return put(name, (Object) value);
    }

    @Override
    public JSObject put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public JSObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // Throws on a value JSONObject rejects, whereas Capacitor's JSObject drops the
            // JSONException and returns itself.
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
