// Stand-in for the phone's MediaMetadataRetriever (a Robolectric shadow): answers for a .y4m file.
package y4m;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class Y4mMetadataRetriever {
    private Y4mVideo video;

    @Implementation
    protected void setDataSource(String path) {
        try {
            this.video = Y4mVideo.read(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd) {
        try {
            this.video = new Y4mVideo(new FileInputStream(fd).readAllBytes());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Duration in ms, width, height and bits a second; null for the rest. */
    @Implementation
    protected String extractMetadata(int key) {
        long durationUs = this.video.frameTimeUs(this.video.frameOffsets.size());
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(durationUs / 1000);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(this.video.width);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(this.video.height);
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                return String.valueOf(this.video.data.length * 8000000L / durationUs);
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // The option argument is ignored and the frame at or before timeUs is returned, whereas
        // Android uses option to pick a sync or closest frame.
        return this.video.bitmap(this.video.frameAt(timeUs));
    }

    @Implementation
    protected void release() {
    }
}
