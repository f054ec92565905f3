/*
 * All three public methods call convert and differ only in how they locate the chroma samples.
 * Separate U and V planes step one byte per sample, while an interleaved plane steps two, with the
 * offset choosing U or V. convert walks the output grid, samples the source at every scale-th row
 * and column, and writes each pixel to the slot that the rotation maps it to.
 */
package cn.mediaio.gif.transcode;

import java.nio.ByteBuffer;

/**
 * Converts BT.601 video-range YUV 4:2:0 pictures to 4 bytes a pixel in R, G, B, A order (the byte
 * order of an ARGB_8888 bitmap), taking every scale-th pixel and turning the picture clockwise by
 * the rotation.
 */
public class YuvUtils {

    public static void yuvI420ToABGRWithScale(byte[] dst, ByteBuffer y, int yStride, ByteBuffer u, int uStride, ByteBuffer v, int vStride, int width, int height, int scale, int rotation) {
        convert(dst, y, yStride, u, uStride, 0, v, vStride, 0, 1, width, height, scale, rotation);
    }

    /** One interleaved plane, U first. */
    public static void yuvNV12ToABGRWithScale(byte[] dst, ByteBuffer y, int yStride, ByteBuffer uv, int uvStride, int width, int height, int scale, int rotation) {
        convert(dst, y, yStride, uv, uvStride, 0, uv, uvStride, 1, 2, width, height, scale, rotation);
    }

    /** One interleaved plane, V first. */
    public static void yuvNV21ToABGRWithScale(byte[] dst, ByteBuffer y, int yStride, ByteBuffer vu, int vuStride, int width, int height, int scale, int rotation) {
        convert(dst, y, yStride, vu, vuStride, 1, vu, vuStride, 0, 2, width, height, scale, rotation);
    }

    private static void convert(byte[] dst, ByteBuffer y, int yStride, ByteBuffer u, int uStride, int uOffset, ByteBuffer v, int vStride, int vOffset, int chromaStep, int width, int height, int scale, int rotation) {
        // Integer division drops any remainder, so 1918x1080 at scale 2 gives 959x540. dst must
        // hold outWidth*outHeight*4 bytes.
        int outWidth = width / scale;
        int outHeight = height / scale;
        for (int row = 0; row < outHeight; row++) {
            int srcY = row * scale;
            for (int col = 0; col < outWidth; col++) {
                int srcX = col * scale;
                // Absolute gets leave the buffers' positions untouched. In 4:2:0, one U and V pair
                // serves each 2x2 block of luma, hence the halved coordinates.
                int c = (y.get(srcY * yStride + srcX) & 0xFF) - 16;
                int d = (u.get(srcY / 2 * uStride + srcX / 2 * chromaStep + uOffset) & 0xFF) - 128;
                int e = (v.get(srcY / 2 * vStride + srcX / 2 * chromaStep + vOffset) & 0xFF) - 128;
                int index;
                // At 90 and 270 the output is outHeight wide. With a 4x3 output, source row 0 col
                // 0 lands at index 2, the top-right of a 3-wide picture. Any rotation other than
                // 90, 180 or 270 is treated as 0.
                if (rotation == 90) {
                    index = col * outHeight + (outHeight - 1 - row);
                } else if (rotation == 180) {
                    index = (outHeight - 1 - row) * outWidth + (outWidth - 1 - col);
                } else if (rotation == 270) {
                    index = (outWidth - 1 - col) * outHeight + row;
                } else {
                    index = row * outWidth + col;
                }
                index *= 4;
                // Integer BT.601 with 8 fractional bits. Y 235 with U and V at 128 gives c 219,
                // and (298*219+128)>>8 = 255 in every channel, which is white; Y 16 gives 0, which
                // is black.
                dst[index] = clamp((298 * c + 409 * e + 128) >> 8);
                dst[index + 1] = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                dst[index + 2] = clamp((298 * c + 516 * d + 128) >> 8);
                dst[index + 3] = (byte) 255;
            }
        }
    }

    /**
     * The sums overshoot for out-of-range samples, so they are clipped to 0-255 before the byte
     * cast.
     */
    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }
}
