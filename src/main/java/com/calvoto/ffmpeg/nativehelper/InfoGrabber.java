/*
 * Turns a media file into a MediaInfo by probing it through FfmpegManager and wrapping the result.
 * from returns null for a missing file, a missing app context, any exception, and a result with
 * neither stream. MediaInfo parses the probe's text fields again on each getter call.
 */
package com.calvoto.ffmpeg.nativehelper;

import android.content.Context;
import android.text.TextUtils;

import com.calvoto.bestmp3audioeditor.MyApp;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media2.MediaProbe;

import private_.FfmpegManager;

/**
 * Reads a media file's duration and stream details by running the app's FFmpeg binary on it
 * (FfmpegManager.probeFile parses FFmpeg's "-i" output).
 */
public class InfoGrabber {

    /**
     * Only static use; no instances.
     */
    private InfoGrabber() {
    }

    /**
     * Returns null when the file is missing, FFmpeg cannot be run, or no audio or video stream is
     * found in it.
     */
    public static MediaInfo from(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // Checked for null before use, since probeFile takes it.
        Context context = MyApp.getContext();
        if (context == null) {
            return null;
        }
        try {
            MediaInfo info = new MediaInfo(FfmpegManager.probeFile(context, file));
            if (!info.hasAudioStream() && !info.hasVideoStream()) {
                return null;
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The values FFmpeg printed for one file. Absent values read as 0 or null.
     */
    public static class MediaInfo {
        private final MediaProbe probe;

        MediaInfo(MediaProbe probe) {
            this.probe = probe;
        }

        /**
         * In seconds.
         */
        public double getDuration() {
            // Example: 2500 ms gives 2.5; zero or a negative value gives 0.
            return probe.durationMillis > 0 ? probe.durationMillis / 1000d : 0;
        }

        public boolean hasAudioStream() {
            return !isAbsent(probe.codec);
        }

        public boolean hasVideoStream() {
            return !isAbsent(probe.videoCodec);
        }

        public String getAudioCodecName() {
            return isAbsent(probe.codec) ? null : probe.codec;
        }

        public String getVideoCodecName() {
            return isAbsent(probe.videoCodec) ? null : probe.videoCodec;
        }

        /**
         * In kb/s.
         */
        public double getAudioBitrate() {
            return number(probe.bitrate, 1);
        }

        /**
         * In kb/s.
         */
        public double getVideoBitrate() {
            return number(probe.videoBitrate, 1);
        }

        public int getAudioSampleRate() {
            // Example: "44100 hz" gives 44100; the double is truncated to int.
            return (int) number(probe.sampleRate, 1);
        }

        /**
         * FFmpeg's layout name as read by FfmpegManager: "stereo" gives 2, any other layout 1.
         */
        public int getAudioChannels() {
            if (!hasAudioStream()) return 0;
            return "stereo".equals(probe.channels) ? 2 : 1;
        }

        public int getVideoWidth() {
            // Width is the first number and height the second: "320x240" gives 320 and 240.
            return (int) number(probe.videoDimensions, 1);
        }

        public int getVideoHeight() {
            return (int) number(probe.videoDimensions, 2);
        }

        public double getVideoFrameRate() {
            // Decimals are kept: "29.97 fps" gives 29.97.
            return number(probe.frameRate, 1);
        }

        /**
         * The "rotate" value FFmpeg printed, e.g. "-90", or null.
         */
        public String getVideoRotation() {
            return probe.rotation;
        }

        private static boolean isAbsent(String value) {
            // Both empty text and the literal word null count as absent.
            return TextUtils.isEmpty(value) || "null".equals(value);
        }

        /**
         * The n-th number in a value such as "44100 hz", "128 kb/s" or "320x240"; 0 when absent.
         */
        private static double number(String value, int n) {
            if (isAbsent(value)) return 0;
            // Matches runs of digits with an optional decimal part; a minus sign is never part of
            // a match.
            Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(value);
            // Counts matches until the n-th. Example: "320x240" with n 2 skips 320 and returns
            // 240. Text with fewer than n numbers falls through to 0.
            for (int i = 0; m.find(); ) {
                if (++i == n) {
                    return Double.parseDouble(m.group());
                }
            }
            return 0;
        }
    }
}
