/*
 * Sets the settings inherited from Preset to the lowest values of the three sized presets: 4
 * success checks 1500 apart and 2 retry attempts. Wait interval, batch size and log level match
 * the other presets.
 */
package com.belvanor.lmcsserver.config;

import com.belvanor.lmcsserver.config.ConfigManager.ConfigSetting;

public class PresetSmall extends Preset {
    public static final int INTENDED_MSG_CNT = 100;
    /**
     * Built from INTENDED_MSG_CNT, so the text reads "smaller than 100 messages."
     */
    private static final String DESC = "Small- Designed for systems smaller than " + INTENDED_MSG_CNT + " messages.";

    public PresetSmall(int presetCode) {
        super(presetCode, DESC);
        settings.put(ConfigSetting.SUCCESSCHECKS, 4);
        settings.put(ConfigSetting.SUCCESSCHECKINTERVAL, 1500);
        settings.put(ConfigSetting.RETRYATTEMPTS, 2);
        settings.put(ConfigSetting.MESSAGEWAITINTERVAL, 170);
        settings.put(ConfigSetting.BATCHSIZE, 40);
        settings.put(ConfigSetting.LOGLEVEL, 3);
    }
}
