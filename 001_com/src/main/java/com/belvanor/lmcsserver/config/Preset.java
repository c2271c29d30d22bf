package com.belvanor.lmcsserver.config;

import com.belvanor.lmcsserver.config.ConfigManager.ConfigSetting;

import java.util.HashMap;

/**
 * A basic class to encapsulate a collection of configuration settings.
 * 
 */
public class Preset {
	private int code;
	private String description;
	protected HashMap<ConfigSetting, Integer> settings;

	public Preset(int code, String description) {
		this.code = code;
		this.description = description;
		settings = new HashMap<>();
		//By default, associate the presets code with itself.
		settings.put(ConfigManager.ConfigSetting.PRESET, code);
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public HashMap<ConfigSetting, Integer> getSettings() {
		return settings;
	}

}
