// Stand-in for the AIR runtime's Java API: a native function the game calls by name.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
