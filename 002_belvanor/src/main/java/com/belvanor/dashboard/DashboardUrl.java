/*
 * Splits a dashboard request path into prefix, version, resource and optional identifiers, and
 * converts h-prefixed identifiers into handle form.
 */
package com.belvanor.dashboard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DashboardUrl
{
	public String identifier2;
	public String resource2;
	public String identifier;
	public String resource;
	public String version;
	public String prefix;
	
	public static DashboardUrl make(String url)
	{
		DashboardUrl retVal = new DashboardUrl();
		
		// The version must be v followed by a single digit, so v10 fails to match. Example:
		// "/api/v1/groups/h123/devices/h45" gives prefix api, version v1, resource groups,
		// identifier h123, resource2 devices and identifier2 h45.
		Pattern p = Pattern.compile("/?(\\w+)/(v\\d{1})/(\\w+)/?([^/]+)?/?(\\w+)?/?(\\w+)?/?");
		Matcher m = p.matcher(url);

		if (!m.matches())
		{
			throw new IllegalArgumentException("URL Doesn't match pattern");
		}
		
		retVal.prefix = m.group(1);
		retVal.version = m.group(2);
		retVal.resource = m.group(3);
		retVal.identifier = m.group(4);
		if(retVal.identifier != null)
		{
			// An identifier that starts with h and a digit or plus sign gets a colon inserted, so
			// h123 becomes h:123. identifier2 is never converted.
			Pattern ordPattern = Pattern.compile("h[\\d+].*");
			Matcher ordMatcher = ordPattern.matcher(retVal.identifier);
			if (ordMatcher.matches())
			{
				retVal.identifier = "h:" + retVal.identifier.substring(1);
			}
		}
		retVal.resource2 = m.group(5);
		retVal.identifier2 = m.group(6);
		
		return retVal;
	}
}
