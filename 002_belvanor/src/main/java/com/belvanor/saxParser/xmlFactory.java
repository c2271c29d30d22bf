package com.belvanor.saxParser;

import java.io.InputStream;

import javax.baja.file.BIFile;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Parses an uploaded XML file (the LMCS export read by BTaskLmcsImport) into a DOM document.
 */
public class xmlFactory
{
	public static Document getXML(BIFile file) throws Exception
	{
		InputStream in = file.getInputStream();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are not fetched
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(in);
			doc.getDocumentElement().normalize();
			return doc;
		}
		finally
		{
			in.close();
		}
	}
}
