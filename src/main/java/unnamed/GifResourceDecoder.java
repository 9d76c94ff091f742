/*
 * Decodes a GIF from an InputStream by reading the whole stream into a byte array, then borrowing
 * a header parser and a frame decoder from process-wide pools. The header is parsed, the first
 * frame is decoded, and both are wrapped with the bytes into a GifDrawable. The parser and decoder
 * go back to their pools in a finally block, even when decoding yields null or throws. A null
 * result means no frames, a non-zero header status, or no first frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * Decodes GIF data read from a stream into {@link GifDrawableResource} objects.
 */
public class GifResourceDecoder implements ResourceDecoder {
    private static final String TAG = "GifResourceDecoder";
    /**
     * 16 KiB, used both as the read chunk and as the initial capacity of the output buffer.
     */
    private static final int BUFFER_SIZE = 16384;
    /**
     * Static, so every decoder instance borrows from the same pools; their methods are
     * synchronized so concurrent decodes can share them.
     */
    private static final HeaderParserPool sharedParserPool = new HeaderParserPool();
    private static final DecoderPool sharedDecoderPool = new DecoderPool();

    private final Context context;
    private final BitmapPool bitmapPool;
    private final HeaderParserPool parserPool;
    private final DecoderPool decoderPool;
    private final GifBitmapProvider frameLoader;

    public GifResourceDecoder(Context context, BitmapPool bitmapPool) {
        this.context = context;
        this.bitmapPool = bitmapPool;
        this.decoderPool = sharedDecoderPool;
        this.frameLoader = new GifBitmapProvider(bitmapPool);
        this.parserPool = sharedParserPool;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public DecodedResource decode(Object source, int width, int height) {
        // The source must be an InputStream; anything else throws ClassCastException.
        InputStream is = (InputStream) source;
        byte[] data = getBytes(is);
        GifHeaderParser parser = parserPool.obtain(data);
        GifDecoder decoder = decoderPool.obtain(frameLoader);
        try {
            return decodeBitmap(data, width, height, parser, decoder);
        } finally {
            parserPool.release(parser);
            decoderPool.release(decoder);
        }
    }

    private byte[] getBytes(InputStream inputStream) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
        int nRead;
        byte[] data = new byte[BUFFER_SIZE];
        try {
            // Reads until read returns -1; an IOException is only logged, so the bytes read before
            // it are still returned and parsed.
            while ((nRead = inputStream.read(data)) != -1) {
                baos.write(data, 0, nRead);
            }
            baos.flush();
        } catch (IOException e) {
            Log.w(TAG, "Error reading data from stream", e);
        }
        return baos.toByteArray();
    }

    private GifDrawableResource decodeBitmap(byte[] data, int width, int height, GifHeaderParser parser,
                                  GifDecoder decoder) {
        final GifHeader header = parser.parseHeader();
        if (header.getNumFrames() <= 0 || header.getStatus() != 0) {
            return null;
        }

        decoder.setData(header, data);
        // advance moves the decoder onto the first frame before getNextFrame renders it.
        decoder.advance();
        Bitmap firstFrame = decoder.getNextFrame();
        if (firstFrame == null) {
            return null;
        }

        UnitTransformation<Bitmap> firstFrameTransformation = UnitTransformation.get();

        // The state keeps the full byte array, frameLoader and bitmapPool so later frames are
        // decoded from the same data into pooled bitmaps.
        GifDrawable gifDrawable =
                new GifDrawable(
                        new GifDrawable.GifState(header, data, context, firstFrameTransformation, width, height, frameLoader, bitmapPool,
                                firstFrame));
        return new GifDrawableResource(gifDrawable);
    }

    static class HeaderParserPool {
        private final Queue<GifHeaderParser> pool = Util.createQueue(0);

        public synchronized GifHeaderParser obtain(byte[] data) {
            GifHeaderParser parser = pool.poll();
            if (parser == null) {
                parser = new GifHeaderParser();
            }
            // Each borrowed parser is rebound to the new data; release clears it before queueing
            // it again.
            parser.setData(data);
            return parser;
        }

        public synchronized void release(GifHeaderParser parser) {
            parser.clear();
            pool.offer(parser);
        }
    }

    static class DecoderPool {
        private final Queue<GifDecoder> pool = Util.createQueue(0);

        /**
         * The provider is used only when a new decoder is built; a pooled decoder keeps the
         * provider it was created with, which may belong to another instance.
         */
        public synchronized GifDecoder obtain(GifDecoder.BitmapProvider bitmapProvider) {
            GifDecoder decoder = pool.poll();
            if (decoder == null) {
                decoder = new GifDecoder(bitmapProvider);
            }

            return decoder;
        }

        public synchronized void release(GifDecoder decoder) {
            decoder.clear();
            pool.offer(decoder);
        }
    }
}
