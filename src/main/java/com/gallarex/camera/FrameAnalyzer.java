/*
 * Converts an NV21 camera frame to RGB inside a centred window and averages its red channel. Mean
 * green, mean blue and a count of dark pixels are left in static fields. averageRed must run
 * first, because the other results are only set by the pass it triggers. The fields are static, so
 * every caller sees the values from the latest frame.
 */
package com.gallarex.camera;

import android.graphics.Color;

public abstract class FrameAnalyzer {
    public static int darkCount;
    static float greenSum, blueSum, meanGreen, meanBlue;

    public static float averageRed(byte[] data, int width, int height, int size) {
        if(data == null) {
            return 0f;
        }

        // size must be nonzero, else ArithmeticException. Example: 640x480 with size 4 gives
        // 19200, matching the 160x120 window.
        int n = width * height / (size * size);
        float sum = sumRedChannel(data, width, height, size);

        meanGreen = greenSum / n;
        meanBlue = blueSum / n;

        return sum / n;
    }

    private static int sumRedChannel(byte[] data, int width, int height, int size) {
        int i, x, y, uPos, redSum = 0;
        int r,g,b, y1192, u, v;
        int startWidth, endWidth, startHeight, endHeight;

        if(data == null) {
            return 0;
        }

        // The window is the centre 1/size of each dimension: height 480 with size 4 gives rows 180
        // to 299.
        startHeight = height / 2 - height / (2 * size);
        endHeight = height / 2 + height / (2 * size);
        startWidth = width / 2 - width / (2 * size);
        endWidth = width / 2 + width / (2 * size);
        greenSum = 0.0f;
        blueSum = 0.0f;
        darkCount = 0;

        i = 0; // start of Y
        for (y = 0; y < height; y++) {
            // interleaved chroma row shared by two luma rows
            uPos = width * height + (y >> 1) * width;
            v = 0;
            u = 0;
            for (x = 0; x < width; x++) {
                int y1 = (data[i] & 0xFF) - 16;
                if (y1 < 0) {
                    y1 = 0;
                }
                if ((x & 1) == 0) {
                    // NV21 stores V before U in each pair, with one pair per two pixels.
                    v = (data[uPos] & 0xFF) - 128;
                    u = (data[uPos + 1] & 0xFF) - 128;
                    uPos += 2;
                }

                if ((y >= startHeight) && (y < endHeight) && (x >= startWidth) && (x < endWidth)) {
                    // The fixed-point coefficients are scaled by 1024, so results are clamped to
                    // 18 bits (262143) and the top 8 bits of each channel are kept.
                    y1192 = 1192 * y1;
                    r = (y1192 + 1634 * v);
                    g = (y1192 - 833 * v - 400 * u);
                    b = (y1192 + 2066 * u);
                    if (r < 0) {
                        r = 0;
                    } else if (r > 262143) {
                        r = 262143;
                    }

                    if (g < 0) {
                        g = 0;
                    } else if (g > 262143) {
                        g = 262143;
                    }
                    if (b < 0) {
                        b = 0;
                    } else if (b > 262143) {
                        b = 262143;
                    }

                    // NV21->RGB converted result(32 bit). constuct color value, AARRGGBB
                    int pixel = (0xff << 24) | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                    r = (pixel >> 16) & 0xff;
                    redSum += r;
                    greenSum += Color.green(pixel);
                    blueSum += Color.blue(pixel);

                    // if is dark
                    if(r < 150) ++darkCount;
                }
                i++;
            }
        }

        return redSum;
    }

}
