/*
 * Writes the service's segman settings to the shared report file as a JSON object with type
 * "segmanSettings", the common header and the settings as data. Progress is set to 10 before
 * writing and reset to -1 afterwards, and the report type is cleared.
 */
package com.belvanor.jobs;

import com.belvanor.service.BSegManBacnet;

import java.io.FileWriter;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONWriter;

public class BSegmanSettingsReportJob extends BReportJob  
{
     @Override
     public Type getType() { return TYPE; }
     public static final Type TYPE = Sys.loadType(BSegmanSettingsReportJob.class);

      public void run(Context cx) throws Exception
      {
          // Set before the try so that a failure in building the settings or opening the file
          // still reaches the reset below.
          BSegManBacnet.findService().setReportProgress(10);
          try
          {
              FileWriter f = new FileWriter(report_filename);
              (new JSONWriter(f)).object()
                      .key("type").value("segmanSettings")
                      .key("header").value(BReportJob.getReportHeader())
                      .key("data").value(BSegManBacnet.findService().segmanSettings())
                      .endObject();
              f.close();
          } catch(Exception e) {
                  log.error("",e);
          }
          BSegManBacnet.findService().setReportProgress(-1);
          BSegManBacnet.findService().setReportType("");
      }
}
