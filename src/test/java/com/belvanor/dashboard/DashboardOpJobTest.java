/*
 * Lists the station's jobs through the dashboard after a discovery, picks out the device discovery
 * job to check that it finished, and then fetches that job's log by its handle.
 */
package com.belvanor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.TestStation;

/** The station's jobs and a job's log. */
public class DashboardOpJobTest
{
  @Test
  public void jobsAndTheirLogsAreListed() throws Exception
  {
    TestStation.discover();
    JSONObject jobs = new JSONObject(TestStation.get("/dashboard/v1/jobs").body);
    assertTrue(jobs.getBoolean("success"));
    JSONArray data = jobs.getJSONArray("data");
    JSONObject discovery = null;
    for (int i = 0; i < data.length(); i++)
      if (data.getJSONObject(i).getString("name").startsWith("DeviceDiscoveryJob")) discovery = data.getJSONObject(i);
    assertEquals("success", discovery.getString("state"));
    assertEquals(100, discovery.getInt("progress"));

    // the log of a job is asked for by its ord (its handle)
    JSONArray log = new JSONObject(TestStation.get("/dashboard/v1/jobs/h:" + discovery.getString("id") + "/log").body).getJSONArray("aaData");
    // The log rows come back under aaData, each row a four-element array.
    assertTrue(log.length() > 0);
    assertEquals(4, log.getJSONArray(0).length());
    assertEquals(500, TestStation.get("/dashboard/v1/jobs/h:7ffffff/log").code);
  }
}
