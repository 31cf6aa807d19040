// Stand-in for the AIR runtime's Java API (the runtime itself can't be had here): thrown when an
// FREObject is used off the runtime's thread.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
	public FREWrongThreadException(String message) {
		super(message);
	}
}
