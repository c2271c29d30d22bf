/*
 * Exercises the dashboard's user routes: it makes a test user if none exists, posts one update
 * with profile, access, group, view and watt-target fields, then checks that the post's reply and
 * a fresh read agree. The watt targets are held by the station's global config, not by the user,
 * so they are saved first and restored, with the user's removal, in the finally block.
 */
package com.belvanor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.service.BSegManBacnet;

import standin.TestStation;

/** The dashboard's users, read and updated. */
public class DashboardOpUserTest
{
  private static final String V1 = "/dashboard/v1/user/";

  @Test
  public void aUserIsUpdatedAndReadBack() throws Exception
  {
    TestStation.discover();
    BUserService users = (BUserService)Sys.getService(BUserService.TYPE);
    // The user is made only when missing, so a leftover user of the same name does not break the
    // add.
    if (users.getUser("dash2tester") == null) users.add("dash2tester", new BUser());
    BWSGlobalConfig config = BSegManBacnet.findService().getConfig();
    double low = config.getLowWattTarget(), high = config.getHighWattTarget();
    try
    {
      // the web user, and a user without a full name shows the user name
      assertEquals("admin", new JSONObject(TestStation.get(V1 + "current").body).getString("username"));
      JSONObject before = new JSONObject(TestStation.get(V1 + "dash2tester").body);
      assertEquals("dash2tester", before.getString("name"));
      assertEquals(0, before.getInt("access_level"));
      // The first group the user may join is the one selected in the update below.
      String group = before.getJSONArray("available_groups").getString(0);

      JSONObject update = new JSONObject().put("fullName", "Dash Two").put("email", "dash2@example.com")
        .put("access_level", 2).put("selected_groups", new JSONArray().put(group))
        .put("defaultFilter", "bottomten").put("defaultView", "tiles")
        .put("lowerWattsPerFoot", 0.25).put("upperWattsPerFoot", 1.5);
      TestStation.Response r = TestStation.post(V1 + "dash2tester", update.toString(), "application/json");
      assertEquals(200, r.code);
      // The same checks run on the post's reply and on a second read, so the update must be both
      // reported and stored.
      for (JSONObject u : new JSONObject[] { new JSONObject(r.body), new JSONObject(TestStation.get(V1 + "dash2tester").body) })
      {
        assertEquals("Dash Two", u.getString("name"));
        assertEquals("dash2@example.com", u.getString("email"));
        assertEquals(2, u.getInt("access_level"));
        // With one group selected, selected_groups comes back as that single string, not an array,
        // and the group drops out of the available list.
        assertEquals(group, u.get("selected_groups"));
        assertFalse(u.getJSONArray("available_groups").toList().contains(group));
        assertEquals("bottomten", u.getString("defaultFilter"));
        assertEquals("tiles", u.getString("defaultView"));
        // the watt targets are the station's, which the group tiles are coloured by
        assertEquals(0.25, u.getDouble("lowerWattsPerFoot"), 1e-9);
        assertEquals(1.5, u.getDouble("upperWattsPerFoot"), 1e-9);
      }
      // The low target is checked on the config itself, showing that the user route writes
      // station-wide state.
      assertEquals(0.25, config.getLowWattTarget(), 1e-9);

      // an unknown user is an error, not a user
      r = TestStation.get(V1 + "nobody-here");
      assertEquals(500, r.code);
      assertTrue(r.body.contains("error"));
    }
    finally
    {
      config.setLowWattTarget(low);
      config.setHighWattTarget(high);
      users.remove("dash2tester");
    }
  }
}
