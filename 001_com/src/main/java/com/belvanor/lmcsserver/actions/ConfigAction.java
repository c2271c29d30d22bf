/*
 * Handles config requests by reading a setting name from the path segment after the first three.
 * With no name it returns every ConfigManager setting plus the current preset's description. With
 * PRESET it applies the preset number from the next segment. With any other name it sets that
 * setting to the next segment's integer. The result is written as JSON indented three spaces.
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.lmcsserver.Logger;
import com.belvanor.lmcsserver.URLConsumer;
import com.belvanor.lmcsserver.config.ConfigManager;
import com.belvanor.lmcsserver.config.PresetFactory;

import java.util.regex.Matcher;

import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ConfigAction extends DashboardAction {
	public static final Logger log = Logger.getLog("LmcsServer");

	@SuppressWarnings("unchecked")
	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {
		HttpServletRequest req = op.getRequest();
		URLConsumer url = new URLConsumer(req.getPathInfo());
		String settingType = getSettingFromURL(url);		
		JSONObject json = new JSONObject();

		if (settingType.length() == 0) {
			log.message("Returning full config settings...");
			//return all settings
			json = returnConfiguration();
		} else if (settingType.equalsIgnoreCase(ConfigManager.ConfigSetting.PRESET.name())) {
			// The value segment must be an integer; a blank or non-numeric segment makes parseInt
			// throw out of execute before any response is written.
			int preset = Integer.parseInt(url.pop());
			String preset_desc = ConfigManager.configurePreset(preset);
			json.put("result", "success");
			json.put("message", "Configured to " + preset_desc);
		} else {
			int newValue = Integer.parseInt(url.pop());
			log.message("Setting " + settingType.toUpperCase() + " config property to: " + newValue);
			setNewValue(settingType, newValue);
			json.put("result", "success");
		}

		op.getResponse().getOutputStream().println(json.toString(3));
	}

	/**
	 * Assumes valid setting parameter was likely passed
	 * @param setting
	 * @param newValue
	 */
	private void setNewValue(String setting, int newValue) {
		// The upper-cased name must match a ConfigSetting constant exactly, so "preset" maps to
		// PRESET and an unknown name makes valueOf throw IllegalArgumentException.
		ConfigManager.ConfigSetting type = ConfigManager.ConfigSetting.valueOf(setting.toUpperCase());
		ConfigManager.set(type, newValue);
	}     
	
	private String getSettingFromURL(URLConsumer url) {
		//skip first 3 path segments
		url.pop();
		url.pop();
		url.pop();
		//setting name -or- blank if none given
		return url.pop();
	}   
	  
	private JSONObject returnConfiguration() {
		JSONObject json = new JSONObject();

		for (ConfigManager.ConfigSetting type : ConfigManager.ConfigSetting.values()) {
			// Keys are the lower-cased enum names, the same form execute accepts
			// case-insensitively.
			json.put(type.name().toLowerCase(), ConfigManager.get(type));
		}
		
		// The description comes from rebuilding the preset out of the stored PRESET number.
		json.put("preset_desc", PresetFactory.build(ConfigManager.get(ConfigManager.ConfigSetting.PRESET)).getDescription());

		return json;
	}

}
