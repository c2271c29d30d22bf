/*
 * Checks the login page the station serves when the web service's login template is set to
 * BWSLoginTemplate, in three states: the plain page, a failed login (state=1) and a password reset
 * (state=2). The template setting is saved first and put back in the finally block, so the station
 * that other tests share keeps its own template.
 */
package com.belvanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.baja.sys.Sys;
import javax.baja.web.BWebService;

import org.junit.Test;

import com.belvanor.service.BSegManBacnet;

import standin.TestStation;

/** The station's web login (/login) written by BWSLoginTemplate, as the web service's loginTemplate. */
public class BWSLoginTemplateTest
{
  @Test
  public void writesTheLoginPageForEachState() throws Exception
  {
    TestStation.get();
    BWebService web = (BWebService)Sys.getService(BWebService.TYPE);
    String before = web.getLoginTemplate();
    // The template is named by the type's string form, and it is set before any request below so
    // that every page is written by BWSLoginTemplate.
    web.setLoginTemplate(BWSLoginTemplate.TYPE.toString());
    try
    {
      // The expected title is read from the SegMan service's config, so the check follows whatever
      // station title that config holds.
      String title = BSegManBacnet.findService().getConfig().getStationtitle();
      TestStation.Response r = TestStation.get("/login");
      assertEquals(200, r.code);
      assertTrue(r.body, r.body.contains("<title>" + title + "</title>") && r.body.contains("<form method='post' action='/login'>"));
      assertTrue(r.body.contains("id='state' name='state' value='0'") && r.body.contains("return doLogin();"));
      // State 0 must show neither the failure message nor the reset form's password field.
      assertFalse(r.body.contains("Login Failed") || r.body.contains("password1"));

      r = TestStation.get("/login?state=1");
      assertTrue(r.body, r.body.contains("Login Failed") && !r.body.contains("password1"));

      r = TestStation.get("/login?state=2");
      assertTrue(r.body, r.body.contains("Password Reset") && r.body.contains("id='password1'")
        && r.body.contains("login.doResetPassword()") && r.body.contains("id='resetToken'"));
    }
    finally
    {
      web.setLoginTemplate(before);
    }
  }
}
