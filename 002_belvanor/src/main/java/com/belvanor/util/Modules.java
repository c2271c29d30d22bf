/*
 * Builds a JSON array that lists each file in the installation's modules directory, with the
 * vendorVersion attribute read from the meta-inf/module.xml entry inside each jar.
 * getModuleVersions walks the directory and calls getModuleVersion for each jar. That method
 * streams the jar's zip entries and hands the matching entry to parseXmlFile. The array is built
 * once, kept in a static field and returned on every later call, and the method's synchronization
 * means only one thread builds it.
 */
package com.belvanor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.baja.log.Log;
import javax.baja.sys.Sys;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Modules {
	
	/**
	 * Once set it is never refreshed, so jars added or changed after the first call do not show
	 * up.
	 */
	private static JSONArray versions = null; //cached after the first call
	
	public static synchronized JSONArray getModuleVersions() throws IOException{
		
		String mDir = null;
		try {
			mDir = Sys.getBajaHome().getCanonicalPath() + "/modules";
		} catch (IOException e) {
			log.message("Failed to get module versions");
		}
		File moduledir = new File(mDir);
		
		if (!moduledir.isDirectory()){
			log.message(moduledir + "is a directory");
		}
		
		// The directory listing above runs on every call, but the jars are only read while this
		// cache is empty.
		if (versions == null){ //versions have not been obtained yet
			JSONArray moduleResult = new JSONArray();
			for (File file : moduledir.listFiles()){
				// Subdirectories and non-jar files keep this empty string; a jar whose module.xml
				// is missing or unreadable gets null from getModuleVersion instead.
				String version = "";
				//only read from .jar files
				if (file.getName().endsWith(".jar") && file.isFile())
					version = getModuleVersion(file.getAbsolutePath());
				JSONObject currentModule = new JSONObject();
				
				// Each entry looks like {"name":"x.jar","version":...}, in the order listFiles
				// returns the files.
				currentModule.put("name",file.getName());
				currentModule.put("version", version);
				
				moduleResult.put(currentModule);
			}
			versions = moduleResult;
		}
		return versions;
	}
	
	/**
	 * Unzips a file and gathers the vendor version from the meta-inf/module.xml file of the .jar file
	 * @param filePath path to .jar file
	 * @return String vendor version at the specified .jar file
	 */
	private static String getModuleVersion(String filePath){
		// Stays null unless a matching entry is found and parsed.
		String version = null;
		
		ZipInputStream zipis;
		try {
			FileInputStream fis = new FileInputStream(filePath);
			zipis = new ZipInputStream(fis);
			
			ZipEntry entry=null;
			// The comparison with equals is exact and case-sensitive, so only this lowercase path
			// matches.
			String fileToRead = "meta-inf/module.xml";
			while ((entry = zipis.getNextEntry()) != null){
		
				if(entry.getName().equals(fileToRead) && !entry.isDirectory()){
					try {
						
						// At this point zipis yields only the bytes of the current entry, so the
						// parser reads just module.xml.
						Document doc = parseXmlFile(zipis);
						if (doc != null){
							Element element = doc.getDocumentElement();
							version = element.getAttribute("vendorVersion");
							
							try{
								zipis.closeEntry();
							}catch (Exception e){}
							log.message("Successfully retrieved vendor version:" + version);
							// Stops scanning at the first successful parse; if the parse returns
							// null, the loop goes on to later entries.
							break;
						}
						
					}catch (Exception e){
						log.message("Failed to aquire vendor version");
						e.printStackTrace();
					}
				}
				try{
					zipis.closeEntry();
				}catch (Exception e){}
			}
			zipis.close();
			
		}catch (Exception e){
			e.printStackTrace();
			
		}
		
		return version;
		
	}

	/**
	 * Returns null on any configuration, parse or read error instead of throwing.
	 */
	private static Document parseXmlFile(InputStream in) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in);
			return doc;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static Log log = Log.getLog("com.belvanor.util");
	
}
