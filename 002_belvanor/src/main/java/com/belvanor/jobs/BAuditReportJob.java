/*
 * Writes the audit history for the job's date range to the shared report file as one JSON object
 * holding type "audit", the common header and the data rows. auditLog resolves a history query
 * over that range and turns each record into one array. Each array holds the timestamp millis
 * followed by every property value as text. The service's report progress is set to 10 before
 * writing, then reset to -1 with the report type cleared once writing ends.
 */
package com.belvanor.jobs;

import com.belvanor.service.BSegManBacnet;

import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;

import javax.baja.collection.BICollection;
import javax.baja.collection.BIList;
import javax.baja.history.BHistoryRecord;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONWriter;

public class BAuditReportJob extends BReportJob
{
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAuditReportJob.class);

    public void run(Context cx) throws Exception
      {
        try
        {
        	// Only JSON, IO and parse exceptions are caught here, so the progress reset below runs
        	// after those failures, but any other exception leaves progress at 10.
        	BSegManBacnet.findService().setReportProgress(10);
			FileWriter f = new FileWriter(report_filename);
        	(new JSONWriter(f)).object()
        			.key("type").value("audit")
        			.key("header").value(BReportJob.getReportHeader())
        			.key("data").value(auditLog(fromB, untilB))
        			.endObject();
        	f.close();
        } catch(JSONException e) {
        	log.error("",e);
		} catch (IOException e) {
			log.error("",e);
		} catch (ParseException e) {
			log.error("",e);
		}

        BSegManBacnet.findService().setReportProgress(-1);
        BSegManBacnet.findService().setReportType("");
      }

	  public static JSONArray auditLog(BAbsTime from, BAbsTime until) throws IOException, ParseException
	  {
		  JSONArray auditLog = new JSONArray();
			    		// The ord asks the AuditHistory for a timeRange period bounded by the
			    		// encoded from and until times, then resolves it to a collection.
			    		BICollection hist = (BICollection)BOrd.make(
			    				"history:^AuditHistory?"+
			    				"period=timeRange"+
			    				";start="+from.encodeToString() + 
			    				";end="+until.encodeToString())
			    				.resolve().get();
			    		
			    		BIList list = hist.toList();
			    		// Newest records first
			    		for(int h=list.size()-1; h>=0; h--)
			    		{
			    			BHistoryRecord rec = (BHistoryRecord)list.get(h);
			    			BAbsTime timestamp = rec.getTimestamp();
			    			JSONArray val = new JSONArray();
			    			// Each row starts with the timestamp as epoch milliseconds in string
			    			// form, followed by every property value of the record in array order.
			    			val.put(String.valueOf(timestamp.getMillis()));
			    			Property[] props = rec.getPropertiesArray();
			    			for(int i=0; i<props.length; i++)
			    				val.put(rec.get(props[i]).toString());
			    			auditLog.put(val);
			    		}
		  return auditLog;
	  }

 /**
   * overload Constructor with dates to run immediate report usage.
   */
  public BAuditReportJob(String from, String until) throws Exception
  {
    // Dates are MM-dd-yyyy strings parsed by BReportJob; a null or "all" start means 01-01-1970,
    // and a null or "now" end means the time of construction.
    super(from, until);
  }

  /**
   * Default Constructor that covers all dates up to now.
   */
  public BAuditReportJob() throws Exception
  {
    this(null,null);
  }
}
