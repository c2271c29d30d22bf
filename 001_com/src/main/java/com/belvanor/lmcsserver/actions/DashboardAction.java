package com.belvanor.lmcsserver.actions;

import java.util.regex.Matcher;

import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

public class DashboardAction {

	/**
	 * Handle a web request.
	 * You most likely will need to override this method.
	 * @param uri The Matcher containing the url, should have at least 1 capturing group; group(1) is the only part of the url you are allowed to handle
	 * @param op The WebOp object
	 * @throws Exception Possible exception
	 */
	public void execute(Matcher uri, WebOp op) throws Exception {
		HttpServletRequest req = op.getRequest();
		throw new Exception(req.getMethod() + " " + req.getRequestURI() + " is not implemented.");
	}

}
