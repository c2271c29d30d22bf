/*
 * Parses an XML request string into a Networks object with JAXB on its own thread, then hands the
 * result to NetworkController to program the networks. run calls unmarshalXml. On success it logs
 * the elapsed time and free memory when LOGLEVEL is above zero, sets the shared StatusAction
 * message and a percentage of 5, and starts programming. On a parse failure, unmarshalXml resets
 * the status and clears the upload and send in-progress flags, and run stops there. startTime is
 * static, so every instance shares it.
 */
package com.belvanor.lmcsserver.xml;

import com.belvanor.lmcsserver.Logger;
import com.belvanor.lmcsserver.NetworkController;
import com.belvanor.lmcsserver.actions.SendAction;
import com.belvanor.lmcsserver.actions.StatusAction;
import com.belvanor.lmcsserver.actions.UploadAction;
import com.belvanor.lmcsserver.config.ConfigManager;
import com.belvanor.lmcsserver.xml.dto.Networks;
import com.belvanor.lmcsserver.xml.dto.ObjectFactory;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class JaxbUnmarshaller extends Thread {
	public static final Logger log = Logger.getLog("LmcsServer");
	public static long startTime;
	private String xmlText = "";
	/**
	 * Only chooses which status message run shows; parsing and programming are the same either
	 * way.
	 */
	private boolean doingSend = false;

	public JaxbUnmarshaller(String xml, boolean doingSend) {
		this.xmlText = xml;
		this.doingSend = doingSend;
	}

	@Override
	public void run() {
		//get some statistical data for logging
		startTime = System.currentTimeMillis();
		//run it!!!
		Networks xmlNetworks = unmarshalXml();
		if (xmlNetworks != null) {
			long endTime = System.currentTimeMillis();
			if (ConfigManager.get(ConfigManager.ConfigSetting.LOGLEVEL) > 0) {
				// Milliseconds are divided by a float to keep fractions, for example 2500 ms
				// becomes 2.5 secs.
				float secs = (endTime - startTime) / 1000f;
				log.message("Finished unmarshalling XML into Java. Took "
						+ secs + " secs.");
				log.message("Available memory = " + getFreeMemory() + " mb.");
			}
			String method = "Device programming in-progress";
			if (doingSend) {
				method = "Message SEND & receive in-progress";
			}
			StatusAction.message = "" + method;
			StatusAction.setPercentage(5);
			new NetworkController(xmlNetworks).programAllNetworks();
		}
	}

	/**
	 * Converts the raw XML into our object form
	 * 
	 * @return the parsed networks, or null if the XML couldn't be parsed
	 */
	private Networks unmarshalXml() {
		Networks networks;
		try {
			// The context is built from the dto package, loaded through ObjectFactory's class
			// loader.
			JAXBContext jc = JAXBContext.newInstance(
					"com.belvanor.lmcsserver.xml.dto",
					ObjectFactory.class.getClassLoader());
			Unmarshaller u = jc.createUnmarshaller();
			StringReader reader = new StringReader(this.xmlText);
			InputSource isource = new InputSource(reader);
			// Parser with external entities and DTDs turned off
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			// Passing a SAXSource makes JAXB read through the parser set up above rather than one
			// of its own.
			networks = (Networks) u.unmarshal(new SAXSource(xmlReader, isource));
		} catch (Exception e) {
			// Exception thrown when unmarshalling.
			StatusAction.message = "Fatal Error: XML Request couldn't be parsed.";
			StatusAction.setPercentage(0);
			// Clearing both flags lets a new upload or send start after a failed parse.
			UploadAction.inProgress = false;
			SendAction.inProgress = false;
			e.printStackTrace();
            log.message(3, "Full XML input:\n" + this.xmlText);
			return null;
		}
		return networks;
	}

	private long getFreeMemory() {
		long freeMemory = 0L;
		// Asks for garbage collection three times before reading free heap. Integer division then
		// turns bytes into whole megabytes, for example 3,500,000 bytes gives 3.
		for (int i = 0; i < 3; i++) {
			System.gc();
		}
		freeMemory = Runtime.getRuntime().freeMemory();
		return freeMemory / (1024L * 1024L);
	}
}
