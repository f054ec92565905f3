/*
 * Static fields shared by the screens. loadVideo writes the default sizes in display orientation
 * and resets the output size to them, setOutputResolution rewrites the output size, and
 * startTranscode reads it.
 */
package cn.mediaio.gif.activity;

/**
 * App-wide values: the ad config that ScreenSplash fetches, and the video's and the GIF's sizes.
 */
public class MediaIO {
    public static String adFlag = "0";
    public static String adMiSplash = "0";
    public static String adSplash = "0";
    public static String adType = "0";
    public static String adReward = "0";
    public static String adZyInsert = "0";
    public static int adSpace = 60;
    public static int outputWidth;
    public static int outputHeight;
    public static int defaultWidth;
    public static int defaultHeight;
}
