package cn.mediaio.gif.activity;

import android.content.Context;
import android.widget.VideoView;

/**
 * The player of GifActivity: c(true) plays, c(false) pauses.
 */
public class VideoPlayer extends VideoView {
    public VideoPlayer(Context context) {
        super(context);
    }

    public void c(boolean play) {
        if (play) {
            start();
        } else {
            pause();
        }
    }
}
