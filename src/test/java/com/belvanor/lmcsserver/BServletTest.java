package com.belvanor.lmcsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import standin.TestStation;

public class BServletTest
{
  @Test
  public void statusAnswersTheProgrammingState() throws Exception
  {
    TestStation.Response r = TestStation.get("/lmcsServer/v1/status");
    assertEquals(200, r.code);
    JSONObject status = new JSONObject(r.body);
    assertEquals(false, status.getBoolean("programming"));
    assertTrue(status.has("version"));
  }
}
