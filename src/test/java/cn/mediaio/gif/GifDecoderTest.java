/*
 * Builds minimal GIF files byte by byte and checks what GifDecoder reads from them: the screen
 * size, the sum of the frame delays and the loop count. gif() writes the signature, a 2x1 screen,
 * an optional NETSCAPE2.0 loop block and two frames, each after a graphic control block with its
 * delay. It saves the result in a temporary file, so each test controls which blocks are present.
 */
package cn.mediaio.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import gif.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GifDecoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An image descriptor for a 2x1 image at 0,0 with no local table. Then come the LZW minimum
     * code size 2, one data sub-block of 2 bytes and the 0 terminator.
     */
    private static final int[] FRAME = {0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0};

    private String gif(String signature, boolean loopBlock) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(signature.getBytes(StandardCharsets.US_ASCII));
        // 2x1 screen with a two-colour global table
        write(out, 2, 0, 1, 0, 0x80, 0, 0, 0, 0, 0, 255, 255, 255);
        if (loopBlock) {
            write(out, 0x21, 0xFF, 11);
            out.write("NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
            // A sub-block of 3 bytes holds id 1 and the loop count 3 as little-endian (3, 0),
            // followed by the block terminator.
            write(out, 3, 1, 3, 0, 0);
        }
        // Delays of 10 and 25 hundredths
        write(out, 0x21, 0xF9, 4, 0, 10, 0, 0, 0);
        write(out, FRAME);
        write(out, 0x21, 0xF9, 4, 0, 25, 0, 0, 0);
        write(out, FRAME);
        write(out, 0x3B);
        File file = folder.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file.getPath();
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    @Test
    public void sumsTheDelaysAndReadsTheLoopCountOrOneWithoutIt() throws IOException {
        GifDecoder decoder = new GifDecoder(gif("GIF89a", true));
        assertEquals(2, decoder.width);
        assertEquals(1, decoder.height);
        // 10 and 25 hundredths give 100 + 250 = 350 ms.
        assertEquals(350, decoder.getDuration());
        assertEquals(3, decoder.getLoopCount());
        // Without the loop block the count is expected to be 1, and the GIF87a signature must be
        // accepted.
        assertEquals(1, new GifDecoder(gif("GIF87a", false)).getLoopCount());
    }

    @Test
    public void refusesWhatIsNotAGif() throws IOException {
        String notGif = gif("PNG89a", true);
        // Only the signature differs from a valid file, so the check must be on it. A path that
        // doesn't exist must also come out as an IOException.
        assertThrows(IOException.class, () -> new GifDecoder(notGif));
        assertThrows(IOException.class, () -> new GifDecoder(notGif + ".missing"));
    }
}
