/*
 * Sets the settings inherited from Preset to mid-size values. Compared with the small preset, it
 * raises SUCCESSCHECKS from 4 to 5, SUCCESSCHECKINTERVAL from 1500 to 2000 and RETRYATTEMPTS from
 * 2 to 3.
 */
package com.belvanor.lmcsserver.config;

import com.belvanor.lmcsserver.config.ConfigManager.ConfigSetting;

public class PresetMedium extends Preset{
	public static final int INTENDED_MSG_CNT = 500;
	/**
	 * Built from INTENDED_MSG_CNT, so the text reads "smaller than 500 messages."
	 */
	private static final String DESC = "Medium- Designed for systems smaller than " + INTENDED_MSG_CNT + " messages.";
	
	public PresetMedium(int presetCode) {
		super(presetCode, DESC);
		settings.put(ConfigSetting.SUCCESSCHECKS, 5);
		settings.put(ConfigSetting.SUCCESSCHECKINTERVAL, 2000);
		settings.put(ConfigSetting.RETRYATTEMPTS, 3);
		settings.put(ConfigSetting.MESSAGEWAITINTERVAL, 170);
        settings.put(ConfigSetting.BATCHSIZE, 40);
        settings.put(ConfigSetting.LOGLEVEL, 3);
	}
}
