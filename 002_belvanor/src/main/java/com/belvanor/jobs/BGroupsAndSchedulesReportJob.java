/*
 * Writes the service's network group settings to the shared report file, wrapped under
 * "networkgroups" in a JSON object with type "groupsAndSchedules" and the common header. Progress
 * is set to 10 before writing and reset to -1 afterwards, and the report type is cleared.
 */
package com.belvanor.jobs;

import com.belvanor.service.BSegManBacnet;

import java.io.FileWriter;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;
import org.json.JSONWriter;

public class BGroupsAndSchedulesReportJob extends BReportJob
{
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BGroupsAndSchedulesReportJob.class);

       public void run(Context cx) throws Exception
       {
           // Set before the try so that the reset below also follows a failure to build the group
           // settings or to open the file.
           BSegManBacnet.findService().setReportProgress(10);
           try
           {
               JSONObject report = new JSONObject();
               report.put("networkgroups", BSegManBacnet.findService().networkGroupSettings());

               FileWriter f = new FileWriter(report_filename);
               (new JSONWriter(f)).object()
                       .key("type").value("groupsAndSchedules")
                       .key("header").value(BReportJob.getReportHeader())
                       .key("data").value(report)
                       .endObject();
               f.close();
           } catch(Exception e) {
             log.error("",e);
           }
           BSegManBacnet.findService().setReportProgress(-1);
           BSegManBacnet.findService().setReportType("");
       }    
}
