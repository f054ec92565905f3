/*
 * A VideoView that GifActivity builds in code, with play and pause folded into one call that takes
 * a flag.
 */
package cn.mediaio.gif.activity;

import android.content.Context;
import android.widget.VideoView;

/**
 * The player of GifActivity: setPlaying(true) plays, setPlaying(false) pauses.
 */
public class VideoPlayer extends VideoView {
    public VideoPlayer(Context context) {
        super(context);
    }

    public void setPlaying(boolean play) {
        if (play) {
            start();
        } else {
            pause();
        }
    }
}
