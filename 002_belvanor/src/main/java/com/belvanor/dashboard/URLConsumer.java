package com.belvanor.dashboard;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 *
 * LIFO to parse a URL and easily interact with
 *
 */
public class URLConsumer {

  private Stack<String> url = new Stack<String>();

  public URLConsumer(String url) {
    if (url.startsWith("/"))
      url = url.substring(1);

    if (url.endsWith("/"))
      url = url.substring(0, url.length() - 1);

    String[] stuff = url.split("/");
    for (int i = stuff.length - 1; i >= 0; i--) {
      this.url.push(stuff[i]);
    }

  }

  public String pop() {
    try {
      return this.url.pop();
    } catch (EmptyStackException e) {
      return "";
    }
  }

  /**
   * @return The remaining path joined with "/". Cuts off extra bits after
   *         a ? or # (query string or page anchor) in the last segment.
   */
  public String toPath() {
    String url[] = new String[this.url.size()]; // Stack to String Array. LIFO,
                                                // not reversed.
    String path[] = new String[this.url.size()]; // String array in correct
                                                 // order

    this.url.copyInto(url);

    if (url.length > 0) {
      String page = url[0];

      if (page.contains("?"))
        page = page.substring(0, page.indexOf('?')); // Cut off GET params
      else if (page.contains("#"))
        page = page.substring(0, page.indexOf('#')); // Cut off anchors

      path[url.length - 1] = page;
      for (int i = url.length - 1; i >= 1; i--) { // Reverse the array
        path[url.length - 1 - i] = url[i];
      }

      return join(path, "/");
    }

    return "";
  }

  @Override
  public String toString() {
    String url[] = new String[this.url.size()]; // Stack to String Array. LIFO,
                                                // not reversed.
    String path[] = new String[this.url.size()]; // String array in correct
                                                 // order

    this.url.copyInto(url);

    for (int i = url.length - 1; i >= 0; i--) { // Reverse the array
      path[url.length - 1 - i] = url[i];
    }

    return join(path, "/");
  }
  
  public URLConsumer copy() {
	  // toString() yields the remaining segments in URL order
	  return new URLConsumer(toString());
  }

  public static String join(String parts[], String join) {
    if (parts.length == 0)
      return "";
    else {
      StringBuilder sb = new StringBuilder();
      int i = 0;
      for (; i < parts.length - 1; i++) {
        sb.append(parts[i] + join);
      }
      return sb.toString() + parts[i];
    }
  }

  public static void main(String args[]) {
    URLConsumer test1 = new URLConsumer(
        "/dashboard/v1/groups/h:1234/devices/compare");
    System.out.println(test1.toString());

    URLConsumer test2 = new URLConsumer(
        "/dashboard/v1/groups/h:1234/devices/compare");
    System.out.println(test2.toPath());

    URLConsumer test3 = new URLConsumer("/dashboard/index.html");
    System.out.println(test3.toPath());

    URLConsumer test4 = new URLConsumer(
        "/dashboard/folder1/folder2/index.html#header");
    System.out.println(test4.toPath());

    URLConsumer test5 = new URLConsumer(
        "/dashboard/index.html?test=7&another=4");
    System.out.println(test5.toPath());

  }
}
