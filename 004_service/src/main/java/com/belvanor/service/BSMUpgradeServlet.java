/*
 * Serves a web page for uploading an upgrade zip, installs the archive's contents on the station
 * host, and offers a page that reboots the platform. doGet picks the upload form or the reboot
 * page by URI. doPost extracts the upload into a goi folder under the station home, compares a
 * CHECKSUM value from version.conf with a byte count gathered during extraction, and then moves
 * jar modules, firmware files and the GUI folders into place. The static upgradeInProgress flag is
 * read and set by the form page, the post handler and the reboot page, so one of them can refuse
 * work while another holds it. The filesize and installedModuleNames fields are filled during a
 * post and read back when its response page is built.
 */
package com.belvanor.service;

import com.tridium.platform.BSystemPlatformService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.hx.HxOp;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BWebService;
import javax.baja.web.BWebServlet;
import javax.baja.web.WebOp;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * Routing compares request URIs against the servletName value as a prefix, while the form action
 * and the links written into the pages use the fixed path /smupgrade.
 */
public class BSMUpgradeServlet extends BWebServlet {
	
	
	
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Property "servletName"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code servletName} property.
   * This is the URI path of the servlet
   * @see #getServletName
   * @see #setServletName
   */
  public static final Property servletName = newProperty(1,"smupgrade",null);
  
  /**
   * Get the {@code servletName} property.
   * This is the URI path of the servlet
   * @see #servletName
   */
  public String getServletName() { return getString(servletName); }
  
  /**
   * Set the {@code servletName} property.
   * This is the URI path of the servlet
   * @see #servletName
   */
  public void setServletName(String v) { setString(servletName,v,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSMUpgradeServlet.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

private static boolean upgradeInProgress = false;
	
    /**
     * Running byte count for the checksum test; doPost seeds it to 31 before extraction, and
     * unzipToDest adds the size of every written entry except version.conf.
     */
    private int filesize = 0;
    /**
     * Basenames of jars moved by installModule during the current post; doPost recreates it at the
     * start of each post, and the response page lists its contents.
     */
    private Vector<String> installedModuleNames = null;
    
    /**
     * Page prefix through the end of head, carrying the charset and the noshow/normal classes that
     * the inline scripts toggle to hide and reveal page sections; getHeader appends the rest of
     * each page's opening.
     */
    private final static String HTML_HEADER =  "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
            				                   "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">\n" +
            				                   "<head>\n  " +
            				                   "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" />\n  " +
            				                   "<style type=\"text/css\">\n" +
            				                   "    .body {\n" +
            				                   "      font-size: 10pt;\n" +
            				                   "    }\n" +
            				                   "    .noshow {\n" +
            				                   "      display:none;\n" +
            				                   "    }\n" +
            				                   "    .normal {\n" +
            				                   "      display:block;\n" +
            				                   "    }\n" +
            				                   "    #logoffbtn {\n" +
            				                   "      float:right;\n" +
            				                   "    }\n" +
            		                           "  </style>\n"+
                    		                   "</head>\n";




	@Override
	public boolean isParentLegal(BComponent p){
		if(!isRunning()) return true;
		if(p.getName().equals("WebService") && p instanceof BWebService)
			return true;
		return false; 
	}
	
	public void doGet(WebOp op) throws Exception{
		// URIs are compared case-insensitively, so /SMUPGRADE/Upgrade.html also reaches the form;
		// any other path falls through to the base servlet.
		String uri = op.getRequest().getRequestURI();
		String servPrefix = "/"+getServletName();
		if(uri.equalsIgnoreCase(servPrefix+"/upgrade.html")){
			upgrade(op);
		}else if(uri.equalsIgnoreCase(servPrefix+"/reboot-request.html")){
			reboot(op);
		}else{
			super.doGet(op);
		}
	}
	
	@Override
	public void serviceStarted() throws Exception{
		super.serviceStarted();
	}

	
	public void doPost(WebOp op) throws Exception{ 
		// Only postgui.html does any work; a post to any other URI goes straight to the response
		// page with every flag false, which renders the unzip error.
		boolean modulesInstalled = false; 
		boolean firmwareInstalled = false;
		boolean guiInstalled = false;
		boolean goodChecksum = false;
		boolean goodZip = false; 
		String servPrefix = "/"+getServletName();
		String uri = op.getRequest().getRequestURI();
		// Recreated here because the response page lists whatever installModule adds during this
		// request.
		installedModuleNames = new Vector<>();
		if(uri.equalsIgnoreCase(servPrefix+"/postgui.html")){
			// When another post is being handled, the newly uploaded file is still deleted before
			// the rejection page goes out, so rejected uploads are not left on disk.
			if(upgradeInProgress){
				HxOp hxop = new HxOp(op);
				// The hidden upgradefilename field is filled by the form's setFilename script, and
				// the file is looked at only when that field is present.
				if(hxop.getFormValue("upgradefilename")!=null){
					BIFile fileitem = hxop.getFile("upgradefile");
					
					if(fileitem!=null){
						try{
							fileitem.delete();
							
						}catch(IOException e){ }
					}
				}
				
				rejectPost(op);
				return;
			}
			// Set before any extraction and cleared in the finally block, so the flag is released
			// even when a step throws.
			upgradeInProgress = true;
			try{
			HxOp hxop = new HxOp(op);
			if(hxop.getFormValue("upgradefilename")!=null){
				BIFile fileitem = hxop.getFile("upgradefile");
				if(fileitem!=null){
					String filePath = fileitem.getFilePath().toString();
					String stationHome = Sys.getStationHome().getCanonicalPath();
					String dir = stationHome+"/goi";
										
					// The goi work folder is deleted and recreated on every post, so files from an
					// earlier archive cannot mix with this one.
					BFileSystem.INSTANCE.delete(new FilePath(dir));
					File f = new File(dir);
					f.mkdir();
					
					// Seed for the checksum count; unzipToDest adds to it. For 1000 extracted
					// bytes the count ends at 1031, so version.conf must hold CHECKSUM=7558,
					// because 1031*7 = 7217 and 1031%345 = 341.
					filesize = 31;
					// The uploaded file's path string loses its first six characters and is
					// resolved under the station home; extraction succeeds only when version.conf
					// is present and no entry resolves outside goi.
					goodZip = unzipToDest(stationHome+"/"+filePath.substring(6), dir, "version.conf");
	
					if(goodZip){
						Properties vers = null;
						try{
							vers = loadVersions();
							// A missing CHECKSUM key defaults to -1; a non-numeric value or an
							// unreadable file throws into the catch below, leaving goodChecksum
							// false.
							int checksum = Integer.parseInt(vers.getProperty("CHECKSUM", "-1"));
							goodChecksum = (checksum==(filesize*7+(filesize%345)));
						}catch(Exception e){
							log.message("Unable to open properties file.");
						}

						if(goodChecksum){
							String[] moduleNames = null;
							// Jars named in this list are installed whatever their version; every
							// other jar in goi must pass isNewModuleGood first.
							moduleNames = new String[1];
							moduleNames[0] = "lmxm.jar";
								
							// installGUI must run last because it moves the whole goi folder to
							// gui; run earlier, it would leave nothing for the module and firmware
							// steps to find.
							modulesInstalled = installModules(dir, moduleNames);
							firmwareInstalled = installBCFirmware(dir, stationHome+"/ws");
							guiInstalled = installGUI(dir, stationHome);
						}else{
							log.message("Invalid upgrade file. ");
						}
					}
					
					try{
						// Deletes the work folder whatever the outcome; after a successful GUI
						// install the folder has already been moved away, and the error is
						// ignored.
						BFileSystem.INSTANCE.delete(new FilePath(dir));
					}catch(IOException e){
					}

					try{
						fileitem.delete();
					}catch(IOException e){
					}
					
				}else{
					log.message("could not find file");
				}
			}
			}finally{
				upgradeInProgress = false;
			}
		}
		upgradeInProgress = false;
		// Besides the flags, the response page also reads installedModuleNames, which this request
		// has just filled.
		response(op, goodChecksum, goodZip, firmwareInstalled, modulesInstalled, guiInstalled);
	}
	
	private boolean installModules(String src, String[] defaultList){
		// Scans only the top level of src for names ending in .jar, in any case, and returns true
		// when at least one jar was moved; with no jars it returns false. For example, with the
		// default list holding lmxm.jar, a file named LMXM.JAR is always installed, while
		// other.jar goes in only if its version check passes.
		File media = new File(src);
		File[] files = media.listFiles();
		boolean updated = false;
		for(File f : files){
			if(f!=null && f.isFile() && (getExtension(f.getName().toLowerCase()).equals("jar"))){
				
				//Always install modules from the default list, regardless of version
				boolean found = false;
				for(String name : defaultList){
					if(f.getName().toLowerCase().equals(name.toLowerCase())){
						found = true;
						break;
					}
				}

				if(found){
					if(installModule(f.getAbsolutePath())) updated = true;
				}else{
					if(isNewModuleGood(f.getAbsolutePath()))
						if(installModule(f.getAbsolutePath())) updated = true;
				}
			}
		}
		return updated;
	}
	
	private String getExtension(String f){
		// Returns the text after the last dot, or an empty string for null, for a name with no
		// dot, or for a name ending in a dot; for example, a.b.jar gives jar and jar. gives an
		// empty string.
		String ext = "";
		if(f != null){
			int i = f.lastIndexOf('.');

		    if (i>-1 && f.length()-1 > i) {
		        ext = f.substring(i+1);
		    }
		}
		return ext;
	}

//---------
	private boolean installGUI(String src, String dest){
		// Both a js folder and an index.html file must exist at the top of src before anything is
		// changed. When src also holds a dashboard folder, it first replaces dest/dashboard, so it
		// is not carried into gui. Then dest/gui is deleted and the whole src folder is moved into
		// its place.
		FilePath destFolder = new FilePath(dest+"/gui");
		FilePath destFolderDashboard = new FilePath(dest+"/dashboard");
		FilePath srcFolder = new FilePath(src);
		FilePath srcFolderDashboard = new FilePath(src+"/dashboard");
		File js = new File(src+"/js");
		File index = new File(src+"/index.html");
		if(!js.exists() || !js.isDirectory() || !index.exists() || !index.isFile()){
			return false;
		}
		try{
			if(new File(src+"/dashboard").isDirectory()){
				BFileSystem.INSTANCE.delete(destFolderDashboard);
				BFileSystem.INSTANCE.move(srcFolderDashboard, destFolderDashboard);
			}

			BFileSystem.INSTANCE.delete(destFolder);
			BFileSystem.INSTANCE.move(srcFolder, destFolder);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	private boolean installBCFirmware(String src, String dest){
		// Both lmbc.bin and lmbc.ver must be present; existing copies in dest are deleted first,
		// and then each file is moved by an external mv process whose standard output is copied to
		// the log line by line.
		File bin = new File(src+"/lmbc.bin");
		File ver = new File(src+"/lmbc.ver");
		if(!bin.exists() || !bin.isFile() || !ver.exists() || !ver.isFile()){
			return false;
		}else{
			InputStream stdInput = null;
			try{
				BFileSystem.INSTANCE.delete(new FilePath(dest+"/lmbc.bin"));
				BFileSystem.INSTANCE.delete(new FilePath(dest+"/lmbc.ver"));
				
				// The command is a single string, which Runtime.exec splits on whitespace, so src
				// and dest must not contain spaces.
				Process process = Runtime.getRuntime().exec("mv "+src+"/lmbc.bin"+" "+dest+"/lmbc.bin");
				stdInput = process.getInputStream();
				BufferedReader stdout = new BufferedReader(new InputStreamReader(stdInput));
				String s = null;
				// Reading until end of stream waits for mv to close its output, so the second move
				// starts only after the first has finished.
				while((s = stdout.readLine())!=null){
					log.message(s);
				}
				Process process2 = Runtime.getRuntime().exec("mv "+src+"/lmbc.ver"+" "+dest+"/lmbc.ver");
				stdInput = process2.getInputStream();
				BufferedReader stdout2 = new BufferedReader(new InputStreamReader(stdInput));
				String s2 = null;
				while((s2 = stdout2.readLine())!=null){
					log.message(s2);
				}
				return true;
			}catch(Exception e){
				log.message(e.getMessage());
				e.printStackTrace();
				return false;
			}//end try
		}
	}

	
	private String basename(String filepath){
		// Returns the text after the last slash, or the whole string when it has no slash or ends
		// in one; for example, /x/goi/a.jar gives a.jar and /x/ stays /x/.
		int i = filepath.lastIndexOf('/');
		if(i>-1 && i<filepath.length()-1){
			return filepath.substring(i+1);	
		}
		return filepath;
	}
	
	//false = cannot install
	//true = can install
	private boolean isNewModuleGood(String filepath){
		String currentVer = "";
		String newVer = "";
		String path = "";
		
		try {
			path = Sys.getBajaHome().getCanonicalPath();
		} catch (IOException e) {
			return false;
		}
		
		currentVer = getModuleVersion(path+"/modules/" +basename(filepath));
		newVer = getModuleVersion(filepath); 
		
		if(newVer == null) return false;
		if(currentVer == null) return true;
		return  (convertBuildVersionString(newVer) >= convertBuildVersionString(currentVer));
	}
	
	private boolean installModule(String filepath){
		// Moves the jar into the modules folder under the Baja home with mv and records its
		// basename for the response page; it returns false only when the file is missing or an
		// exception is thrown.
		File module = new File(filepath);
		if(!module.exists() || !module.isFile()){
			return false;
		}else{
			String path = "";
			try{
				path  = Sys.getBajaHome().getCanonicalPath();
				Process process = Runtime.getRuntime().exec("mv "+filepath+" "+path+"/modules");
				InputStream stdInput = process.getInputStream();
				BufferedReader stdout = new BufferedReader(new InputStreamReader(stdInput));
				String s = null;
				while((s = stdout.readLine())!=null){
					log.message(s);
				}
				installedModuleNames.add(basename(filepath));
				return true;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			
		}
	}

	private String getModuleVersion(String filepath){
		// Streams the jar looking for an entry named exactly meta-inf/module.xml, with a
		// case-sensitive match, and takes vendorVersion from its root element through XElem.get;
		// the result stays null when the file cannot be opened, the entry is absent or parsing
		// fails.
		String version = null;
		
		try{
			FileInputStream fis = new FileInputStream(filepath);
			ZipInputStream zis = new ZipInputStream(fis);
				// now iterate over all zip content
			ZipEntry ze = null;
			String matchFile = "meta-inf/module.xml";
			while((ze = zis.getNextEntry())!=null){
				if(ze.getName().equals(matchFile) && !ze.isDirectory()){
					XParser xp = null;
					try{
						xp = XParser.make(zis);
						XElem doc = xp.parse();
						version = doc.get("vendorVersion");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				zis.closeEntry();
			}
			zis.close();
		}catch(Exception e){
		}
		
		return version;
	}
	
	
	
	@SuppressWarnings("unchecked")
	private boolean unzipToDest(String filename, String destination, String checkFile){
		boolean hasValidFile = false;
		ZipFile zipfile = null;
		// the archive must contain checkFile to be accepted
		try{
	        int BUFFER = 2048;
	        String zipFile = filename;

	        BufferedOutputStream dest = null;
	        BufferedInputStream is = null;
	        ZipEntry entry;
            File dir = new File(destination);

	        zipfile = new ZipFile(new File(zipFile), ZipFile.OPEN_READ);
	        
	        // The byte-count exclusion uses this fixed name, independent of the checkFile
	        // argument.
	        String checkSumName = "version.conf";
	        Enumeration e = zipfile.entries();
	        while(e.hasMoreElements()){
	        	entry = (ZipEntry) e.nextElement();
	        	if(entry.getName().equals(checkFile))
	        		hasValidFile = true;
	        }
	        if(!hasValidFile) {
	        	log.message("Invalid zip file");
	        	zipfile.close();
		        return false;
	        }else{
	        	String tempName = "";
	        	e = zipfile.entries();
	        	while(e.hasMoreElements()){
		        	entry = (ZipEntry) e.nextElement();
		        	tempName = entry.getName();
		        	// the checksum file itself is not counted in filesize
		        	boolean chk = false;
		        	if(tempName.equals(checkSumName)) chk = true;
		        	File f = new File(dir, tempName);
		        	if(!f.getCanonicalPath().startsWith(dir.getCanonicalPath()+File.separator)){
		        		log.message("Invalid zip entry: "+tempName);
		        		zipfile.close();
		        		return false;
		        	}
		        	// Only the parent folder is created, so a directory entry itself appears only
		        	// when a file inside it is written; empty folders in the archive are not
		        	// recreated.
		        	f.getParentFile().mkdirs();
		        	
		        	if(!entry.isDirectory()){
		        		is = new BufferedInputStream(zipfile.getInputStream(entry));
		        		int count;
		
				        byte data[] = new byte[BUFFER];
				        // write the files to the disk
				        FileOutputStream fos = new FileOutputStream(f);
				        dest = new BufferedOutputStream(fos, BUFFER);
				        while ((count = is.read(data, 0, BUFFER))!= -1) {
				           // Adds the bytes of each read to the count; for example, a 5000-byte
				           // entry adds 2048, 2048 and 904.
				           if(!chk) filesize += count;
				           dest.write(data, 0, count);
				        }
				    	// close the file
				        dest.flush();
				        dest.close();
				        is.close();
		        	}//end if directory skip copy

	        	}
	        	zipfile.close();
		        return true;
	        }
		}catch(IOException e){
			// Any I/O failure, including a missing upload file, ends as false after the archive is
			// closed.
			e.printStackTrace();//log error		
			if(zipfile != null){
				try {
					zipfile.close();
		        } catch (IOException closeError) { }
			}
	        return false;
		}
	}
	
    protected int convertBuildVersionString(String ver)
    {
        int major    = -1;
        int minor    = 0;
        int revision = 0;
        
        if (ver == null || ver.length() == 0)
        {
            return -1;
        }

        for (int i = 0; i < ver.length(); i++)
        {
            if (ver.charAt(i) >= '0' && ver.charAt(i) <= '9')
            {
                // Start by finding the length of the major version number.
                // When this loop finishes, k will be the index at which
                // the first non numerical digit is found.  If k == i, then
                // there was an error.  This is indicated by setting major
                // to its default value of -1.
                int k = i;
                // k stops at the first non-digit or at the end of the string; the length checks
                // keep charAt from indexing past the end.
                while (ver.charAt(k) >= '0' && ver.charAt(k) <= '9')
                {
                    k++;
                    if (k >= ver.length())
                    {
                        break;
                    }
                }
                
                try
                {
                    if (k >= ver.length())
                    {
                        major = Integer.parseInt(ver.substring(i));
                    }
                    else
                    {
                        major = Integer.parseInt(ver.substring(i, k));
                    }
                }
                catch (NumberFormatException e)
                {
                    // A major run too long for an int, such as 99999999999, makes the whole result
                    // -1.
                    return -1;
                }
                
                // Now go back for the minor version
                for (int j = k; j < ver.length(); j++)
                {
                    if (ver.charAt(j) >= '0' && ver.charAt(j) <= '9')
                    {
                        k = j;
                        while (ver.charAt(k) >= '0' && ver.charAt(k) <= '9')
                        {
                            k++;
                            if (k == ver.length())
                            {
                                break;
                            }
                        }
                        
                        // This allows minor to remain zero in the case of an Exception
                        try
                        {
                            if (k >= ver.length())
                            {
                                minor = Integer.parseInt(ver.substring(j));
                            }
                            else
                            {
                                minor = Integer.parseInt(ver.substring(j, k));
                            }
                        }
                        catch (NumberFormatException e)
                        {
                        }

                        
                        // Now go back for the revision version
                        for (int m = k; m < ver.length(); m++)
                        {
                            if (ver.charAt(m) >= '0' && ver.charAt(m) <= '9')
                            {
                                k = m;
                                while (ver.charAt(k) >= '0' && ver.charAt(k) <= '9')
                                {
                                    k++;
                                    if (k >= ver.length())
                                    {
                                        break;
                                    }
                                }
                                
                                // This allows revision to remain zero in the case of an Exception
                                try
                                {
                                    if (k >= ver.length())
                                    {
                                        revision = Integer.parseInt(ver.substring(m));
                                    }
                                    else
                                    {
                                        revision = Integer.parseInt(ver.substring(m, k));
                                    }
                                }
                                catch (NumberFormatException e)
                                {
                                    break;
                                }
                                
                                break;
                            }
                            
                        }
                        
                        break;
                    }
                    
                }

                break;
            }
        }
        
        if (major < 0)
        {
            return major;
        }
        else
        {
            return (major * 10000000) +
                   (minor * 10000) +
                   (revision);
        }
    }

	
	private Properties loadVersions() throws IOException{
		// Reads goi/version.conf on each call, so it depends on doPost having just extracted
		// there; a missing file throws, and doPost catches it.
		String filename = Sys.getStationHome().getCanonicalPath() +"/goi/version.conf";
		FileInputStream in = new FileInputStream(filename);
		Properties props = new Properties();
		props.load(in);
		in.close();
		return props;
	}
	
	private void rejectPost(WebOp op) throws IOException{
		// Sent instead of the normal result page when a post arrives while upgradeInProgress is
		// set.
		op.setContentType("text/html");
		noCache(op);
		PrintWriter out = op.getWriter();
		out.println(getHeader("Reject Post"));
		out.println("<h2>ERROR: Post Rejected. Currently handling upgrade file.</h2>");
		out.println("</body>");
		out.println("</html>");
	}


	private void response(WebOp op, boolean goodChecksum, boolean goodZip, boolean lmbc, boolean modules, boolean gui) throws IOException{
		// The message comes from the first failing stage, unzip and then checksum. After both
		// pass, one line is printed for each step that succeeded. Only a module install adds the
		// module list and a Reboot button that links to reboot-request.html; otherwise the page
		// reads Upgrade Complete.
		op.setContentType("text/html");
		noCache(op);
		PrintWriter out = op.getWriter();
		
		out.println(getHeader("Receive Upload"));
		if(goodZip){
			if(goodChecksum){
				if(gui) 	out.println("<h3>New Gui Installed</h3>");
				if(lmbc) 	out.println("<h3>Firmware for LMBC installed</h3>");
				if(modules) { 
					out.println("<h3>The following modules installed</h3><ul>");
					for(int i = 0; i < installedModuleNames.size(); i++){
						out.println("<li>"+installedModuleNames.get(i)+"</li>");
					}
					out.println("</ul>");
					out.println("<p>To complete upgrade, click Reboot button. This will restart the JACE and activate the new SegmentManager module.</p>");
					out.println("<div style=\"text-align:center;\"><input type=\"submit\" value=\"Reboot\" onclick=\"window.location='/smupgrade/reboot-request.html';return false;\"></div>");
				}else{
					out.println("<h3>Upgrade Complete</h3>");
				}
			}else{
				out.println("<h2>ERROR: Invalid upgrade archive.</h2>");
			}
		}else{
			out.println("<h2>ERROR: Unable to unzip upgrade file</h2>");
		}
		out.println("</body>");
		out.println("</html>");
	}

	private void reboot(WebOp op) throws IOException{
		// Writes and flushes the whole page before calling reboot, so the browser receives the
		// timer page first. It sets upgradeInProgress and never clears it, so later posts and
		// reboot requests are refused until the process restarts. The inline counter reveals the
		// completed heading once minutes exceeds 3, that is, from the fourth minute.
		op.setContentType("text/html");
		noCache(op);
		PrintWriter out = op.getWriter();
		BSystemPlatformService ssp = null;
		out.println(getHeader("Reboot Segment Manager",
				"<script type=\"text/javascript\">"+
					"  var start = new Date().getTime();"+
					"  var done = false;"+
					"  function counter(){"+
					"    var diff = new Date().getTime() - start;"+
					"    var secondsElapsed = diff / 1000;"+
					"    var minutes = Math.floor(secondsElapsed / 60);"+
					"    var seconds = Math.floor(secondsElapsed % 60);"+
					"    if(minutes > 3 && !done){"+
					"      document.getElementById('completed').setAttribute(\"class\",\"normal\");"+
					"      done = true;"+
					"    }"+
					"    document.getElementById('seconds').innerHTML = seconds;"+
					"    document.getElementById('minutes').innerHTML = minutes;"+
					"    window.setTimeout(counter,500);" +
					"  }"+
				"</script>"));
		if(!upgradeInProgress){
			upgradeInProgress = true;
			// The platform service is looked up only when no upgrade is running; when the lookup
			// yields null, the page shows an error and no reboot happens.
			ssp = (BSystemPlatformService)BOrd.make("service:platform:SystemPlatformService").get();
			if(ssp!=null){
				out.println("<h2>Wait for system to reboot (about 4 minutes)...</h2>");
				out.println("<br/><br/>");
				out.println("<h2 id=\"completed\" class=\"noshow\">Complete. System Ready.</h2>");
				out.println("<div style=\"text-align:center;\">Elapsed Time: <span id=\"minutes\">0</span> minutes <span id=\"seconds\">0</span> seconds</div>");
				out.println("<script type=\"text/javascript\">window.setTimeout(counter,500);</script>");
			}else
				out.println("<h2>ERROR: Unable to access plaform. Cannot reboot Segment Manager.</h2>");
		}else
			out.println("<h2>ERROR: Upgrade in progress. Cannot reboot Segment Manager.</h2>");
		
		out.println("</body>");
		out.println("</html>");
		out.flush();
		// Runs after the closing tags are flushed, so the response is complete before the platform
		// goes down.
		if(ssp!=null)
			ssp.reboot();
	}

	
	private void upgrade(WebOp op) throws IOException{
		// The upload form is written with the noshow class and revealed only by an inline script,
		// so a browser without JavaScript sees only the noscript notice. setFilename copies the
		// chosen file path into the hidden upgradefilename field, which doPost requires before it
		// reads the file.
		op.setContentType("text/html");
		noCache(op);
		PrintWriter out = op.getWriter();
		out.println(getHeader("Reboot Segment Manager",
				"<script type=\"text/javascript\">"+
				"function setFilename(){"+
					"  var fld = document.getElementById('upgradefile');"+
					"  var name = document.getElementById('upgradefilename');"+
					"  name.value = fld.value;"+
					"}"+
					
				"function sending(){"+
				"  document.getElementById('uploadform').setAttribute(\"class\",\"noshow\");"+
				"  document.getElementById('sendingdata').setAttribute(\"class\",\"normal\");"+
				"  }"+

				"</script>"));
		if(!upgradeInProgress){
			out.println("<noscript><h2>Javascript Required</h2><br/>Please activate javascript before trying to upload firmware.</noscript>");
			out.println("<br/><br/>");
						
			out.println("<h2>Upload SegmentManager Software</h2>");
			out.println("<div id=\"uploadform\" class=\"noshow\">");
			out.println("<form method=\"post\" enctype=\"multipart/form-data\" name=\"tform2\" action=\"/smupgrade/postgui.html\" >");
			out.println("  <input type=\"hidden\" name=\"MAX_FILE_SIZE\" value=\"81920000\"/>");
			out.println("  <label>Clear All Devices, Schedules and Groups<input type=\"checkbox\" name=\"reset\" /></label> ( Recommended for Downgrades )<br/> ");
			out.println("  <input type=\"hidden\" id=\"upgradefilename\" name=\"upgradefilename\" value=\"\"/>");
			out.println("  Select Upgrade File:<input id=\"upgradefile\" name=\"upgradefile\" size=\"30\" type=\"file\" onchange=\"setFilename();\"/><br/>");
			out.println("  <br/>");
			out.println("  <br/>");
			out.println("   <input type=\"submit\" name=\"Send\" value=\"Send File\" onclick=\"sending();\" />");
			out.println("   <br/>");
			out.println("   <br/>");
			out.println("   Note: If the upgrade file is large and/or your network connection is slow, it may take a few minutes to upload the file and finish the post. Please be patient.");
			out.println("   ");
			out.println("</form>");
			out.println("</div>");
			out.println("<div id=\"sendingdata\" class=\"noshow\" > ");
			out.println("<h3>Please wait while file uploading...</h3>");
			out.println("   <br/>");
			out.println("   <br/>");
			out.println("   Note: If the upgrade file is large and/or your network connection is slow, it may take a few minutes to upload the file and finish the post. Please be patient.");
			out.println("</div>");
			out.println("");
			out.println("<script type=\"text/javascript\">");
			out.println(" document.getElementById('uploadform').setAttribute(\"class\",\"normal\");");
			out.println("</script>");
		}else{
			out.println("<h2>ERROR: Upgrade in progress. Cannot post upgrades at this time.</h2>");
			out.println("</body>");
			out.println("</html>");
		}
		out.println("</body>");
		out.println("</html>");
	}
	
	private void noCache(WebOp op){
		// Every page writer calls this before getWriter, so pages whose content depends on
		// upgradeInProgress are fetched fresh on each request.
		op.getResponse().addHeader("Cache-Control","no-cache"); //HTTP 1.1
		op.getResponse().addHeader("Pragma","No-Cache"); //HTTP 1.0
		op.getResponse().setDateHeader("Expires", 0); //prevents caching at the proxy server 
	}


	private String getHeader(String title){
		return getHeader(title, "");
	}
	
	private String getHeader(String title, String optHead){
		// Builds the page opening: the shared header, the title, the caller's script block, then
		// the body opening with a Log Off button to /logout and the title again as a centred
		// heading; callers append their content and close body and html themselves.
		return HTML_HEADER+
			"<title>"+title+"</title>\n"+
			optHead+"\n"+
			"<body>\n"+
			"<input id=\"logoffbtn\" type=\"submit\" value=\"Log Off\" onclick=\"window.location='/logout';return false;\" />\n" +
			"<h2 style=\"text-align:center;\">"+title+"</h2>\n"+
			"<br/><br/>\n";
	}

	/**
	 * Shared logger named after the package; it records upload, unzip, checksum and firmware
	 * messages and the output of the mv processes.
	 */
	private static Log log = Log.getLog("com.belvanor.service");
	}
