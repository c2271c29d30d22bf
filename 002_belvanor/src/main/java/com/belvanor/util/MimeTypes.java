package com.belvanor.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Content types of the dashboard's static files, by file extension.
 */
public class MimeTypes
{
	/** The default for an extension that is not known. */
	private static final String DEFAULT_TYPE = "application/octet-stream";

	/** Content types that are worth sending gzipped when the client accepts it. */
	public static final Set<String> GZIPPED_TYPES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"text/html", "text/css", "text/plain", "text/xml", "text/csv",
			"application/javascript", "application/json", "application/xml", "image/svg+xml")));

	private static final Map<String, String> types = new HashMap<String, String>();
	static
	{
		types.put("html", "text/html");
		types.put("htm", "text/html");
		types.put("css", "text/css");
		types.put("js", "application/javascript");
		types.put("json", "application/json");
		types.put("map", "application/json");
		types.put("xml", "application/xml");
		types.put("txt", "text/plain");
		types.put("csv", "text/csv");
		types.put("png", "image/png");
		types.put("jpg", "image/jpeg");
		types.put("jpeg", "image/jpeg");
		types.put("gif", "image/gif");
		types.put("svg", "image/svg+xml");
		types.put("ico", "image/x-icon");
		types.put("woff", "font/woff");
		types.put("woff2", "font/woff2");
		types.put("ttf", "font/ttf");
		types.put("eot", "application/vnd.ms-fontobject");
		types.put("pdf", "application/pdf");
		types.put("zip", "application/zip");
	}

	/**
	 * The content type for a file extension (without the dot, any case).
	 */
	public static String lookupMimeType(String ext)
	{
		if (ext == null) return DEFAULT_TYPE;
		String type = types.get(ext.trim().toLowerCase());
		return type == null ? DEFAULT_TYPE : type;
	}
}
