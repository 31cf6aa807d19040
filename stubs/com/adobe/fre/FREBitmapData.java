// Stand-in for the AIR runtime's Java API: an ActionScript BitmapData, its pixels 32 bits each in
// the runtime's B, G, R, A byte order. The host builds one with the constructor.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject {
	private final int width;
	private final int height;
	private final ByteBuffer bits;
	private boolean acquired;

	public FREBitmapData(int width, int height, ByteBuffer bits) {
		super(null);
		this.width = width;
		this.height = height;
		this.bits = bits;
	}

	public void acquire() {
		acquired = true;
	}

	public void release() {
		acquired = false;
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
		return bits;
	}

	private void checkAcquired() {
		if (!acquired) {
			throw new IllegalStateException("bitmap data not acquired");
		}
	}
}
