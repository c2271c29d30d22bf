/* Stand-in for Niagara's javax.baja.xml.XParser: parses an XML document (through javax.xml's SAX
   parser) into XElem trees, attributes in document order. Text made only of white space is dropped. */
package javax.baja.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XParser
{
  /** A parser of the stream; parsing leaves the stream open (it may be an entry of a zip). */
  public static XParser make(InputStream in) { return new XParser(in, false); }

  public static XParser make(File file) throws IOException { return new XParser(new FileInputStream(file), true); }

  /** A parser of the XML text. */
  public static XParser make(String xml) { return new XParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true); }

  private XParser(InputStream in, boolean close)
  {
    this.in = in;
    this.close = close;
  }

  /** Parses the document and returns its root element. */
  public XElem parse() throws Exception
  {
    InputStream keepOpen = new FilterInputStream(in) { public void close() {} };
    try
    {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Handler h = new Handler();
      f.newSAXParser().parse(keepOpen, h);
      return h.root;
    }
    finally
    {
      if (close) in.close();
    }
  }

  private static final class Handler extends DefaultHandler
  {
    public void startElement(String uri, String localName, String qName, Attributes attrs)
    {
      XElem e = new XElem(qName);
      for (int i = 0; i < attrs.getLength(); i++)
      {
        e.attrNames.add(attrs.getQName(i));
        e.attrValues.add(attrs.getValue(i));
      }
      if (open.isEmpty()) root = e;
      else open.peek().elems.add(e);
      open.push(e);
    }

    public void endElement(String uri, String localName, String qName)
    {
      XElem e = open.pop();
      if (e.text.toString().trim().isEmpty()) e.text.setLength(0);
    }

    public void characters(char[] ch, int start, int length)
    {
      if (!open.isEmpty()) open.peek().text.append(ch, start, length);
    }

    final Deque<XElem> open = new ArrayDeque<>();
    XElem root;
  }

  private final InputStream in;
  private final boolean close;
}
