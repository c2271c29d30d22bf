/*
 * Builds a JSON report of the local BACnet device's export table and writes it to the shared
 * report file with type "bacnetExport" and the common header. bacnetExports turns each point
 * descriptor into one object with its id, translated control status, name, status, fault cause,
 * trimmed value text and the resolved point's ord in host. It shares the progress pattern of the
 * other report jobs: progress is set to 10 before writing, then reset to -1 with the report type
 * cleared.
 */
package com.belvanor.jobs;

import com.belvanor.service.BGUIServlet;
import com.belvanor.service.BSegManBacnet;

import java.io.FileWriter;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.export.BBacnetPointDescriptor;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONWriter;

public class BBacnetExportReportJob extends BReportJob
{
	 public BBacnetExportReportJob() throws Exception
	{
		super();
	}

	     @Override
	     public Type getType() { return TYPE; }
	     public static final Type TYPE = Sys.loadType(BBacnetExportReportJob.class);

	       public void run(Context cx) throws Exception
	       {
	         try{
	           // Every exception is caught below, so the progress reset and report-type clear
	           // after the try always run.
	           BSegManBacnet.findService().setReportProgress(10);
	           FileWriter f = new FileWriter(report_filename);
	           (new JSONWriter(f)).object()
	                     .key("type").value("bacnetExport")
	                     .key("header").value(BReportJob.getReportHeader())
	                     .key("data").value(bacnetExports())
	                     .endObject();
	           f.close();
	       } catch(Exception e) {
	           log.error("",e);
	       }
	
	       BSegManBacnet.findService().setReportProgress(-1);
	       BSegManBacnet.findService().setReportType("");
	   }
	   
	   
	   public static JSONArray bacnetExports()
	   {
	       JSONArray returner = new JSONArray();
	       BBacnetNetwork bbn = BSegManBacnet.findBACnetService();
	       // When no BACnet network is found, the data is an empty array rather than an error.
	       if(bbn != null)
	       {
	           BComponent[] list = bbn.getLocalDevice().getExportTable().getChildComponents();
	           for(int i = 0; i < list.length; i++)
	           {
	               // Only point descriptors become rows; any other child of the export table is
	               // skipped.
	               if(list[i] instanceof BBacnetPointDescriptor)
	               {
	                   BBacnetPointDescriptor pd = (BBacnetPointDescriptor) list[i];
	
	                   String cs = BGUIServlet.getControlStatusTranslated(pd);
	                   BOrd o = pd.getPointOrd();
	                   BComponent r = null;
	                   try{
	                    // A point ord that does not resolve against the station drops that
	                    // descriptor from the report instead of failing the whole job.
	                    r = (BComponent) o.resolve(Sys.getStation()).get();
	                   }catch(UnresolvedException e){
	                           continue;
	                   }
	                   String object = "";
	                   if( pd !=null && pd.getObject()!=null){
	                           object = pd.getObject().toString();
	                           // Keep only the value text before the status braces
	                           if(object != null && object.indexOf('{') > 1)
	                           {
	                               // The cut ends one character before the brace, which drops the
	                               // separating space: "72.5 {ok}" has its brace at index 5 and
	                               // becomes "72.5". Text whose brace sits at index 0 or 1 is left
	                               // whole.
	                               object = object.substring(0, object.indexOf('{')-1);
	                           }
	                   }
	
	                   returner.put(
	                           new JSONObject()
	                                   .put("objectID", pd.getObjectId())
	                                   .put("control", cs)
	                                   .put("name", pd.getObjectName())
	                                   .put("status", pd.getStatus())
	                                   .put("faultCause", pd.getFaultCause())
	                                   .put("value", object)
	                                   .put("ord", r.getOrdInHost()));
	               }
	           }
	       }
	       return returner;
	   }  
}
