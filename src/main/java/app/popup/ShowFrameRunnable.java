package app.popup;

import android.graphics.Bitmap;
import android.view.View;

import cn.mediaio.gif.activity.GifActivity;

public class ShowFrameRunnable implements Runnable {

    public final GifActivity activity;
    public final Bitmap bitmap;

    public ShowFrameRunnable(GifActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    /**
     * Touches views, so it must run on the UI thread. If the player is playing, it pauses it
     * before showing the frame.
     */
    public void run() {
        if ((this.activity.videoPlayer != null) && (this.activity.videoPlayer.isPlaying())) {
            this.activity.videoPlayer.setPlaying(false);
        }
        // The layout is changed only when it is not already hidden.
        if (this.activity.videoLayout.getVisibility() != View.INVISIBLE) {
            this.activity.videoLayout.setVisibility(View.INVISIBLE);
        }
        if (this.activity.previewImage != null) {
            this.activity.previewImage.setImageBitmap(this.bitmap);
        }
    }
}
