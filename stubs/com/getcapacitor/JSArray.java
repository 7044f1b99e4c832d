// Stand-in for Capacitor's JSArray: a JSON array that reads back as a list.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;

public class JSArray extends JSONArray {

    @SuppressWarnings("unchecked")
    public <E> List<E> toList() {
        List<E> items = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            items.add((E) opt(i));
        }
        return items;
    }
}
