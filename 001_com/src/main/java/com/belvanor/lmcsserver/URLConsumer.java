/*
 * Splits a path into segments on a stack, which callers consume in URL order with pop and rebuild
 * with toString or toPath, the latter also cutting any query or fragment from the last segment.
 */
package com.belvanor.lmcsserver;

import java.util.EmptyStackException;
import java.util.Stack;

public class URLConsumer {
	private Stack<String> url;
	
	public URLConsumer(String uri) {
		url = new Stack<String>();
	
		// Trimming one slash at each end keeps split from yielding empty end segments: "/a/b/"
		// gives a and b.
		if (uri.startsWith("/")) {
			uri = uri.substring(1);
		}
		if (uri.endsWith("/")) {
			uri = uri.substring(0, uri.length() - 1);
		}

		String[] parts = uri.split("/");

		// Reverse pushing puts the first segment on top.
		for (int i = parts.length - 1; i >= 0; i--) {
			url.push(parts[i]);
		}
	}

	public String pop() {
		try {
			return url.pop();
		} catch (EmptyStackException ex) {
			return "";
		}
	}

	public String toPath() {
		String[] parts = new String[url.size()];
		String[] normal = new String[url.size()];
		// copyInto starts at the stack bottom, so index 0 is the last segment; "b?x=1" becomes
		// "b".
		url.copyInto(parts);

		if (parts.length > 0){
			String lastPart = parts[0];

			if (lastPart.contains("?")) {
				lastPart = lastPart.substring(0, lastPart.indexOf('?'));
			} else if (lastPart.contains("#")) {
				lastPart = lastPart.substring(0, lastPart.indexOf('#'));
			}

			normal[parts.length - 1] = lastPart;

			// Remaining entries are reversed into URL order.
			for (int i = parts.length - 1; i >= 1; i--) {
				normal[parts.length - i - 1] = parts[i];
			}

			return join(normal, "/");
		} else {
			return "";
		}
	}
	
	public String toString() {
		String[] parts = new String[url.size()];
		String[] normal = new String[url.size()];
		url.copyInto(parts);

		for (int i = parts.length - 1; i >= 0; i--) {
			normal[parts.length - i - 1] = parts[i];
		}

		return join(normal, "/");
	}

	public URLConsumer copy() {
		String[] parts = new String[url.size()];
		url.copyInto(parts);
		// Re-parsing the remaining segments makes the copy start at the current position.
		return new URLConsumer(toString());
	}

	public static String join(String[] s, String glue) {
		String ret = "";
		int k = s.length;
		if (k == 0) {
			return ret;
		}
		StringBuilder out = new StringBuilder();
		for (int x = 0; x < k - 1; ++x) {
			out.append(s[x] + glue);
		}
		out.append(s[k - 1]);
		return out.toString();
	}

}
