/*
 * Answers the metrics request with a fixed list. The list holds one entry, power-consumption,
 * which the handler builds on every call and writes as an indented JSON array before closing the
 * stream.
 */
package com.belvanor.dashboard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.baja.web.WebOp;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardOpMetrics extends DashboardOp {	
	static class MetricsAction extends DashboardAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			JSONArray metrics = new JSONArray();
			
			JSONObject metric = new JSONObject();
			// The id and name pair is the shape clients receive for each metric.
			metric.put("id", "power-consumption");
			metric.put("name", "Power Consumption");
			metrics.put(metric);

			op.getResponse().getOutputStream().print(metrics.toString(3));
			op.getResponse().getOutputStream().close();
		}
	}

	public static Map<String, DashboardAction> ops = new LinkedHashMap<String, DashboardAction>();
	static {
		ops.put("GET/metrics", new MetricsAction());
	}
}
