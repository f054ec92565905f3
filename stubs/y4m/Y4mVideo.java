// Stand-in for the phone's video decoding: reads a raw YUV4MPEG2 (.y4m) file, a header line
// ("YUV4MPEG2 W.. H.. F num:den ...") then "FRAME" lines each followed by one I420 picture.
package y4m;

import android.graphics.Bitmap;

import cn.mediaio.gif.transcode.YuvUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Y4mVideo {
    public final byte[] data;
    public int width;
    public int height;
    public int rateNum = 25;
    public int rateDen = 1;
    public final List<Integer> frameOffsets = new ArrayList<>();

    public Y4mVideo(byte[] data) throws IOException {
        this.data = data;
        int pos = lineEnd(0);
        String[] header = new String(data, 0, pos, StandardCharsets.US_ASCII).split(" ");
        if (!header[0].equals("YUV4MPEG2")) {
            throw new IOException("not a YUV4MPEG2 file");
        }
        for (String field : header) {
            if (field.startsWith("W")) {
                this.width = Integer.parseInt(field.substring(1));
            } else if (field.startsWith("H")) {
                this.height = Integer.parseInt(field.substring(1));
            } else if (field.startsWith("F")) {
                String[] rate = field.substring(1).split(":");
                this.rateNum = Integer.parseInt(rate[0]);
                this.rateDen = Integer.parseInt(rate[1]);
            }
        }
        pos++;
        while (pos < data.length) {
            // Any parameters after FRAME on its line are skipped unread, because the picture is
            // taken to start just past the newline.
            int frame = lineEnd(pos) + 1;
            if (frame + frameSize() > data.length) {
                break;
            }
            this.frameOffsets.add(frame);
            pos = frame + frameSize();
        }
    }

    public static Y4mVideo read(String path) throws IOException {
        return new Y4mVideo(Files.readAllBytes(Paths.get(path)));
    }

    private int lineEnd(int pos) {
        while (pos < this.data.length && this.data[pos] != '\n') {
            pos++;
        }
        return pos;
    }

    public int frameSize() {
        // Assumes 4:2:0 sampling (a full luma plane plus two quarter-size chroma planes) and
        // ignores any C colourspace field, which YUV4MPEG2 uses to declare other layouts such as
        // 4:4:4.
        return this.width * this.height * 3 / 2;
    }

    /** The time of frame index, in microseconds; frameTimeUs(frame count) is the duration. */
    public long frameTimeUs(int index) {
        return index * 1000000L * this.rateDen / this.rateNum;
    }

    /** The frame shown at timeUs. */
    public int frameAt(long timeUs) {
        return (int) Math.min(this.frameOffsets.size() - 1, timeUs * this.rateNum / (1000000L * this.rateDen));
    }

    public ByteBuffer frame(int index) {
        return ByteBuffer.wrap(this.data, this.frameOffsets.get(index), frameSize()).slice();
    }

    public Bitmap bitmap(int index) {
        int size = this.width * this.height;
        ByteBuffer frame = frame(index);
        byte[] rgba = new byte[size * 4];
        YuvUtils.yuvI420ToABGRWithScale(rgba, frame, this.width, frame.slice(size, size / 4), this.width / 2, frame.slice(size * 5 / 4, size / 4), this.width / 2, this.width, this.height, 1, 0);
        int[] colors = new int[size];
        for (int i = 0; i < size; i++) {
            colors[i] = 0xFF000000 | (rgba[i * 4] & 0xFF) << 16 | (rgba[i * 4 + 1] & 0xFF) << 8 | (rgba[i * 4 + 2] & 0xFF);
        }
        return Bitmap.createBitmap(colors, this.width, this.height, Bitmap.Config.ARGB_8888);
    }
}
