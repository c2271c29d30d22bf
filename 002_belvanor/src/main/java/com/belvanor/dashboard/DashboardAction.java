package com.belvanor.dashboard;

import java.util.regex.Matcher;

import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

public class DashboardAction {
    //Every action should override this method
    public void execute(Matcher regexResult, WebOp op) throws Exception {
        //All subclasses should implement the actual functionality
        HttpServletRequest req = op.getRequest();
        throw new Exception(req.getMethod() + " " + req.getRequestURI() + " is not implemented.");
    }
}
