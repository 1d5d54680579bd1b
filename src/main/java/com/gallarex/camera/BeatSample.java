/*
 * Holds one beat interval in milliseconds; the two min values passed to the constructor are not
 * stored.
 */
package com.gallarex.camera;

/**
 * 一次心跳的间隔(毫秒), 按100毫秒分桶后求平均
 */
class BeatSample {
    final long interval;

    BeatSample(float minValue, long interval, float nextMinValue) {
        this.interval = interval;
    }
}
