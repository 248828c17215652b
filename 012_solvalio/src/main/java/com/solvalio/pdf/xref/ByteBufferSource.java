package com.solvalio.pdf.xref;

import com.solvalio.pdf.source.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

public class ByteBufferSource implements DataSource {
	private ByteBuffer buffer;

	public ByteBufferSource(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	synchronized public int read(long pos, byte[] b, int off, int len) {
		// Relative reads move the buffer's shared position, so access is synchronized. The
		// position is cast to int.
		buffer.position((int) pos);
		// At the limit, -1 is returned. A start beyond the limit makes Buffer.position throw
		// IllegalArgumentException.
		if (buffer.hasRemaining()) {
			int rem = Math.min(buffer.remaining(), len);
			buffer.get(b, off, rem);
			return rem;
		} else
			return -1;
	}

	@Override
	synchronized public int read(long position) {
		if (position < buffer.limit()) {
			// An absolute get leaves the position unchanged. The mask gives 0..255.
			return ((int) buffer.get((int) position) & 0xFF);
		} else
			return -1;
	}

	@Override
	public long length() {
		return buffer.limit();
	}

	@Override
	synchronized public void writeTo(OutputStream out) throws IOException {
		// Writes from the start to the limit through a duplicate, whatever position the reads left.
		// The channel is left open, as closing a channel from Channels.newChannel also closes out.
		WritableByteChannel channel = Channels.newChannel(out);
		channel.write(buffer.duplicate().position(0));
	}

	@Override
	synchronized public void writeTo(OutputStream out, long startOffset, long endOffset)
			throws IOException {
		// The duplicate gets its own position and limit, so the shared buffer's indexes stay
		// untouched.
		ByteBuffer data = buffer.duplicate();
		data.position((int) startOffset);
		data.limit((int) endOffset);
		WritableByteChannel channel = Channels.newChannel(out);
		channel.write(data);
	}

	@Override
	synchronized public void write(byte[] buf, long position) {
		buffer.position((int) position);
		buffer.put(buf);
	}

	@Override
	synchronized public void append(byte[] buf) {
		// A buffer has no room past its limit, so the bytes go into a new buffer holding the old
		// ones followed by buf.
		buffer.rewind();
		buffer = ByteBuffer.allocate(buffer.limit() + buf.length).put(buffer).put(buf).flip();
	}

	@Override
	public void close() {
		buffer = null;

	}
}
