package com.garrovio.plugins.pad;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads android asset packs by copying their files into local storage.
 */
@CapacitorPlugin(name = "PackLoader")
public class PackLoaderPlugin extends Plugin {

    /**
     * Resolves with syncComplete and a map from asset file name to local file info; rejects if the
     * package context or any copy fails.
     */
    @PluginMethod
    public void fetchAssets(PluginCall call) {
        // Create a context and use it to get access to the android asset manager
        Context context;
        try {
            // Reads the asset pack through this package's context; flag 0 asks for no extra
            // options.
            context = getContext().createPackageContext("com.galvotia.shascension", 0);
        } catch(final Exception ex) {
            call.reject("Could not create package context for asset pack", ex);
            return;
        }

        final AssetManager assetManager = context.getAssets();
        // Map of returned asset paths keyed by the asset name stored in the asset pack
        final Map<String, FileInfo> assetPaths = new HashMap<>();
        // Assets are copied into the app's files directory so they can be accessed by their local file path
        File assetDir = new File(getContext().getFilesDir(), "assetPacks");

        // Create the directory if it does not exist
        if(!assetDir.exists()) {
            assetDir.mkdir();
        }

        // Use a set since we will be removing items from this as we go
        final Set<String> localAssets = new HashSet<String>();

        // Get a list of the local assets
        listFilesForFolder(assetDir, localAssets, "");

        try {
            // Every matched or copied file is removed from localAssets, so whatever is left
            // afterwards is stale.
            syncAssets(assetManager, "", assetDir.getAbsolutePath(), localAssets, assetPaths);
        } catch (IOException e) {
            call.reject("Could not sync assets", e);
            return;
        }

        // Delete any assets we have locally that do not match any of the assets in our asset pack.
        // This can be done by iterating through the remaining local assets and deleting them.
        for (String asset : localAssets) {
            // Only files are deleted here; emptied folders remain.
            new File(assetDir, asset).delete();
        }

        final JSObject result = new JSObject();
        final JSObject assetPathMap = new JSObject();

        for(final Map.Entry<String, FileInfo> asset : assetPaths.entrySet()) {
            assetPathMap.put(asset.getKey(), asset.getValue().toJSObject());
        }

        result.put("syncComplete", true);
        result.put("assetPaths", assetPathMap);

        call.resolve(result);
    }

    // Recursively walks the asset pack and syncs every file it contains into the local location.
    private void syncAssets(final AssetManager assetManager, final String assetPathName, final String localLocation, final Set<String> localAssets, final Map<String, FileInfo> assetPathMap) throws IOException {
        String[] list = assetManager.list(assetPathName);
        // A null or empty listing means the path is a file, not a folder.
        if (list == null || list.length == 0) {
            syncFile(assetManager, assetPathName, localLocation, localAssets, assetPathMap);

        } else {
            for (final String asset : list) {
                // The root path is empty, so its children get no leading slash: "" and "a.png"
                // give "a.png", "img" and "a.png" give "img/a.png".
                String fullAssetPathName = assetPathName.isEmpty() ? asset : assetPathName + "/" + asset;
                // This folder's files go into a local folder of the same name; the root's is localLocation.
                File assetDir = new File(localLocation, new File(assetPathName).getName());
                if (!assetDir.exists()) {
                    assetDir.mkdir();
                }
                syncAssets(assetManager, fullAssetPathName, assetDir.getAbsolutePath(), localAssets, assetPathMap);
            }
        }
    }

    // Updates an individual file locally.
    // It will copy the file from the asset manager into the local location unless a file of the same size is already there
    private void syncFile(final AssetManager assetManager, final String assetName, final String localLocation, final Set<String> localAssets, final Map<String, FileInfo> assetPathMap) throws IOException {
        // Only the last name segment is used for the result key, so same-named assets in different
        // folders share one key.
        final String justFileName = new File(assetName).getName();
        final File localAssetFile = new File(localLocation, justFileName);

        Log.d("PackLoaderPlugin", "Syncing " + justFileName + " to " + localAssetFile);

        boolean copyFile = true;
        FileInfo fileInfo = null;

        try (InputStream assetStream = assetManager.open(assetName)) {
            if(localAssetFile.exists()) {
                // Only length is compared; an equal size keeps the local file without copying.
                if (localAssetFile.length() == assetStream.available()) {
                    // Removing it marks the file as still wanted, so the later cleanup keeps it.
                    localAssets.remove(getRelativePath(new File(getContext().getFilesDir(), "assetPacks"), localAssetFile));
                    fileInfo = new FileInfo(Uri.fromFile(localAssetFile), justFileName, localAssetFile.length());
                    copyFile = false;
                    Log.d("PackLoaderPlugin", "File " + localAssetFile + " existed at " + localAssetFile.getAbsolutePath() + " and matched sizes.");
                    Log.d("PackLoaderPlugin", "Mapping asset " + justFileName + " to " + localAssetFile.getAbsolutePath());
                    assetPathMap.put(justFileName, fileInfo);
                }
            }
        }

        if(copyFile) {
            Log.d("PackLoaderPlugin", "Copying " + assetName + " to " + localAssetFile);
            // Copy the file from the asset manager into our local file
            try (
                    InputStream assetStream = assetManager.open(assetName);
                    OutputStream fileStream = new FileOutputStream(localAssetFile)
            ) {
                copyStream(assetStream, fileStream);
            }
            // Length is read after the streams close, so it reflects the fully written file.
            fileInfo = new FileInfo(Uri.fromFile(localAssetFile), justFileName, localAssetFile.length());
            Log.d("PackLoaderPlugin", "Mapping asset " + justFileName + " to path " + fileInfo.uri);
            assetPathMap.put(justFileName, fileInfo);
            localAssets.remove(getRelativePath(new File(getContext().getFilesDir(), "assetPacks"), localAssetFile));
        }
    }

    private void copyStream(InputStream src, OutputStream destination) throws IOException {
        // Copies in 1 KB chunks; neither stream is closed here, the caller's try-with-resources
        // does that.
        byte[] buf = new byte[1024];
        int len;
        while ((len = src.read(buf)) != -1) {
            destination.write(buf, 0, len);
        }
    }

    // Retrieves a list of all assets in a local folder passed in as an argument
    private void listFilesForFolder(File folder, Set<String> fileList, String relativePath) {
        // Collected paths use "/" and end in a file name, e.g. "img/a.png", the same form
        // getRelativePath returns.
        for (File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                listFilesForFolder(fileEntry, fileList, relativePath + fileEntry.getName() + "/");
            } else {
                fileList.add(relativePath + fileEntry.getName());
            }
        }
    }

    /**
     * E.g. root /files/assetPacks and file /files/assetPacks/a.png give "a.png".
     */
    private String getRelativePath(File rootPath, File otherFile) {
        URI rootUri = rootPath.toURI();
        URI otherUri = otherFile.toURI();
        URI relativeUri = rootUri.relativize(otherUri);
        return relativeUri.getPath();
    }
}
