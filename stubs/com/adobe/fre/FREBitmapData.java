// Stand-in for the AIR runtime's Java API: an ActionScript BitmapData, its pixels 32 bits each in
// the runtime's B, G, R, A byte order. The host builds one with the constructor. getBits gives the
// pixels locked by acquire; release writes them back to the bitmap and clears the locked buffer,
// which then no longer holds the bitmap's pixels.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREBitmapData extends FREObject {
	private final int width;
	private final int height;
	private final ByteBuffer bits;
	private ByteBuffer locked;

	public FREBitmapData(int width, int height, ByteBuffer bits) {
		super(null);
		this.width = width;
		this.height = height;
		this.bits = bits;
	}

	public void acquire() {
		locked = ByteBuffer.allocate(bits.capacity());
		locked.put((ByteBuffer) bits.duplicate().rewind()).rewind();
	}

	public void release() {
		((ByteBuffer) bits.duplicate().rewind()).put((ByteBuffer) locked.rewind());
		Arrays.fill(locked.array(), (byte) 0);
		locked = null;
	}

	public int getWidth() {
		checkAcquired();
		return width;
	}

	public int getHeight() {
		checkAcquired();
		return height;
	}

	public ByteBuffer getBits() {
		checkAcquired();
		return locked;
	}

	private void checkAcquired() {
		if (locked == null) {
			throw new IllegalStateException("bitmap data not acquired");
		}
	}
}
