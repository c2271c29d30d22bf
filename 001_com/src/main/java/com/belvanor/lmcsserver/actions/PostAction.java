/*
 * Base for actions that take a request body; readBody returns the whole input stream as one
 * string.
 */
package com.belvanor.lmcsserver.actions;

import java.util.Scanner;

import javax.baja.web.WebOp;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("javadoc")
public class PostAction extends DashboardAction {

	protected String readBody(WebOp op) throws Exception {
		HttpServletRequest req = op.getRequest();
		ServletInputStream in = req.getInputStream();
		Scanner s = new Scanner(in);
		// The \A delimiter matches only at input start, so next() returns the entire body as one
		// token; an empty body makes next() throw.
		String xmlContent = s.useDelimiter("\\A").next();
		s.close();
		return xmlContent;
	}
}
