// Stand-in for the phone's MediaExtractor (a Robolectric shadow): one "video/raw" track of a .y4m
// file, one whole I420 frame a sample, each frame a sync frame.
package y4m;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;

@Implements(MediaExtractor.class)
public class Y4mMediaExtractor {
    private Y4mVideo video;
    private int index;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        this.video = Y4mVideo.read(path);
        Y4mMediaCodec.addDecoder(this.video.frameSize());
    }

    @Implementation
    protected int getTrackCount() {
        return 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int track) {
        MediaFormat format = MediaFormat.createVideoFormat("video/raw", this.video.width, this.video.height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, this.video.rateNum / this.video.rateDen);
        format.setLong(MediaFormat.KEY_DURATION, this.video.frameTimeUs(this.video.frameOffsets.size()));
        return format;
    }

    /**
     * Ignores the track index, whereas the real MediaExtractor limits reads and advance to the
     * selected tracks.
     */
    @Implementation
    protected void selectTrack(int track) {
    }

    /** Goes to the frame at or before timeUs. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // mode is ignored, whereas the real MediaExtractor can also seek to the next or the
        // closest sync sample.
        this.index = this.video.frameAt(timeUs);
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (this.index >= this.video.frameOffsets.size()) {
            return -1;
        }
        buffer.put(offset, this.video.data, this.video.frameOffsets.get(this.index), this.video.frameSize());
        return this.video.frameSize();
    }

    @Implementation
    protected long getSampleTime() {
        return this.index < this.video.frameOffsets.size() ? this.video.frameTimeUs(this.index) : -1;
    }

    @Implementation
    protected boolean advance() {
        return ++this.index < this.video.frameOffsets.size();
    }

    @Implementation
    protected void release() {
    }
}
