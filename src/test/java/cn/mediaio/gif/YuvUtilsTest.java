/*
 * Checks YuvUtils' conversion of a 4x2 picture, red on the left and blue on the right, from I420,
 * NV12 and NV21 into 4 bytes a pixel. It also checks the last two arguments: a step of 2 keeps
 * every second pixel, and 90 turns the picture a quarter. The destination array must hold width ×
 * height × 4 bytes of the output, 32 for the full picture.
 */
package cn.mediaio.gif;

import static org.junit.Assert.assertArrayEquals;

import cn.mediaio.gif.transcode.YuvUtils;

import java.nio.ByteBuffer;

import org.junit.Test;

public class YuvUtilsTest {
    // A 4x2 picture: its left half red, its right half blue (BT.601 video range)
    private static final ByteBuffer Y = ByteBuffer.wrap(new byte[]{81, 81, 41, 41, 81, 81, 41, 41});
    /**
     * Pixels come out as R, G, B, A in memory order, so red is 255, 0, 0, 255.
     */
    private static final byte[] RED = {(byte) 255, 0, 0, (byte) 255};
    private static final byte[] BLUE = {0, 0, (byte) 255, (byte) 255};

    private static ByteBuffer bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return ByteBuffer.wrap(data);
    }

    private static byte[] pixels(byte[]... colors) {
        ByteBuffer out = ByteBuffer.allocate(colors.length * 4);
        for (byte[] color : colors) {
            out.put(color);
        }
        return out.array();
    }

    @Test
    public void planarAndBothInterleavedLayoutsGiveTheSameRgba() {
        byte[] expected = pixels(RED, RED, BLUE, BLUE, RED, RED, BLUE, BLUE);
        byte[] dst = new byte[32];
        // One chroma sample covers a 2x2 block, so the 4x2 picture has 2x1 chroma: U 90 and V 240
        // on the left, U 240 and V 110 on the right. NV12 interleaves them as U,V pairs and NV21
        // as V,U pairs, each with a row stride of 4.
        YuvUtils.yuvI420ToABGRWithScale(dst, Y, 4, bytes(90, 240), 2, bytes(240, 110), 2, 4, 2, 1, 0);
        assertArrayEquals(expected, dst);
        YuvUtils.yuvNV12ToABGRWithScale(dst = new byte[32], Y, 4, bytes(90, 240, 240, 110), 4, 4, 2, 1, 0);
        assertArrayEquals(expected, dst);
        YuvUtils.yuvNV21ToABGRWithScale(dst = new byte[32], Y, 4, bytes(240, 90, 110, 240), 4, 4, 2, 1, 0);
        assertArrayEquals(expected, dst);
    }

    @Test
    public void scaleTakesEveryNthPixelAndAQuarterTurnPutsTheLeftOnTop() {
        byte[] dst = new byte[8];
        // A step of 2 keeps columns 0 and 2 of row 0, giving one red and one blue pixel in 8
        // bytes.
        YuvUtils.yuvI420ToABGRWithScale(dst, Y, 4, bytes(90, 240), 2, bytes(240, 110), 2, 4, 2, 2, 0);
        assertArrayEquals(pixels(RED, BLUE), dst);
        YuvUtils.yuvI420ToABGRWithScale(dst = new byte[32], Y, 4, bytes(90, 240), 2, bytes(240, 110), 2, 4, 2, 1, 90);
        // Turned 90 degrees the output is 2 wide and 4 tall, and its rows come from the source
        // columns. The two red columns fill the top two rows.
        assertArrayEquals(pixels(RED, RED, RED, RED, BLUE, BLUE, BLUE, BLUE), dst);
    }
}
