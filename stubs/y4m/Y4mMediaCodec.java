// Stand-in for the phone's video decoder (a Robolectric shadow): Robolectric's MediaCodec passes
// the extractor's I420 frames through, and getOutputImage gives each as a YUV_420_888 Image.
package y4m;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

@Implements(MediaCodec.class)
public class Y4mMediaCodec extends ShadowMediaCodec {

    /** A "video/raw" decoder whose buffers hold one frame of frameSize bytes. */
    public static void addDecoder(int frameSize) {
        addDecoder("video/raw", new CodecConfig(frameSize, frameSize, new CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // I420
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            }
        }));
    }

    @Implementation
    protected Image getOutputImage(int index) {
        ByteBuffer[] buffers = ReflectionHelpers.getField(this, "outputBuffers");
        ByteBuffer frame = buffers[index].duplicate();
        MediaFormat format = getOutputFormat();
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        int size = width * height;
        Image.Plane[] planes = {plane(frame.slice(0, size), width), plane(frame.slice(size, size / 4), width / 2), plane(frame.slice(size * 5 / 4, size / 4), width / 2)};
        return new Image() {
            public int getFormat() {
                return 35;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            // Always 0 here, whereas a real Image gives the frame's timestamp in nanoseconds.
            public long getTimestamp() {
                return 0;
            }

            public int getTransform() {
                return 0;
            }

            public int getScalingMode() {
                return 0;
            }

            public Image.Plane[] getPlanes() {
                return planes;
            }

            // Does nothing here, whereas the real Image.close frees the image, after which its
            // planes may not be used.
            public void close() {
            }
        };
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride) {
        return new Image.Plane() {
            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                return 1;
            }

            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }
}
