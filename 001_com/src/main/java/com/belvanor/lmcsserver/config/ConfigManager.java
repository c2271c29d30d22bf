package com.belvanor.lmcsserver.config;

import com.belvanor.lmcsserver.Logger;

import java.util.HashMap;

public class ConfigManager {
	//Prevent catastrophic mistakes in configuration.  Maximum value for any preset element in unit of milliseconds. 
	private static final int GLOBAL_MAX = 60 * 1000;
	
	private static HashMap<ConfigSetting,Integer> settings = new HashMap<>();
	private static String currentPresetName = ""+PresetSmall.class.getSimpleName();
	public static final Logger log = Logger.getLog("LmcsServer");
	
	public enum ConfigSetting {
		//Number of times to check for success after receiving an ACK
		SUCCESSCHECKS(6),
		//Delay (interval) between the x check attempts
		SUCCESSCHECKINTERVAL(1 * 1000),
		//Retry attempts when no network acks response
		RETRYATTEMPTS(3),
		//Delay between each message send ( includes the network acks wait interval)
		MESSAGEWAITINTERVAL(100),
		//The preset used (zero means custom)
		PRESET(PresetFactory.SMALL),
		//The verbosity of logging to console
		LOGLEVEL(3),
        //The number of messages per batch
        BATCHSIZE(50);

		private int defaultValue;
		ConfigSetting(int defaultValue) {
			this.defaultValue = defaultValue;
		}

		public int getDefaultValue() {
			return defaultValue;
		}
	}
	/**
	 * @param millis   any integer
	 * @return  A valid value of 0 <= time  <= {@value #GLOBAL_MAX }
	 */
	private static int validate(int millis) {
		if(millis < 0) {
			log.warning("Requested setting of " + millis + " less than 0. Resetting.");
			millis = 0;
		} else if(millis > GLOBAL_MAX) {
			log.warning("Requested setting of " + millis + " greater than GLOBAL_MAX(" + GLOBAL_MAX + ").  Resetting.");
			millis = GLOBAL_MAX;
		}
		return millis;
	}
	/**
	 * Set a single configuration setting.<br>
	 * <b>Note:</b>Modifying any element in this method will automatically set the
	 * preset code to {@link PresetFactory#CUSTOM}
	 * 
	 * @param configSetting  The specific setting to configure
	 * @param settingValue  The custom value.  Please note that the value <b>WILL</b> be validated.  See {@link ConfigManager#validate(int) }
	 */
	public static void set(ConfigSetting configSetting, int settingValue) {
		int value = validate(settingValue);
		settings.put(configSetting, value);
		settings.put(ConfigSetting.PRESET, 0);
		currentPresetName = "Custom";
	}

	/**
	 * Configures all settings to the given preset
	 * 
	 * @param presetCode  The numeric categorization identifier {@link ConfigSetting#PRESET}
	 * @return  The name of the actual preset used.
	 */
	public static String configurePreset(int presetCode) {
		Preset preset = PresetFactory.build(presetCode);
		if(preset == null || preset.getCode() == 0) {
			throw new IllegalArgumentException("No preset with code("+ presetCode + ")");
		}
		settings = preset.getSettings();
		currentPresetName = preset.getClass().getSimpleName();
		return currentPresetName;
	}

	/**
	 * Retrieves a single configuration setting.
	 * 
	 * @param configSetting  The specific setting to read
	 * @return  The value, either custom value set by user, or default value for that particular element.
	 */
	public static int get(ConfigSetting configSetting) {
		Integer value = settings.get(configSetting);
		//This catch-all is necessary for the custom preset type
		//since no settings have been defined.
		if(value == null) {
			return configSetting.getDefaultValue();
		}

		return value;
	}
	/**
	 * Based on the intended message count, choose an internal preset for this class to use.
	 * 
	 * @param msgCount  The total number of expected/intended messages
	 */
	public static void decidePreset(int msgCount) {
		if(get(ConfigSetting.PRESET) == PresetFactory.CUSTOM) {
			log.message("User has defined a CUSTOM configuration preset. LOGLEVEL="+get(ConfigSetting.LOGLEVEL));
		} else {
			if(msgCount < PresetSmall.INTENDED_MSG_CNT) {
				configurePreset(PresetFactory.SMALL);
			} else if(msgCount < PresetLarge.INTENDED_MSG_CNT) {
				configurePreset(PresetFactory.MEDIUM);
			} else {
				configurePreset(PresetFactory.LARGE);
			}
			log.message(msgCount+" total messages; Choosing the '" + currentPresetName +"' preset. LOGLEVEL="+get(ConfigSetting.LOGLEVEL));
		}
	}

}
