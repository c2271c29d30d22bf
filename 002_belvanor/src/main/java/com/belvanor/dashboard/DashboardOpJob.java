/*
 * Exposes station jobs to the dashboard as JSON. JobActionGETAllJobs looks up the job service and
 * summarises each job as an object under data, next to success true. JobActionGETLog resolves one
 * job from the captured ord text in the request key and lists its log entries as rows. Both
 * handlers write indented JSON and close the response stream.
 */
package com.belvanor.dashboard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.web.WebOp;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardOpJob extends DashboardOp {	
	static class JobAction extends DashboardAction {
		/**
		 * Treats pattern number 0 as 1, so callers that pass 0 read the first capture group. The
		 * group text is turned into a BOrd, resolved against the running station and cast to BJob;
		 * text that names anything else fails at the cast.
		 */
		protected BJob getJob(Matcher m, int patternNum) {
			if (patternNum == 0) patternNum = 1;
			BOrd jobOrd = BOrd.make(m.group(patternNum));
			BJob job = (BJob) jobOrd.resolve(Sys.getStation()).get();
			return job;
		}
	}

	
	static class JobActionGETLog extends JobAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			BJob job = getJob(m, 0);
			
			JSONObject json = new JSONObject();
			
			for (JobLogItem item : job.log().getItems()) {
				// Each log item becomes a four-element row in this order: id, timestamp, message,
				// details.
				JSONArray items = new JSONArray();
				items.put(item.getIdString());
				items.put(item.getTimestamp());
				items.put(item.getMessage());
				items.put(item.getDetails());
				// accumulate gathers the rows under the aaData key. A job with no log items
				// produces an object with no aaData key at all.
				json.accumulate("aaData", items);
			}
			
			op.getResponse().getOutputStream().print(json.toString(3));
			op.getResponse().getOutputStream().close();
		}
	}
	static class JobActionGETAllJobs extends JobAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			JSONObject ret = new JSONObject();
			
			JSONArray jobList = new JSONArray();
			// The job service is found through a fixed slot path rather than through a service
			// lookup by type.
			BJobService jobService = (BJobService) BOrd.make("station:|slot:/Services/JobService").get();
			for (BJob job : jobService.getJobs()) {
				jobList.put(new JSONObject()
					.put("id", job.getHandle())
					.put("name", job.getName())
					.put("progress", job.getProgress())
					.put("state", job.getJobState().toString())
					.put("startTime", job.getStartTime())
					.put("endTime", job.getEndTime())
				);
			}
			ret.put("success", true);
			ret.put("data", jobList);
			
			op.getResponse().getOutputStream().print(ret.toString(3));
			op.getResponse().getOutputStream().close();
		}
	}
	
	public static Map<String, DashboardAction> ops = new LinkedHashMap<String, DashboardAction>();
	static {
		// The capture group in this key supplies the job ord text that getJob reads as group 1.
		ops.put("GET/jobs/([^/]+?)/log", new JobActionGETLog());
		ops.put("GET/jobs", new JobActionGETAllJobs());
	}
}
