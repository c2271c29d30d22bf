/*
 * Maps a preset code to a new Preset object: code 0 gives a plain Preset described as "Custom",
 * and codes 1 to 3 give the sized subclasses.
 */
package com.belvanor.lmcsserver.config;

public class PresetFactory {
	public static final int CUSTOM = 0;
	public static final int SMALL = 1;
	public static final int MEDIUM = 2;
	public static final int LARGE = 3;
	public static Preset build(int presetCode) {
		switch(presetCode) {
			case CUSTOM:
				return new Preset(CUSTOM, "Custom");
			case SMALL:
				return new PresetSmall(SMALL);
			case MEDIUM:
				return new PresetMedium(MEDIUM);
			case LARGE:
				return new PresetLarge(LARGE);
			default:
				// Any other code yields null, so callers must check the result before use.
				return null;
		}
	}
}
