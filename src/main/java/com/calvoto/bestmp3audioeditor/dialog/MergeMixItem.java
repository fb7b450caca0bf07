/*
 * Holds the settings of one input as plain mutable state: the path and full duration are fixed
 * when the item is built, while the used range, speed and volume change are set later and read
 * back by whoever builds the join or mix.
 */
package com.calvoto.bestmp3audioeditor.dialog;

/**
 * One file of a join or mix: its path, the used range in milliseconds, the speed in percent
 * (50 to 200) and the volume change in dB (-20 to +20).
 */
public class MergeMixItem {

    private final String filePath;
    private final long duration;
    private long startTime;
    private long endTime;
    private int speed = 100;
    private int amplify = 0;

    /**
     * A new item spans the whole file, from 0 to the duration, at speed 100 and with no volume
     * change.
     */
    public MergeMixItem(String filePath, long duration) {
        this.filePath = filePath;
        this.duration = duration;
        this.startTime = 0;
        this.endTime = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Both ends are stored as given; nothing here compares them with each other or with the
     * duration.
     */
    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getAmplify() {
        return amplify;
    }

    public void setAmplify(int amplify) {
        this.amplify = amplify;
    }
}
