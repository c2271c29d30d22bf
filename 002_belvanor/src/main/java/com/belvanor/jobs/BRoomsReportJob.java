/*
 * Writes a rooms report to the shared report file with type "rooms" and the common header.
 * roomReport collects the LocationMarker children of the BACnet network and adds one JSON item per
 * marker from toRoomReportJson. The header and room list are both built before the writer starts
 * the object, so a failure in either leaves the file opened but empty.
 */
package com.belvanor.jobs;

import com.belvanor.component.LocationMarker;
import com.belvanor.service.BSegManBacnet;

import java.io.FileWriter;
import java.io.IOException;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONWriter;

public class BRoomsReportJob extends BReportJob 
{
    public BRoomsReportJob() throws Exception
	{
		super();
	}

     @Override
     public Type getType() { return TYPE; }
     public static final Type TYPE = Sys.loadType(BRoomsReportJob.class);

       public void run(Context cx) throws Exception
       {
         try{ 
           // Every exception is caught below, so the progress reset and report-type clear that
           // follow the try always run.
           BSegManBacnet.findService().setReportProgress(10);
           FileWriter f = new FileWriter(report_filename);
           JSONWriter jw = new JSONWriter(f);
           JSONObject h = BReportJob.getReportHeader();
           JSONArray rooms = roomReport();
           jw.object().key("type").value("rooms")
           .key("header").value(h)
           .key("data").value(rooms)
           .endObject();
           f.close();
       } catch(Exception e) {
           log.error("",e);
       }
           BSegManBacnet.findService().setReportProgress(-1);
           BSegManBacnet.findService().setReportType("");
       }  
       
       
       public static JSONArray roomReport() throws IOException
       {
           JSONArray rooms = new JSONArray();
           BBacnetNetwork bbn = BSegManBacnet.findBACnetService();
           // Without a BACnet network the report data is an empty array.
           if(bbn != null)
           {
               // Only LocationMarker children of the network object are collected, in the order
               // getChildren returns them.
               LocationMarker[] lms = bbn.getChildren(LocationMarker.class);
               for(LocationMarker l : lms)
                   rooms.put(l.toRoomReportJson());
           }
           return rooms;
       }   
}
