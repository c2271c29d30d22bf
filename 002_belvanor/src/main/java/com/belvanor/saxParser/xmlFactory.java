package com.belvanor.saxParser;

import java.io.InputStream;

import javax.baja.file.BIFile;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Parses an uploaded XML file (the LMCS export read by BTaskLmcsImport) into a DOM document.
 */
public class xmlFactory
{
	/**
	 * Parse the file; external entities and DTDs are not resolved.
	 */
	public static Document getXML(BIFile file) throws Exception
	{
		if (file == null) throw new IllegalArgumentException("no file to parse");

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);

		DocumentBuilder db = dbf.newDocumentBuilder();
		InputStream in = file.getInputStream();
		try
		{
			Document doc = db.parse(in);
			doc.getDocumentElement().normalize();
			return doc;
		}
		finally
		{
			in.close();
		}
	}
}
