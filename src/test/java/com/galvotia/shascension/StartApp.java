/*
 * Reads the input file once and fills BillingClient's static catalogue. It then builds the
 * activity and feeds it the calls one after another on the test thread, printing each outcome as
 * it arrives. The input needs a calls array of objects with plugin, method and optional options,
 * and may have a products array.
 */
package com.galvotia.shascension;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches MainActivity under Robolectric and acts as its web app. It hands the products
 * of the JSON file named by -Dcalls to the billing stand-in's catalogue, passes each of its calls to
 * the bridge in order, and prints every outcome and event as it happens.
 * Run as: mvn -q test -Dtest=StartApp -Dcalls=example/calls.json [-Dassets=folder]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A missing -Dcalls makes Paths.get fail before anything runs; the file is decoded as
        // UTF-8.
        JSONObject input = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8));
        JSONArray products = input.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            // productId is required, and getString throws without it; the other fields default to
            // empty text through optString.
            BillingClient.catalogue.add(new ProductDetails(product.getString("productId"), product.optString("name"),
                    product.optString("description"), product.optString("formattedPrice"), product.optString("priceCurrencyCode")));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.setWebApp(new BridgeActivity.WebApp() {
            @Override
            public void resolved(String plugin, String method, JSObject data) {
                // A resolution with no data prints as null.
                System.out.println(plugin + "." + method + " resolved " + data);
            }

            @Override
            public void rejected(String plugin, String method, String message) {
                System.out.println(plugin + "." + method + " rejected " + message);
            }

            @Override
            public void event(String plugin, String eventName, JSObject data) {
                System.out.println(plugin + " event " + eventName + " " + data);
            }
        });
        // getJSONArray throws when calls is absent, so an input with products alone fails here,
        // after the activity was built.
        JSONArray calls = input.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            JSONObject options = call.optJSONObject("options");
            // Absent options become an empty object; because the billing client answers
            // synchronously, its events print before the next call starts.
            activity.call(call.getString("plugin"), call.getString("method"), new JSObject(options == null ? "{}" : options.toString()));
        }
    }
}
