// Stand-in for the AIR runtime's Java API: the class the runtime loads from the extension descriptor.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
