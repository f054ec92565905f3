/*
 * Reads the whole file and walks its block structure once, in the constructor, filling the fields
 * that the getters return. After the signature, the 13-byte header and any global colour table,
 * each block is told apart by its introducer byte. Extensions are searched for delays and the loop
 * count, image descriptors are skipped along with their colour table and data, and any other byte,
 * the trailer included, ends the walk. Running past the end of the data becomes an IOException.
 */
package gif;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads a GIF's logical screen size, the sum of its frame delays and its NETSCAPE2.0 loop count.
 * No picture is decoded.
 */
public class GifDecoder {
    public int width;
    public int height;
    public int duration = 0;
    // 1 when the file has no loop block; 0 loops forever.
    public int loopCount = 1;

    public GifDecoder(String path) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        // A file shorter than 6 bytes gives a short string that fails the check.
        String signature = new String(data, 0, Math.min(6, data.length), StandardCharsets.ISO_8859_1);
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            throw new IOException("Not a GIF: " + path);
        }
        try {
            // Little-endian, so the bytes 0x40 0x01 give 320.
            this.width = readShort(data, 6);
            this.height = readShort(data, 8);
            int pos = 13 + colorTableSize(data[10]);
            while (pos < data.length) {
                int block = data[pos++] & 0xFF;
                if (block == 0x21) {
                    int label = data[pos++] & 0xFF;
                    if (label == 0xF9) {
                        // Block size, packed fields, then the delay in hundredths of a second
                        this.duration += readShort(data, pos + 2) * 10;
                    } else if (label == 0xFF && new String(data, pos + 1, 11, StandardCharsets.ISO_8859_1).equals("NETSCAPE2.0")) {
                        // Offset 14 skips the block's size byte and 11-byte name, then the
                        // sub-block's size byte and id byte.
                        this.loopCount = readShort(data, pos + 14);
                    }
                    // pos is at the block's size byte, so the extension's fixed part is skipped
                    // like any other sub-block.
                    pos = skipSubBlocks(data, pos);
                } else if (block == 0x2C) {
                    // Position and size take 8 bytes, then the packed fields and the LZW code size
                    pos += 9 + colorTableSize(data[pos + 8]);
                    pos = skipSubBlocks(data, pos + 1);
                } else {
                    break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Truncated GIF: " + path, e);
        }
    }

    public int getDuration() {
        return this.duration;
    }

    public int getLoopCount() {
        return this.loopCount;
    }

    private static int colorTableSize(byte packed) {
        // Three bytes per entry and 2^(n+1) entries; packed 0xF7 sets the flag with n = 7, giving
        // 768 bytes.
        return (packed & 0x80) == 0 ? 0 : 3 << ((packed & 7) + 1);
    }

    private static int readShort(byte[] data, int pos) {
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
    }

    private static int skipSubBlocks(byte[] data, int pos) {
        while (pos < data.length && data[pos] != 0) {
            pos += (data[pos] & 0xFF) + 1;
        }
        // Returns the index after the zero terminator. If the data ends first, the result lies
        // past the end, which stops the walk.
        return pos + 1;
    }
}
