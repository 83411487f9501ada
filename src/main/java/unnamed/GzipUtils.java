/*
 * Converts whole byte arrays to and from the gzip format entirely in memory. decompress streams
 * the input through a GZIPInputStream, and compress streams it through a GZIPOutputStream. Both
 * copy in 4096-byte chunks into a ByteArrayOutputStream whose contents become the result. The two
 * methods share no state, so output from compress can be passed straight back to decompress.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {
    public static byte[] decompress(byte[] bytes) throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            // The GZIPInputStream constructor reads the gzip header at once, so empty or non-gzip
            // input fails here with an IOException before any copying starts.
            gzipInputStream = new GZIPInputStream(byteArrayInputStream);
            byte[] buffer = new byte[4096];
            byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                // Each read gives up to 4096 decompressed bytes, and -1 at the end of data. For
                // example, 10000 bytes might arrive as 4096, 4096 and 1808.
                int read = gzipInputStream.read(buffer, 0, 4096);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } finally {
            // If a constructor above threw, the later streams are still null. Calling close on
            // them throws a NullPointerException, which each catch swallows, so the original
            // exception reaches the caller.
            try {
                byteArrayOutputStream.close();
            } catch (Exception ignored) {
            }
            try {
                gzipInputStream.close();
            } catch (Exception ignored) {
            }
            try {
                byteArrayInputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static byte[] compress(byte[] bytes) throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            byte[] buffer = new byte[4096];
            // An empty input gets -1 on the first read, so the result holds only a gzip header and
            // trailer.
            while (true) {
                int read = byteArrayInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                gzipOutputStream.write(buffer, 0, read);
            }
            gzipOutputStream.flush();
            // finish writes the remaining deflated data and the gzip trailer into the byte buffer.
            // It must run before toByteArray, or the returned stream would be incomplete.
            gzipOutputStream.finish();
            return byteArrayOutputStream.toByteArray();
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception ignored) {
                }
            }
            // Closing a ByteArrayOutputStream has no effect, so closing it before the gzip stream
            // is harmless, and the gzip close finds its stream already finished.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (gzipOutputStream != null) {
                try {
                    gzipOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
