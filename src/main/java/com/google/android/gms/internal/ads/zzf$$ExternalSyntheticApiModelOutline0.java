/*
 * Most of these static methods call one platform constructor with new and return the fresh object,
 * giving callers builders for audio tracks and media metrics events. Two methods have empty
 * bodies. The class holds no state, so calls need no order.
 */
package com.google.android.gms.internal.ads;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

// Outlined constructors for platform media APIs that need a newer API level.
public final class zzf$$ExternalSyntheticApiModelOutline0 {
    /**
     * Has no body, so a call returns at once with no effect.
     */
    public static void m_7() {
    }

    public static void m$1() {
    }

    public static AudioTrack.Builder m() {
        return new AudioTrack.Builder();
    }

    public static NetworkEvent.Builder m_3() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackErrorEvent.Builder m_4() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackMetrics.Builder m_5() {
        return new PlaybackMetrics.Builder();
    }

    public static PlaybackStateEvent.Builder m_6() {
        return new PlaybackStateEvent.Builder();
    }

    /**
     * The track type goes unchanged to the TrackChangeEvent.Builder constructor.
     */
    public static TrackChangeEvent.Builder m(int trackType) {
        return new TrackChangeEvent.Builder(trackType);
    }

    /**
     * Both counts go in the same order to the Pattern constructor: encrypted blocks first, then
     * skipped blocks.
     */
    public static MediaCodec.CryptoInfo.Pattern m(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }
}
