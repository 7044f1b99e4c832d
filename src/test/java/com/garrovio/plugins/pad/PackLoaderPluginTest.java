/*
 * Calls PackLoader's fetchAssets through MainActivity's bridge and checks the copies it makes in
 * assetPacks under the app's files folder. The first run copies the bundled files byte for byte
 * and maps each one to its name, uri and size. A later run keeps same-sized copies and deletes
 * files that are not among the assets, and a copy that cannot be written rejects the call.
 */
package com.garrovio.plugins.pad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvotia.shascension.MainActivity;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PackLoaderPluginTest {
    /**
     * img/tiles.txt shows that files in subfolders are copied too, keeping their folder.
     */
    private static final String[] SAMPLES = {"level1.txt", "level2.txt", "img/tiles.txt"};

    private MainActivity activity;
    private File packs;
    private JSObject resolved;
    private String rejected;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        packs = new File(activity.getFilesDir(), "assetPacks");
        activity.setWebApp(new BridgeActivity.WebApp() {
            @Override
            public void resolved(String plugin, String method, JSObject data) {
                resolved = data;
            }

            @Override
            public void rejected(String plugin, String method, String message) {
                rejected = message;
            }
        });
    }

    private JSObject fetchAssets() {
        // Cleared first so a rejected call reads as null, not as an earlier result.
        resolved = null;
        activity.call("PackLoader", "fetchAssets", new JSObject());
        return resolved;
    }

    @Test
    public void firstSyncCopiesEachFileAndMapsItsNameUriAndSize() throws Exception {
        JSObject result = fetchAssets();
        assertTrue(result.getBoolean("syncComplete"));
        for (String sample : SAMPLES) {
            byte[] bytes = Files.readAllBytes(new File("src/main/assets", sample).toPath());
            File local = new File(packs, sample);
            assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
            // The map is keyed by bare file name, so img/tiles.txt is found under tiles.txt.
            JSONObject info = result.getJSONObject("assetPaths").getJSONObject(local.getName());
            assertEquals(local.getName(), info.getString("fileName"));
            assertArrayEquals(bytes, Files.readAllBytes(new File(URI.create(info.getString("uri"))).toPath()));
            assertEquals(bytes.length, info.getLong("size"));
        }
    }

    @Test
    public void laterSyncKeepsSameSizedFilesAndDeletesStaleOnes() throws Exception {
        JSObject first = fetchAssets();
        File kept = new File(packs, "level1.txt");
        // Same length but all zeros: the copy survives the second run, so a file of the asset's
        // size is not copied again even when its bytes differ.
        byte[] sameSize = new byte[(int) kept.length()];
        Files.write(kept.toPath(), sameSize);
        File stale = new File(packs, "old/stale.bin");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[] {1, 2, 3});

        JSObject second = fetchAssets();
        // The map is unchanged, since name, uri and size are all the same.
        assertEquals(first.toString(), second.toString());
        assertArrayEquals(sameSize, Files.readAllBytes(kept.toPath()));
        assertTrue(new File(packs, "img/tiles.txt").exists());
        assertFalse(stale.exists());
    }

    @Test
    public void copyThatFailsRejectsTheCall() {
        // A folder where level2.txt should be written makes its copy fail.
        new File(packs, "level2.txt").mkdirs();
        assertNull(fetchAssets());
        assertEquals("Could not sync assets", rejected);
    }
}
