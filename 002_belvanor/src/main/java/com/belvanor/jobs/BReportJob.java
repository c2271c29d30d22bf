/*
 * Abstract base for the report jobs. It turns the from and until date strings into an absolute
 * time range and fixes the report file path. It also builds the JSON header that every report
 * embeds, with platform CPU, memory and time zone, JVM heap figures, and the station title and
 * coordinates from the service config.
 */
package com.belvanor.jobs;

import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;
import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.service.BSegManBacnet;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.baja.job.BSimpleJob;
import javax.baja.log.Log;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

public abstract class BReportJob extends BSimpleJob
{
	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BReportJob.class);

	/**
	 * Range bounds read by subclasses; both stay null if the constructor fails to parse a date.
	 */
	protected BAbsTime fromB, untilB;
	/**
	 * Always the station home plus "/report.json", so every report job overwrites the same file.
	 */
	protected String report_filename;
	
	public static JSONObject getReportHeader()
	{
		JSONObject h = new JSONObject();
		BSystemPlatformService ps = (BSystemPlatformService)((BPlatformServiceContainer)Sys
		.getService(BPlatformServiceContainer.TYPE)).get("SystemService");
		Runtime r = Runtime.getRuntime();
		// Runtime figures are bytes, so the heap values come out in KiB, for example 2,097,152
		// bytes becomes 2048; the platform memory values get the same division.
		int div = 1024;
		
		h.put("date", new Date().toString());
		h.put("cpu", ps.getOverallCpuUsage());
		h.put("timezone", ps.getTimeZone().getId());
		h.put("memory_free", ps.getFreePhysicalMemory() / div);
		h.put("memory_used", (ps.getTotalPhysicalMemory() - ps.getFreePhysicalMemory()) / div);
		h.put("memory_total", ps.getTotalPhysicalMemory() / div);
		h.put("heap_used", (r.totalMemory()-r.freeMemory()) / div);
		h.put("heap_free", r.freeMemory() / div);
		h.put("heap_total", r.totalMemory() / div);
		BWSGlobalConfig cfg = BSegManBacnet.findService().getConfig();
		h.put("stationtitle", cfg.getStationtitle());
		h.put("lat", cfg.getLatitude());
		h.put("long", cfg.getLongitude());
		return h;
	}
	
    public BReportJob() {
    	// No start date plus "now" gives a range from 01-01-1970 up to the moment of construction.
    	this(null, "now");
    }
    public BReportJob(String from, String until) {
    	try {
    		DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
    		if(from == null || from.equalsIgnoreCase("all"))
    			from = "01-01-1970";
    		Date fromDate = formatter.parse(from);
            Calendar calF = new GregorianCalendar();
            calF.setTime(fromDate);
            // The start is moved to 00:00:00 and the end to 23:59:59 of its day, so both named
            // days are fully included; parsing a date-only string leaves the milliseconds at zero.
            calF.set(Calendar.HOUR_OF_DAY, 0);
            calF.set(Calendar.MINUTE, 0);
            calF.set(Calendar.SECOND, 0);
            BAbsTime f = BAbsTime.make(calF.getTimeInMillis());
            
            BAbsTime t;
            // The word "now" is matched case-insensitively; any other non-null value must parse as
            // MM-dd-yyyy.
            if(until != null && !until.equalsIgnoreCase("now")) {
	    		Date untilDate = formatter.parse(until);
	            Calendar calT = new GregorianCalendar();
	            calT.setTime(untilDate);
	            calT.set(Calendar.HOUR_OF_DAY, 23);
	            calT.set(Calendar.MINUTE, 59);
	            calT.set(Calendar.SECOND, 59);
	            t = BAbsTime.make(calT.getTimeInMillis());	
            } else
            	t = BAbsTime.make(System.currentTimeMillis());
            fromB = f;
            untilB = t;
            report_filename = Sys.getStationHome().getCanonicalPath() + "/report.json";
    	} catch(ParseException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
    }
    
    protected static Log log = Log.getLog("com.belvanor.jobs");
}
