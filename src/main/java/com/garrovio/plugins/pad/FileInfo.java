/*
 * Carries a copied asset-pack file's location, name and byte size to the web side as a JSON
 * object; the final fields keep each instance unchanged.
 */
package com.garrovio.plugins.pad;

import android.net.Uri;

import com.getcapacitor.JSObject;

/**
 * A local copy of an asset-pack file: where it lies, its name and its size in bytes.
 */
public class FileInfo {
    public final Uri uri;
    public final String fileName;
    public final long size;

    public FileInfo(Uri uri, String fileName, long size) {
        this.uri = uri;
        this.fileName = fileName;
        this.size = size;
    }

    public JSObject toJSObject() {
        final JSObject json = new JSObject();
        // Sent as its string form, as JSON has no Uri type.
        json.put("uri", uri.toString());
        json.put("fileName", fileName);
        json.put("size", size);
        return json;
    }
}
