// Stand-in for the AIR runtime's Java API: an ActionScript value handed to or returned from a
// native function. Only int, boolean and String values are made here.
package com.adobe.fre;

public class FREObject {
	private final Object value;

	protected FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FREWrongThreadException {
		return as(String.class);
	}

	public int getAsInt() throws FREWrongThreadException {
		return as(Integer.class);
	}

	public boolean getAsBool() throws FREWrongThreadException {
		return as(Boolean.class);
	}

	private <T> T as(Class<T> type) {
		if (!type.isInstance(value)) {
			throw new IllegalStateException("type mismatch: " + value + " is not a " + type.getSimpleName());
		}
		return type.cast(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
