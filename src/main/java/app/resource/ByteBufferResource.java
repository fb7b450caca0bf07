/*
 * Rewinder that sets a ByteBuffer back to position 0 before each read, so Glide decoders can read
 * the same buffer more than once. The nested factory builds one rewinder per buffer and reports
 * ByteBuffer as its data class.
 */
package app.resource;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferResource implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer rewindAndGet() {
        // Cast to Buffer so the call binds to Buffer.position(int).
        ((Buffer) buffer).position(0);
        // Only the position is reset, and the limit and contents stay as they are. Bytes a
        // previous reader consumed are therefore read again from the start.
        return buffer;
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    public static class ByteBufferFactory implements DataRewinder.Factory<ByteBuffer> {

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer arg) {
            return new ByteBufferResource(arg);
        }
    }
}
