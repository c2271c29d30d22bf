/*
 * Records audit events with the platform auditor, filtered against a minimum severity read from
 * the station's global configuration. The shorter overloads fill in low severity, empty detail
 * strings or a null context, and each ends in the full seven-argument method.
 */
package com.belvanor.util;

import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.enums.BAuditLogSeverity;
import com.belvanor.service.BSegManBacnet;

import javax.baja.security.AuditEvent;
import javax.baja.security.Auditor;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;

public final class AuditLogger
{
  static final BAuditLogSeverity DEFAULT_AUDIT_LOGGING_LEVEL = BAuditLogSeverity.low;
  
  public static void logAuditEvent(String category, String action, String target, String info1, String info2, Context cx)
  {
    logAuditEvent(DEFAULT_AUDIT_LOGGING_LEVEL, category, action, target, info1, info2, cx);
  }

  public static void logAuditEvent(BAuditLogSeverity severity, String category, String action, String target)
  {
    logAuditEvent(severity, category, action, target, "", "", null);
  }
  
  public static void logAuditEvent(BAuditLogSeverity severity, String category, String action, String target, Context cx)
  {
    logAuditEvent(severity, category, action, target, "", "", cx);
  }
  
  /**
   * Does nothing when no auditor is present. Otherwise the username comes from the context and
   * stays empty when the context or its user is null. An event is kept only when its severity
   * ordinal is at least the configured one: with a configured ordinal of 2, severities 2 and 3 are
   * recorded and 1 is dropped.
   */
  public static void logAuditEvent(BAuditLogSeverity severity, String category, String action, String target, String info1, String info2, Context cx)
  {
    Auditor auditor = Sys.getAuditor();
    if (auditor != null)
    {
      String user = "";
      if (cx != null)
      {
        BUser bUser = cx.getUser();
        if (bUser != null) {
          user = bUser.getUsername();
        }
      }
      
      if (severity.getOrdinal() >= obtainCurrentPermissionsLevel()) {
        auditor.audit(new AuditEvent(category, action, target, info1, info2, user));
      }
    }
  }
  
  private static int obtainCurrentPermissionsLevel()
  {
    // Reads the threshold afresh on every logged event, through the service's config slot and then
    // its auditLogSeverity slot.
    BSegManBacnet segman = BSegManBacnet.findService();
    BWSGlobalConfig config = (BWSGlobalConfig)segman.get("config");
    
    BAuditLogSeverity logLevel = (BAuditLogSeverity)config.get("auditLogSeverity");
    
    return logLevel.getOrdinal();
  }
}
