/*
 * Wraps a Baja Log so messages can be filtered by the LOGLEVEL setting; warnings, errors and the
 * one-argument message always pass through.
 */
package com.belvanor.lmcsserver;

import com.belvanor.lmcsserver.config.ConfigManager;

import javax.baja.log.Log;

public class Logger
{
  private Log bajaLog;

  public static Logger getLog(String name) {
    return new Logger(Log.getLog(name));
  }

  private Logger(Log bajaLog) {
    this.bajaLog = bajaLog;
  }




  /**
   * With LOGLEVEL 2, minLevel 1 and 2 are written and minLevel 3 is dropped.
   */
  public void message(int minLevel, String msg) {
    if (ConfigManager.get(ConfigManager.ConfigSetting.LOGLEVEL) >= minLevel) this.bajaLog.message(msg);
  
  }
  public void message(String msg) { this.bajaLog.message(msg); }

  public void warning(String msg) {
    this.bajaLog.warning(msg);
  }
  public void error(String msg) {
    this.bajaLog.error(msg);
  }
}
