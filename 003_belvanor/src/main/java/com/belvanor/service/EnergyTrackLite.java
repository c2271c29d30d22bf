/*
 * Answers EnergyTrack requests whose URI contains "/das", either by writing XML itself or by
 * passing the request to the servlet. The graph path reads eight hours of TotalRoomWattage history
 * rolled up per hour and turns each row into a time/value pair. It then derives evenly spaced
 * y-axis labels from the largest value and writes everything inside a response element. The
 * servlet given at construction is kept for that delegation and for logging errors.
 */
package com.belvanor.service;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BICollection;
import javax.baja.collection.BIList;
import javax.baja.history.BHistoryRecord;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.web.WebOp;

/* Class to handle EnergyTrack HTTP requests passed on by BGUIServlet.
 */
public class EnergyTrackLite
{
	public EnergyTrackLite ( BGUIServlet servlet )
	{
		this.servlet = servlet;
	}
	
	/*
	 * Handles the HTTP request.
	 */
	public boolean handleEnergyTrackRequest( WebOp op ) throws IOException
	{
		boolean handled = false;
		String path= op.getRequest().getRequestURI();
		
		// The match is anywhere in the URI, so "/das" inside a longer path segment also counts.
		int c = path.indexOf("/das");
		// The "availablecontexts" check wins over a graph parameter, and any other /das request
		// goes to the servlet's device listing.
		if ( c > -1 )
		{
			//availablecontexts
			if (path.indexOf("availablecontexts") > -1)
				xmlActiveContexts(op);
			else if ( op.getRequest().getParameter("graph")  != null )
				xmlGraphId(op);
			else 				
				servlet.jsonDevicesByLocation( op );

			handled = true;
		}
		
		// False means the URI had no "/das" and nothing was written, so the caller must answer the
		// request itself.
		return handled;
	}
	
	
	
	
	/**
	 * Holds one rolled-up history row as display text: a 12-hour clock label and the string form
	 * of its "avg" value.
	 */
	private static class TimeValuePair {
		public final String timestamp;
		public final String value;
		
		TimeValuePair(String t, String v) {
			timestamp = t;
			value = v;
		}
	}

	
	private final List retreiveRcData( BComponent entity ) {
		String timestampString;
		String tempString;
		ArrayList list = new ArrayList();
		
		// The query keeps rows from now minus 28800000 ms (eight hours) and rolls them up into
		// 3600000 ms (one-hour) buckets.
		BICollection histories = (BICollection)BOrd.make("history:^TotalRoomWattage|bql:historyFunc:HistoryRollup.rollup((select * where timestamp >= ((BqlTime.now)-(baja:RelTime '28800000'))), baja:RelTime '3600000')").resolve().get();
		
		BIList bilist = histories.toList();
		
		// Walking from last to first builds the list in the reverse of the history's order.
		for( int i=bilist.size()-1; i>=0; i-- )
		{			
			BHistoryRecord histRec = (BHistoryRecord)bilist.get(i);
			BAbsTime timest = histRec.getTimestamp();
			timestampString = "";
			// Hour 0 becomes "12am", 9 becomes "9am", 12 becomes "12pm" and 15 becomes "3pm".
			int ampm = timest.getHour();
			if (ampm == 0)
				 timestampString = "12am";
			else if (ampm < 12)
				timestampString = ampm+"am";
			else if (ampm == 12)
				timestampString = ampm+"pm";
			else
			{
				ampm = ampm - 12;
				timestampString = ampm+"pm";
			}
			
			tempString = histRec.get("avg").toString();
			
			list.add( new TimeValuePair(timestampString, tempString));
		}
		return list;
	}
	
	
	
	private final void xmlGraphRc(WebOp op) throws IOException
	{
		
		String tempString = op.getRequest().getParameter("id").trim();
		// Only handle ords of at most seven characters starting with "h:" are graphed, and any
		// other id leaves the response element empty.
		if( tempString.length() > 7 || !tempString.substring(  0, 2 ).equals( "h:" ) )
			return;
			
		// resolve the h: handle ord of the component
		BOrd bo = BOrd.make( tempString );
		
		List list = null;
		
		try
		{
			// Failures from here on are caught and only logged, so xmlGraphId still closes the
			// response.
			list=retreiveRcData((BComponent)bo.resolve(Sys.getStation()).get());
				
			List ylabels = extractYlabels( list );
		
			PrintWriter out = op.getWriter();
			
			out.println("<graphview>");
			out.println("<type>graph</type>");
			out.println("<blabel>Total Energy</blabel>");
			out.println("<rlabel>energy</rlabel>");
			out.println("<ulabel>wh</ulabel>");
			out.println("<ilabel>Data</ilabel>");
			out.println("<from></from>");
			out.println("<until></until>");
			out.println("<warning>0</warning>");
			out.println("<baseline>0</baseline>");
			
			//-- y-axis data
			out.println("<ylabels>");
			// There is one label per pair, so this size bounds all three loops, and printing from
			// the end puts the largest label first.
			for( int i=ylabels.size()-1; i>=0; i-- )
				out.println( "<ylabel>" + ylabels.get(i) + "</ylabel>");
			out.println("</ylabels>");
			
			
			//-- x-axis data
			out.println("<xlabels>");
			// Reading the reversed list backwards restores the history's own order for the x
			// labels and data.
			for( int i=ylabels.size()-1; i>=0; i-- )
				out.println( "<xlabel>" + ((TimeValuePair)list.get(i)).timestamp + "</xlabel>");
			out.println("</xlabels>");

			//-- graph data
			out.println("<xdata>");
			for( int i=ylabels.size()-1; i>=0; i-- )
				out.println( "<xdatum>" + ((TimeValuePair)list.get(i)).value + "</xdatum>");
			out.println("</xdata>");

			
			out.println("</graphview>");
		}
		catch(Exception e)
		{
			servlet.log( e.toString() );
		}
	}

	

	
	/**
	 * Spaces labels evenly from zero in steps of max/n, so four values peaking at 8.0 give 0.0,
	 * 2.0, 4.0 and 6.0. Because max starts at zero, all-negative values give all-zero labels.
	 */
	private final List extractYlabels( List list )
	{
		List result = new ArrayList();
		float max = (float)0.0;
		
		for( int i=0; i < list.size(); i++ )
		{
			float val = Float.parseFloat( ((TimeValuePair)list.get(i)).value );
			if( max < val )
				max = val;
		}
		for( int i=0; i < list.size(); i++ )
			result.add( new StringBuffer().append( (i * max)/list.size() ).toString() );
			
		return result;
	}
	
	
	private final void xmlGraphId(WebOp op) throws IOException
	{		
		// Writes the XML header and the response wrapper around whatever xmlGraphRc emits.
		PrintWriter out = op.getWriter();
		op.setContentType("text/xml");
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		out.println("<response>");
		
		
		// a location has no graph; it is only used to traverse
		if( op.getRequest().getParameter("ntype").trim().equalsIgnoreCase(  "location" ) )
		{
		}
		else
		{
			xmlGraphRc(op);
			
		}
		
		out.println("</response>");
	}

	
	private final void xmlActiveContexts(WebOp op) throws IOException {
    	PrintWriter out = op.getWriter();
		op.setContentType("text/xml");
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		out.println("<response>");
		
		// "total" is the only context this code advertises.
		out.println("  <context name=\"total\"/>");
		
		out.println("</response>");
	}


	/*
	 * The GUIServlet
	 */
	private BGUIServlet servlet;
}
