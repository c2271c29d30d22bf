/*
 * Sets the settings inherited from Preset to values for larger systems. Compared with the medium
 * preset, only RETRYATTEMPTS differs, at 4 instead of 3.
 */
package com.belvanor.lmcsserver.config;

import com.belvanor.lmcsserver.config.ConfigManager.ConfigSetting;

public class PresetLarge extends Preset {
	public static final int INTENDED_MSG_CNT = 1000;
	/**
	 * Built from INTENDED_MSG_CNT, so the text ends "larger than 1000 messages."
	 */
	private static final String DESC = "Large- Designed for systems larger than " + INTENDED_MSG_CNT + " messages.";

	public PresetLarge(int presetCode) {
		super(presetCode, DESC);
		settings.put(ConfigSetting.SUCCESSCHECKS, 5);
		settings.put(ConfigSetting.SUCCESSCHECKINTERVAL, 2000);
		settings.put(ConfigSetting.RETRYATTEMPTS, 4);
		settings.put(ConfigSetting.MESSAGEWAITINTERVAL, 170);
        settings.put(ConfigSetting.BATCHSIZE, 40);
		settings.put(ConfigSetting.LOGLEVEL, 3);
	}
}
