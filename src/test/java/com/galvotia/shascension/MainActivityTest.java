/*
 * Checks MainActivity under Robolectric: its three plugins are reachable by name, its window keeps
 * the screen on and draws behind the system bars again after pause and resume, and the system's
 * manager accepts NotificationChannelFactory's channel. It also checks that values set through the
 * media-metrics and crypto-pattern calls of zzf$$ExternalSyntheticApiModelOutline0 are read back
 * unchanged.
 */
package com.galvotia.shascension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.MediaCodec;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.internal.ads.zzf$$ExternalSyntheticApiModelOutline0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersEveryPluginKeepsTheScreenOnAndDrawsBehindTheBars() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The bridge finds plugins by these names, the same ones that web calls and the other
        // tests use.
        for (String name : new String[] {"CapacitorGameConnect", "TnrCommerce", "PackLoader"}) {
            assertNotNull(name, activity.getPlugin(name));
        }
        Window window = activity.getWindow();
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // False means the content is laid out behind the status and navigation bars rather than
        // inset from them.
        assertFalse(window.decorFitsSystemWindows());

        // Each reset to true is undone by the next lifecycle step, showing that pause and resume
        // each apply edge-to-edge again.
        window.setDecorFitsSystemWindows(true);
        controller.pause();
        assertFalse(window.decorFitsSystemWindows());
        window.setDecorFitsSystemWindows(true);
        controller.resume();
        assertFalse(window.decorFitsSystemWindows());
    }

    @Test
    public void notificationChannelIsAcceptedByTheManager() {
        // This is the application's manager, so no activity is built for this test.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Id, name and importance all come back unchanged from the manager, so the factory passes
        // them through.
        manager.createNotificationChannel(NotificationChannelFactory.createNotificationChannel("news", "News", NotificationManager.IMPORTANCE_HIGH));
        NotificationChannel channel = manager.getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void mediaBuildersBuildWhatTheyName() {
        assertNotNull(zzf$$ExternalSyntheticApiModelOutline0.m());
        // The value survives build, so the builder targets the event type whose field the
        // assertion reads.
        assertEquals(NetworkEvent.NETWORK_TYPE_WIFI,
                zzf$$ExternalSyntheticApiModelOutline0.m_3().setNetworkType(NetworkEvent.NETWORK_TYPE_WIFI).build().getNetworkType());
        assertEquals(PlaybackErrorEvent.ERROR_IO_NETWORK_CONNECTION_FAILED, zzf$$ExternalSyntheticApiModelOutline0.m_4()
                .setException(new Exception()).setErrorCode(PlaybackErrorEvent.ERROR_IO_NETWORK_CONNECTION_FAILED).build().getErrorCode());
        assertEquals(1500, zzf$$ExternalSyntheticApiModelOutline0.m_5().setMediaDurationMillis(1500).build().getMediaDurationMillis());
        assertEquals(PlaybackStateEvent.STATE_PLAYING,
                zzf$$ExternalSyntheticApiModelOutline0.m_6().setState(PlaybackStateEvent.STATE_PLAYING).build().getState());
        assertEquals(TrackChangeEvent.TRACK_TYPE_VIDEO,
                zzf$$ExternalSyntheticApiModelOutline0.m(TrackChangeEvent.TRACK_TYPE_VIDEO).build().getTrackType());
        MediaCodec.CryptoInfo.Pattern pattern = zzf$$ExternalSyntheticApiModelOutline0.m(1, 9);
        assertEquals(1, pattern.getEncryptBlocks());
        assertEquals(9, pattern.getSkipBlocks());
    }
}
