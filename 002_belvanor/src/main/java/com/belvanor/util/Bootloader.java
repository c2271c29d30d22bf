/*
 * Runs a firmware bootload of one BACnet controller on its own thread, using the image ws/lmbc.bin
 * and the version file ws/lmbc.ver under the station home. run() disables all devices through the
 * segment-manager service, adds the job to a shared static set that getRunning() lists, and calls
 * bootload(); it then removes the job and either re-enables all devices or lowers the service's
 * boot-load count. bootload() checks the network, the image, the device date code and the version,
 * and switches the controller into its bootloader with reinitialize commands. It then streams the
 * image in 256-byte records through writeFile() or writeLegacy(), chosen by bootloader version,
 * and sends a final reinitialize. Progress goes to a status string, the station log and an
 * appended bootload.log report.
 */
package com.belvanor.util;

import com.tridium.bacnet.asn.AsnUtil;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.irb.IRBMessage;
import com.belvanor.service.BSegManBacnet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.bacnet.io.FileData;
import javax.baja.driver.loadable.BUploadParameters;
import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.log.Log;
import javax.baja.naming.SyntaxException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;

/**
 * Each instance is one job for one device: the address and instance it targets, plus state that
 * run() and bootload() fill in, such as the status text, the services and the report writer.
 */
public class Bootloader implements Runnable {
    /**
     * Stays null when the address constructor is used; getDescription() then returns "" and
     * enableDevice() does nothing.
     */
    private BWSNetworkBridge dev = null;
    private BBacnetAddress address = null;
    private int instance;
    private String name;
    /**
     * When true, bootload() proceeds even if the device version is not older than the available
     * one.
     */
    private boolean reinstall = true;
    
    /**
     * Milliseconds to pause after each record written at a nonzero offset; the record at offset 0
     * uses FIRST_WRITE_DELAY instead.
     */
    private int NORMAL_WRITE_DELAY = 25;
    private int FIRST_WRITE_DELAY = 500;
    /**
     * Base wait of 12 s. bootstart waits three times this (36 s), bootclear 1.5 times (18 s) and
     * bootend twice (24 s), and each "wait a little longer" retry adds one more.
     */
    private int BOOT_WAIT_TIME = 12 * 1000;
    
    /**
     * Set by message() and warning() but not by error(), so after a failure getStatus() can still
     * show the last progress step.
     */
    private String status = "";
    
    private BSegManBacnet segman = null;
    private BBacnetNetwork network = null;
    /**
     * Shared by every Bootloader thread, and every access locks the set itself. Bootloader does
     * not override equals or hashCode, so entries are matched by identity.
     */
    static private Set<Bootloader> jobs = new HashSet<Bootloader>();
    /**
     * Cached hex digest of lmbc.bin, filled on the first getMD5() call. BigInteger.toString(16)
     * drops leading zeros, so the text can be shorter than 32 characters.
     */
    static private String md5 = null;
    
    /**
     * Opened lazily by appendReport() in append mode and closed at the end of run().
     */
    private java.io.FileWriter reportFile = null;

    /**
     * Takes the address and the object instance number from the bridge, so the device must already
     * have both.
     */
    public Bootloader( BWSNetworkBridge dev, String name, boolean reinstall ) {
        this.dev = dev;
        address = dev.getAddress();
        instance = dev.getObjectId().getInstanceNumber();
        this.name = name;
        this.reinstall = reinstall;
    }
    
    /**
     * Builds a job with no device bridge; dev stays null.
     */
    public Bootloader( BBacnetAddress address, int instance, String name, boolean reinstall ) {
        this.address = address;
        this.instance = instance;
        this.name = name;
        this.reinstall = reinstall;
    }

    /**
     * Deletes the bootload.log that every job appends to. A bad path or a missing file is ignored
     * silently.
     */
    public static void clearReport() {
        try {
            BFileSystem.INSTANCE.delete(
                new FilePath( Sys.getStationHome().getCanonicalPath() + "/bootload.log"));
        } catch( SyntaxException e ) {
        } catch( java.io.IOException e ) {
        }
    }
    
    /**
     * Opens the writer on first use in append mode, so entries from earlier runs are kept. If
     * opening fails, this entry is dropped and the next call tries again. Each entry is prefixed
     * with timestamp(), and text may stay buffered until run() closes the writer.
     */
    private void appendReport( String stats ) {
        if( reportFile == null ) {
            try {
                reportFile = new java.io.FileWriter( Sys.getStationHome().getCanonicalPath() + "/bootload.log", true );
            } catch( java.io.IOException e ) {
                return;
            }
        }
        try {
            reportFile.write("[ " + timestamp() + " ] " + stats );
        } catch( java.io.IOException e ) {}
    }

    /**
     * The order matters: devices are disabled before the job is registered, and the release step
     * below runs even when bootload() throws any Exception, because that exception is caught and
     * reported.
     */
    public void run() {
        try {
            // Any failure, including no service being found, is ignored, and the bootload
            // continues.
            BSegManBacnet.findService().doDisableAllDevices();
        } catch( Exception e ) {}
        
        synchronized( jobs ) {
            jobs.add(this);
        }
        
        try{
    	    bootload();
        } catch( Exception e ) {
        	error("Failed bootload:" + e.getMessage());
        }
        
        // Pauses one second before the report is closed and the job is released.
        mysleep(1*1000);
        
        if( reportFile != null )
            try {
                reportFile.close();
            } catch( java.io.IOException e ) {}
            
        // The count check and the re-enable run under the jobs lock, so finishing jobs of this
        // class take turns. Only a job that sees a count of one or less resets it and re-enables
        // all devices; any other job only decrements it.
        synchronized( jobs ) {
            jobs.remove(this);
            try {
                BSegManBacnet s = BSegManBacnet.findService();
            	if( s.getBootLoadCount() <= 1 ) {
            		s.resetBootLoadCount();
                    s.doEnableAllDevices();
            	} else {
            		s.decrementBootLoadCount();
            	}
            } catch( Exception e ) {}
        }
    }
    
    /**
     * Returns a copy made under the lock, so callers can iterate it without holding the lock.
     */
    public static Object[] getRunning() {
        synchronized( jobs ) {
            return jobs.toArray();
        }
    }
    
    /**
     * Always logs at error level and writes to the report, but leaves status alone and adds no
     * name prefix.
     */
    private void error( String stats ) {
        log.error(stats);
        appendReport( stats + "\n" );
    }

    /**
     * Logs only when the service is in debug mode. segman is null until bootload() sets it, so
     * calls made before that point skip the log.
     */
    private void message( String stats ) {
        status = stats;
        appendReport( name + ": " + stats + "\n" );
        if( segman != null && segman.getDebugMode() ) {
            log.message( name + ": " + stats);
        }
    }

    /**
     * Logs and updates status, but writes nothing to the report file.
     */
    private void warning( String stats ) {
        status = stats;
        log.message( name + ": " + stats);
    }
    
    public String getStatus() {
        return status;
    }
    
    public String getDescription() {
        return ( dev != null ) ? dev.getDescription() : "";
    }
    
    public String getName() {
        return name;
    }

    /**
     * Reads up to 8 bytes and compares the first four with a fixed signature. If the first read
     * returns no bytes, the test is skipped and the file is accepted. On a mismatch the first four
     * bytes are reported in hex and all boot loads are stopped through the service.
     */
    private boolean checkFirmwareFile( java.io.File f ) {
        final int len = 8;
        byte[] bytes = new byte[len];
        java.io.FileInputStream fin = null;
        
        try {
            fin = new java.io.FileInputStream( f );
            if( fin.read( bytes, 0, len ) > 0 && ( bytes[0] != 0x18 || bytes[1] != (byte)0xf0 || bytes[2] != (byte)0x9F || bytes[3] != (byte)0xE5 ) ) {
                message( "BootloadFail(" + name + "): Firmware image does not appear to be real firmware." + IRBMessage.getHex(bytes, 0, 4) );
                segman.doLMBCStopBootload();
                fin.close();
                return false;
            }
            fin.close();
            return true;
        } catch( java.io.FileNotFoundException e ) {
            if( fin != null )
                try { fin.close(); } catch( Exception e2 ) {}
            message( "BootloadFail(" + name + "): Unable to find firmware image for opening." );
            return false;
		} catch( java.io.IOException e ) {
            if( fin != null )
                try { fin.close(); } catch( Exception e2 ) {}
            message( "BootloadFail(" + name + "): Error reading firmware image.");
            return false;
        }
    }

    /**
     * Returns false after an interrupt, once it has reported the failure and stopped all boot
     * loads through the service. Callers in bootload() abort when it returns false; writeFile()
     * and writeLegacy() ignore the result.
     */
    protected boolean mysleep(long millis){
    	try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			message( "BootloadFail(" + name + "): Unable to sleep bootloader thread." );
            segman.doLMBCStopBootload();
			return false;
		}
    	return true;
    }

    // return version as major * 10000000 + minor * 10000 + tertiary
	protected int convertBuildVersionString( String ver ){
		int ret = -1;
		int offset1,offset2;
    	int major = -1,minor;
    	int f1=0,f3=0;
    	
    	// Null or empty input returns -1, as does input with no digits.
    	if( ver == null || ver.length() == 0 )
    		return ret;
    	
    	/*
    	 * The first number in the version string is the major version. All other fields
    	 *   are optional.
    	 */
    	offset1 = 0;
    	// The outer loop moves offset1 to the first digit and always ends with the break below
    	// once a number is found; if none is found, major stays -1.
    	do{
    		/*
    		 * Find the beginning of the first number in the version string.
    		 */
    		if(ver.charAt(offset1) >= '0' && ver.charAt(offset1) <= '9'){
    			/*
    			 * Find the last position in the first number of the string
    			 *   that contains a number char.
    			 */
    			offset2 = offset1;
    			do{
					offset2++;
    				if( offset2 >= ver.length() ){
    					break;
    				}
    			}while( ver.charAt(offset2) >= '0' && ver.charAt(offset2) <= '9');
    			/*
    			 * The first substring must be the major version.
    			 */
    			try{
	    			if( offset2 >= ver.length() ){
	    				major = Integer.parseInt(ver.substring(offset1));
	    			}else{
	    				major = Integer.parseInt(ver.substring(offset1,offset2));
	    			}
    			}catch(NumberFormatException e){
    				// A major run too long for an int makes parseInt fail, and the method gives up
    				// with -1.
    				return ret;
    			}
    			/*
    			 * Start searching for a minor version.
    			 */
    			offset1 = offset2;
    			if( offset1 < ver.length() ){
    				do{
    					/*
    					 * Find the next number
    					 */
    					if(ver.charAt(offset1) >= '0' && ver.charAt(offset1) <= '9'){
    						/*
    						 * Find the end of that number
    						 */
    		    			offset2 = offset1;
    		    			do{
    							offset2++;
    		    				if( offset2 == ver.length() ){
    		    					break;
    		    				}
    		    			}while(ver.charAt(offset2) >= '0' && ver.charAt(offset2) <= '9');
    		    			try{
        		    			if( offset2 >= ver.length() ){
        		    				minor = Integer.parseInt(ver.substring(offset1));
        		    			}else{
        		    				minor = Integer.parseInt(ver.substring(offset1,offset2));
        		    			}
	    		    			// Set only when the parse succeeds; an overflowing minor run
	    		    			// leaves f1 at 0.
	    		    			f1 = minor;
    		    			}catch(NumberFormatException e){
    		    			}
    		    			/*
    		    			 * Find the tertiary.
    		    			 */
    		    			offset1 = offset2;
    		            	if( offset1 < ver.length() ){
    		            		do{
		    		    			if(ver.charAt(offset1) >= '0' && ver.charAt(offset1) <= '9'){
		    		    				offset2 = offset1;
		        		    			do{
		        							offset2++;
		        		    				if( offset2 >= ver.length() ){
		        		    					break;
		        		    				}
		        		    			}while(ver.charAt(offset2) >= '0' && ver.charAt(offset2) <= '9');
		        		    			try{
			        		    			if( offset2 >= ver.length() ){
			        		    				f3 = Integer.parseInt(ver.substring(offset1));
			        		    			}else{
			        		    				f3 = Integer.parseInt(ver.substring(offset1,offset2));
			        		    			}
		        		    			}catch(NumberFormatException e){
		        		    			}
		    		    				// Only the first digit run after the minor is used; any
		    		    				// later text is ignored.
		    		    				break;
		    		    			}
		            				offset1++;
		            			}while(offset1 < ver.length() );
		            		}
    		    			// Stops the minor search after the first digit run, whether or not a
    		    			// tertiary was found.
    		    			break;
    					}
    					offset1++;
    				}while(offset1 < ver.length());
    			}
    			
    			break;
    		}else{
    			offset1++;
    		}
    		/*
    		 * Skip any chars that are not numbers before the first number substring.
    		 */
    	}while(offset1 < ver.length());
    	
    	// No number found in the string.
    	if( major < 0 )
    		return major;
    	
    	// The fields are not range-checked: a tertiary of 10000 or more spills into the minor
    	// part, and a minor of 1000 or more spills into the major part.
    	ret = major * 10000000;
    	ret += f1 * 10000;
    	ret += f3;
    	
		return ret;
	}
	
    /*
     * This has to do a fair amount of parsing to support alpha, beta, etc. in the firmware names.
     */
    protected static int convertVersionString( String ver ){
    	// Uses the same scan as convertBuildVersionString but keeps only major and minor, as major
    	// * 1000 + minor. For "v1.25beta": major 1, minor 25, giving 1025; the text after the
    	// minor is ignored. "10.08" gives 10008, since parseInt drops the leading zero.
    	int ret = -1;
    	int offset1,offset2;
    	// minor starts at 0, so a string with only one digit run, such as "7", gives 7000.
    	int major = -1,minor = 0;
    	
    	if( ver == null || ver.length() == 0 )
    		return ret;
    	
    	/*
    	 * The first number in the version string is the major version. All other fields
    	 *   are optional.
    	 */
    	offset1 = 0;
    	do{
    		/*
    		 * Find the beginning of the first number in the version string.
    		 */
    		if(ver.charAt(offset1) >= '0' && ver.charAt(offset1) <= '9'){
    			/*
    			 * Find the last position in the first number of the string
    			 *   that contains a number char.
    			 */
    			offset2 = offset1;
    			do{
					offset2++;
    				if( offset2 >= ver.length() ){
    					break;
    				}
    			}while( ver.charAt(offset2) >= '0' && ver.charAt(offset2) <= '9');
    			/*
    			 * The first substring must be the major version.
    			 */
    			try{
	    			if( offset2 >= ver.length() ){
	    				major = Integer.parseInt(ver.substring(offset1));
	    			}else{
	    				major = Integer.parseInt(ver.substring(offset1,offset2));
	    			}
    			}catch(NumberFormatException e){
    				// If the major run does not fit an int, the result is -1.
    				return ret;
    			}
    			/*
    			 * Start searching for a minor version.
    			 */
    			offset1 = offset2;
    			if( offset1 < ver.length() ){
    				do{
    					/*
    					 * Find the next number
    					 */
    					if(ver.charAt(offset1) >= '0' && ver.charAt(offset1) <= '9'){
    						/*
    						 * Find the end of that number
    						 */
    		    			offset2 = offset1;
    		    			do{
    							offset2++;
    		    				if( offset2 >= ver.length() ){
    		    					break;
    		    				}
    		    			}while(ver.charAt(offset2) >= '0' && ver.charAt(offset2) <= '9');
    		    			try{
        		    			if( offset2 >= ver.length() ){
        		    				minor = Integer.parseInt(ver.substring(offset1));
        		    			}else{
        		    				minor = Integer.parseInt(ver.substring(offset1,offset2));
        		    			}
    		    			}catch(NumberFormatException e){
    		    			}
    		    			break;
    					}
    					offset1++;
    				}while(offset1 < ver.length());
    			}
    			break;
    		}else{
    			offset1++;
    		}
    		/*
    		 * Skip any chars that are not numbers before the first number substring.
    		 */
    	}while(offset1 < ver.length());
    	
    	// No number found in the string.
    	if( major < 0 )
    		return major;
    	
    	// A minor of 1000 or more overlaps the major part; for example "1.1000" gives 2000.
    	ret = major * 1000;
    	ret += minor;
    	
		return ret;
	}
    
    /**
     * Formats major.minor with the minor padded to two digits: 1025 becomes "1.25" and 1008
     * becomes "1.08"; a minor of 100 or more prints all its digits. Codes -1 to -4 map to error
     * texts, so a version file with no digits (-1 from the parser) also reads "file does not
     * exist".
     */
    public static String getFirmwareVersionString() {
        int ver = getCurrenFirmwareVersion();
        
        switch( ver ) {
            default:
                return Integer.toString(ver/1000) +"." + ((ver%1000 < 10) ? "0" : "" ) + Integer.toString( ver % 1000 );
                
            case -4:
                return "Uknown error retrieving firmware version";
            case -3:
                return "Error reading firmware version.";
            case -2:
                return "Unable to find firmware version file for opening.";
            case -1:
                return "Firmware version file does not exist.";
        }
    }
    
    // return version as major * 1000 + minor
    //   To get the major: ret/1000
    //   To get the minor: ret%1000
	public static int getCurrenFirmwareVersion(){
		// Return codes: -1 when the path is missing or is not a regular file, -2 when the file
		// cannot be opened, -3 when reading fails, -4 when it is empty; otherwise the parsed
		// version, which can still be -1 if it holds no digits.
		String path = Sys.getStationHome() + "/ws/lmbc.ver";
		
		java.io.File vFile = new java.io.File(path);    	
    	if(vFile.exists() == false || vFile.isFile() == false ){
    		return -1;
    	}

		char[] buf = new char[8 + 1];
		java.io.FileReader fr = null;

		try {
			fr = new java.io.FileReader(vFile);
			// A single read of at most 9 characters, so any longer content is ignored.
			int len = fr.read(buf);
			fr.close();
			
			// The unused tail of buf is already '\0'; new String(buf) keeps those characters, and
			// the parser skips them as non-digits.
			if( len > 0 && len < buf.length )
				buf[len] = 0;
			if( len > 0 )
				return convertVersionString(new String(buf));
			else
				return -4;

		} catch (java.io.FileNotFoundException e) {
			if( fr != null )
				try { fr.close(); } catch( Exception e2 ) {}
			return -2;
		} catch (java.io.IOException e) {
			if( fr != null )
				try { fr.close(); } catch( Exception e2 ) {}
			return -3;
		}
	}
	
	// return version as major * 1000 + minor
    //   To get the major: ret/1000
    //   To get the minor: ret%1000
	protected int getAvailableVersion() {
		// Reports the reason for each error code but returns the code unchanged; bootload() treats
		// only -1 as fatal.
		int v = getCurrenFirmwareVersion();
		
		switch( v ) {
        case -1:
            message("BootloadFail(" + name + "): Firmware version file does not exist.");
            break;
        case -2:
            message( "BootloadFail(" + name + "): Unable to find firmware version file for opening." );
            break;
        case -3:
            message( "BootloadFail(" + name + "): Error reading firmware version." );
            break;
        case -4:
            message( "BootloadFail(" + name + "): Uknown error retrieving firmware version" );
            break;
        default:
            break;	
        }
        
        return v;
    }
	
	// return version as major * 1000 + minor
    //   To get the major: ret/1000
    //   To get the minor: ret%1000
	protected long getVersion(){
		// Parses the text of property 44 of object (8, instance) into major * 1000 + minor, the
		// same scale as getAvailableVersion(). Null, empty or digit-free text gives -1.
		return convertVersionString(BacnetWrite.readBACnetString(
				address, BBacnetObjectIdentifier.make(8,
						instance), 44));
	}
	
    // returns date code or -1 if unable to read
    protected int getDateCode() {
    	// Combines year and month as year * 100 + month; for example, year 12 and month 9 give
    	// 1209. Both reads target vendor properties of the device object.
    	int year = BacnetWrite.readBACnetUnsigned(
        		address,
                BBacnetObjectIdentifier.make(8, instance),
                20203);
    	
    	int month = BacnetWrite.readBACnetUnsigned(
        		address,
                BBacnetObjectIdentifier.make(8, instance),
                20204);
    	
    	// Return -1 if we were unable to verify the date code.
    	if( month < 0 || year < 0 )
    	    return -1;
    	
    	return year * 100 + month;
    }
      
    // Get "Application Software Version" property from device. will be
    // either build rev or boot load.
    protected String getApplicationVersion() {
    	// bootload() compares this value with "BOOTLOADER" to tell whether the controller is
    	// running its bootloader.
    	return BacnetWrite.readBACnetString(
        		address,
                BBacnetObjectIdentifier.make(8, instance),
                12);
    }

    // Enable or Disable the associated device based on "enableDev". If
    // "enableDev" is set to true, force an upload on device. If set to false,
    // this method waits 6 seconds before returning.
    protected void enableDevice( boolean enableDev ) {
        // Needs segman to be set, which bootload() does. Errors from the upload are ignored, and
        // when disabling, an interrupted 6 s wait just returns early.
        if( dev != null ) {
            if( segman.getDebugMode() )
                message(name + ": enableDevice(" + enableDev + ")");
        
            dev.setEnabled( enableDev );
    
            if( enableDev ) {
                try {
                    dev.doUpload(new BUploadParameters(false), null);
                } catch( Exception e){}
            } else {
                if( mysleep(6*1000) == false )
                	return;
            }
        }
    }
    
    /**
     * Computes the digest lazily. On failure the stack trace is printed and md5 stays null, so the
     * next call tries again; the field is not synchronized.
     */
    public static String getMD5() {
        if( md5 == null ) {
            try {
                genmd5();
            } catch( NoSuchAlgorithmException e ) {
                e.printStackTrace();
            } catch( FileNotFoundException e ) {
                e.printStackTrace();
            }
        }
        return md5;
    }
    
    /**
     * Reads lmbc.bin in 8192-byte chunks. Read and close errors become RuntimeException, and md5
     * is assigned only after the whole file has been hashed.
     */
    public static void genmd5() throws NoSuchAlgorithmException, FileNotFoundException {
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        
        String path = Sys.getStationHome() + "/ws/lmbc.bin";
		java.io.File file = new java.io.File(path);

        InputStream is = new FileInputStream(file);

        byte[] buffer = new byte[8192];
        int read = 0;
        try {
            while( (read = is.read(buffer)) > 0) {
                md5Digest.update(buffer, 0, read);
            }

            byte[] md5sum = md5Digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
			md5 = bigInt.toString(16);
        } catch( IOException e ) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch( IOException e ) {
                throw new RuntimeException("Unable to close input stream for MD5 calculation", e);
            }
        }
    }
    
    /**
     * Pads only 0 to 9 to two digits; any other value, negative ones included, is returned as-is.
     */
    private String zeroPadTime( int tpart ) {
        if( tpart < 10 && tpart >= 0 ) {
            return "0" + tpart;
        } else {
            return String.valueOf( tpart );
        }
    }
    
    /**
     * Builds month/day/year followed by hh:mm:ss. Month and day are not padded; the time fields
     * are padded to two digits.
     */
    private String timestamp() {
        BAbsTime time = BAbsTime.now();
        StringBuffer retval = new StringBuffer();
        retval.append( time.getMonth().getMonthOfYear() );
        retval.append( "/" );
        retval.append( time.getDay() );
        retval.append( "/" );
        retval.append( time.getYear() );
        retval.append( " " );
        retval.append( zeroPadTime( time.getHour() ) );
        retval.append( ":" );
        retval.append( zeroPadTime( time.getMinute() ) );
        retval.append( ":" );
        retval.append( zeroPadTime( time.getSecond() ) );
        return retval.toString();
    }
    
    protected void bootload() {
        // segman must be set first: message(), mysleep() and checkFirmwareFile() all rely on it.
        segman = BSegManBacnet.findService();
        message("Start Booloading...");
        
        network = BSegManBacnet.findBACnetService();
        // A disabled network or disabled comm initiation stops all boot loads through the service,
        // not just this one.
        if( network.isDisabled() ) {
            error("Bacnet Network is disabled.");
            segman.doLMBCStopBootload();
            return;
        }
        BBacnetComm bcomm = network.getBacnetComm();
        if( bcomm.isCommInitiationEnabled() == false ) {
            error("BacnetComm is not enabled.");
            segman.doLMBCStopBootload();
            return;
        }
        
        // A positive value is major * 1000 + minor from lmbc.ver.
        long availableVersion = getAvailableVersion();
		if( availableVersion ==  -1 ){
			error( "Firmware version file, lmbc.ver, does not exist or is invalid." );
            segman.doLMBCStopBootload();
			return;
		}

		File f;
		{
			String path = Sys.getStationHome() + "/ws/lmbc.bin";
			File file = new File(path);
			f = file;
		}
    	
    	long fileSize = -1;
		  	
    	// The image is checked for existence before its signature, so the two failures report
    	// different messages.
    	if(f.exists() == false){
    		error( "Firmware image does not exist." );
            segman.doLMBCStopBootload();
    		return;
    	}
    	
    	if( checkFirmwareFile(f) == false ) {
            segman.doLMBCStopBootload();
    	    return;
    	}
    	
    	// The size is used only as the denominator of the progress percentage and is passed to the
    	// writers.
    	fileSize = f.length();
    	
    	// Date codes 1209 through 1239 have a known issue and must be
    	// upgraded manually.
    	int dateCode;
    	// The date-code checks return without calling doLMBCStopBootload(), so only this device is
    	// skipped. The range test runs first, so a failed read (-1) reaches the check below.
    	if( ( ( ( dateCode = getDateCode()) >= 1209 ) && ( dateCode <= 1239 ) ) ){
    		error( "Date Code (" + dateCode +") has known issue. Must manually upgrade this LMBC. Address:" + address );
    		return; 
    	}
    	
    	// Make sure we were able to verify the date code from the device
    	if( dateCode == -1 ) {
    	    message( "Unable to verify DateCode. Skipping Device" );
    	    return;
    	}
      	
    	long currentVersion;
    	// Both sides use the major * 1000 + minor scale; for example, device 1024 against file
    	// 1025 triggers a bootload, and reinstall forces one regardless.
    	if( ( (currentVersion = getVersion()) < availableVersion ) || reinstall ){
        	String bootVersion = getApplicationVersion();
        	
        	// While the normal application runs, the MAC is read from (2, 901) property 85. A
        	// value of zero or less, or of 255, makes the code instead take the MAC from the first
        	// byte of the BACnet address and write it to the device.
        	if( bootVersion.equals("BOOTLOADER") == false ) {
        	    int macAddress = (int)BacnetWrite.readBACnetAnalog( address, BBacnetObjectIdentifier.make( 2, 901 ), 85 );
        	    message("Mac address is:" + macAddress);
        	    
        	    if( macAddress <= 0 || macAddress == 255 ) {
        	        byte[] asnums;
        	        if( (asnums = address.getMacAddress().getBytes()) == null ) {
        	            dev.setBootMessage( "Unable to get MAC address" );
        	            error(name + ": Unable to get MAC address bytes from Room object" );
        	            return;
        	        }
        	        
        	        byte newMac;
        	        // The byte cast turns values 128 to 255 negative, so the <= 0 test rejects
        	        // them together with 0, and only 1 to 127 pass.
        	        if( (newMac = (byte)(asnums[0] & 255)) <= 0 || newMac > 127 ) {
        	            dev.setBootMessage( "Invalid MAC address" );
        	            error(name + "Device has invalid mac address:" + macAddress );
        	            return;
        	        }
        	        
        	        message("Set Mac address to:" + newMac);
        	        // Writes the MAC to property 13004 of the device object; any nonzero return
        	        // code aborts this device.
        	        int setmacret = BacnetWrite.writeBACnetUnsigned( address, BBacnetObjectIdentifier.make( 8, instance), 13004, -1, newMac );
        	        if( setmacret != 0 ) {
        	            dev.setBootMessage( "Unable to turn off auto-mac" );
        	            error("(" + setmacret + ")" + name + ":Unable to turn off auto-mac." );
        	            return;
        	        }
        	    }
        	} else {
        	    // When the controller is already in its bootloader, the MAC from the address is
        	    // always written and no read is done.
        	    byte[] asnums;
        	    if( (asnums = address.getMacAddress().getBytes()) == null ) {
        	        dev.setBootMessage( "Unable to get MAC address" );
        	        error(name + ": Unable to get MAC address bytes from Room object" );
        	        return;
        	    }
        	    
        	    byte newMac;
        	    if( (newMac = (byte)(asnums[0] & 255)) <= 0 || newMac > 127 ) {
        	        dev.setBootMessage( "Invalid MAC address" );
        	        error(name + "Device has invalid MAC address" );
        	        return;
        	    }
        	    
        	    error("Set Mac address to:" + newMac);
        	    int setmacret = BacnetWrite.writeBACnetUnsigned( address, BBacnetObjectIdentifier.make(8, instance), 13004, -1, newMac );
        	    if( setmacret != 0 ) {
        	        dev.setBootMessage( "Unable to turn off auto-mac" );
        	        error("(" + setmacret + ")Unable to turn off auto-mac." );
        	        return;
        	    }
        	}
    		if( dev != null )
    			dev.setBootMessage("Starting Bootload");
    		// send initial "bootstart"
    		message("(0/5) Bootload start");
    		// bootstart cold-starts the controller into its bootloader; after 36 s it must report
    		// "BOOTLOADER", with one extra 12 s wait allowed.
    		BacnetWrite.reinitializeDevice(address, BBacnetReinitializedDeviceState.coldStart, "bootstart" );
    		if( mysleep(BOOT_WAIT_TIME * 3) == false )
    			return;
    		
    		if( ( bootVersion = getApplicationVersion() ).equals("BOOTLOADER") == false ){
    			message( name
                        + ": Bootload not started. Waiting a little longer. appversion:" + bootVersion);
    			if( mysleep(BOOT_WAIT_TIME ) == false )
    				return;
    			if( ( bootVersion = getApplicationVersion() ).equals("BOOTLOADER") == false ){
    				dev.setBootMessage("Unable to start bootloader");
    				error( name + ": Unable to start bootloader. appversion:" + bootVersion );
    				return;
    			}
    		}
    		
    		// A result of -1 only raises a warning, and then it takes the below-1008 branch, since
    		// -1 < 1008.
    		long bootloaderVersion = getVersion();
    		
    		if( bootloaderVersion == -1 )
    			warning( "Unable to determine version." );
    		
    		// Below 1008, the image size (property 42 of (10, 1)) is zeroed directly, and a
    		// failure only warns. From 1008 on, a second bootclear cold start is sent instead, and
    		// the controller must still be in its bootloader afterwards.
    		if( bootloaderVersion < 1008 ){
    			// zero out the file
    			try {
					bcomm.writeProperty(address, BBacnetObjectIdentifier.make(10, 1), 42, 0, AsnUtil.toAsnUnsigned(0L));
				} catch (BacnetException e) {
					warning( "Unable to set firmwire size to 0 in device." );
				}
    		}else{
	    		// clear device again.
	    		message("(1/5) Bootload clear");
	    		BacnetWrite.reinitializeDevice(address, BBacnetReinitializedDeviceState.coldStart, "bootclear" );
	    		if( mysleep((long)(BOOT_WAIT_TIME*1.5) ) == false)
	    			return;
	    		if( ( bootVersion = getApplicationVersion() ).equals("BOOTLOADER") == false ){
	    			dev.setBootMessage("Bootclear failed");
					error( name + ": Bootclear failed." );
	    			return;
	    		}
    		}
    		
			// Above 1025, for example 1026, the device is first checked for zeroed size, flash
			// size and IAP error code, then writeFile() streams the image without read-back. At
			// 1025 or below, writeLegacy() reads back and verifies each record.
			if( bootloaderVersion > 1025 ) {
			    // Verify the file record on the device is cleared.
			    long writesize = 0;
	            if((writesize = BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make( 10, 1), 42 )) != 0 ) {
	                dev.setBootMessage("(1) Filesize not zero");
	                error(name + ":(1) Filesize not zero! " + writesize);
                    return;
                }
	            if((writesize = BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make( 10, 1), 8616 )) != 0 ) {
                    dev.setBootMessage("(2) Filesize not zero");
                    error(name + ":(2) Filesize not zero! " + writesize);
                    return;
                }
	            if((writesize = BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make( 10, 1), 8617 )) != 0 ) {
                    dev.setBootMessage("Filesize in flash not zero");
                    error(name + ": Filesize in flash not zero! " + writesize);
                    return;
                }
	            if((writesize = BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make( 10, 1), 8618 )) != 0 ) {
                    dev.setBootMessage("IAP error code not zero");
                    error(name + ": IAP error code not zero! " + writesize);
                    return;
                }
			    if( writeFile( bcomm, bootloaderVersion, f, fileSize ) == false )
                    return;
			} else {
    			// write payload
	    		if( writeLegacy( bcomm, bootloaderVersion, f, fileSize ) == false )
	    			return;
    		}
    		// The 12 s wait lets the device finish with the image before bootend is sent.
    		message("(3/5) Finished loading firmware");
    		if( mysleep( BOOT_WAIT_TIME ) == false)
    			return;
    		
    		message("(4/5) Send Bootload End command");
    		// send "bootend" command
    		BacnetWrite.reinitializeDevice(address, BBacnetReinitializedDeviceState.coldStart, "bootend" );
    		if( mysleep( BOOT_WAIT_TIME * 2 ) == false )
    			return;
    		
    		if( ( bootVersion = getApplicationVersion() ).equals("BOOTLOADER") == true ){
    			// wait a little longer
    			// for firmware to boot
    			warning( "Still in bootload mode. Waiting a little longer." );
    			if( mysleep( BOOT_WAIT_TIME ) == false )
    				return;
    			if( ( bootVersion = getApplicationVersion() ).equals("BOOTLOADER") == true ){
    				dev.setBootMessage("Unable to exit bootloader");
    				error( name + ": Unable exit bootloader." );
    				return;
    			}
    		}
    		
			dev.setBootMessage("Success");
		  	message("(5/5) Bootload Finished for " + name);
    	}else{
    		// Reported through error() so that the skip is always logged, even outside debug mode.
    		dev.setBootMessage("Version Already Current");
    		error( name
                + ": Skip. Version is current. " + currentVersion + ">=" + availableVersion);
    	}
	}
	
    /**
     * Sends the image in 256-byte records at offsets 0, 256, 512 and so on. The last record is
     * padded with 0xff, but writeLen and the digest count only real bytes: a 600-byte file is sent
     * as three records, the last with 88 real bytes and 168 bytes of padding, and writeLen is 600.
     * A failed write only warns and is not retried. Success then depends on the IAP code, the
     * file-size write and the digest comparison below.
     */
    private boolean writeFile( BBacnetComm bcomm, long bootloaderVersion, File f, long fileSize ) {
        long writeLen = 0;
        final int BUFLEN = 256;
        int offset = 0;
        byte[] buf = new byte[BUFLEN];
        MessageDigest md5Digest;
        
        // Initialize Digest for Checksum calculation.
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch( NoSuchAlgorithmException e ) {
            dev.setBootMessage( "Invalid digest algorithm" );
            message("Inavlid digest algorithm");
            return false;
        }
        try {
            java.io.FileInputStream fin = new java.io.FileInputStream( f );
            int len = fin.read(buf, 0, BUFLEN);
            while( len > 0 ) {
                writeLen += len;
                
                md5Digest.update( buf, 0, len );
                
                if( len < BUFLEN ) {
                    for( int bi = len; bi < BUFLEN; bi++ )
                        buf[bi] = (byte)0xff;
                }
                // Reports progress every tenth record, that is every 2560 bytes; the percentage
                // uses long arithmetic because fileSize is a long.
                if((offset/BUFLEN%10) == 0)
                    message( "(2/5) Writing firmware:" + offset*100/fileSize + "% - (" + offset + " bytes)");
                
                try {
                    bcomm.atomicWriteFileStream(address,
                            BBacnetObjectIdentifier.make( 10, 1 ), 
                            offset,
                            buf);
                } catch( BacnetException e ) {
                    warning( "Write to file failed. " + e.getMessage());
                }
    			// The first record waits 500 ms and each later one waits 25 ms.
    			if(offset == 0){
    				mysleep( FIRST_WRITE_DELAY );
    			}else{
    				mysleep( NORMAL_WRITE_DELAY );
    			}
                offset += len;
                len = fin.read(buf, 0, BUFLEN);
            }
            fin.close();
		} catch( java.io.FileNotFoundException e ) {
            dev.setBootMessage("Unable to open firmware image");
            error( name + ": Unable to find firmware image for opening." );
            segman.doLMBCStopBootload();
            return false;
        } catch (java.io.IOException e) {
            dev.setBootMessage("Unable to read firmware image");
            error( name + ": Error reading firmware image." );
            segman.doLMBCStopBootload();
            return false;
		}
    			
        //
        // Firmware transfer data sent, check the device's IAP error code.
        //
        long result;
    	// A nonzero IAP error code after the transfer fails the write before the size is set.
    	if( ( result = BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make( 10, 1 ), 8618 )) != 0 ){
    	    dev.setBootMessage("Failed to write");
    		error(name + ": Failed Write! IAP error code not zero!" + result );
    		return false;
    	}
        // Sets the device's file size to the real byte count, without the 0xff padding.
        if( ( result = BacnetWrite.writeBACnetUnsigned(address, BBacnetObjectIdentifier.make( 10, 1 ), 42, -1, (int)writeLen)) != 0 ) {
            dev.setBootMessage("Unable to write filesize");
            error("(" + result + ")" + name + ":Unable to write new filesize." );
            return false;
        }
        
        // The device's digest in property 8615 must match spaced hex pairs such as "0a ff ...";
        // case is ignored.
        String md5sum = toHex( md5Digest.digest(), true );
    	if( BacnetWrite.readBACnetString( address, BBacnetObjectIdentifier.make( 10, 1 ), 8615 ).equalsIgnoreCase(md5sum) == false ) {
    	    dev.setBootMessage("Failed md5 sum check");
    		error(name + ": File failed md5sum" );
    		return false;
        }
        
        return true;
    }
    
	// Convert byte array to hex string
    final static String HEXES = "0123456789abcdef";
    /**
     * Returns null for null input. Each byte becomes two lowercase hex digits, with single spaces
     * between bytes when spaceEachSet is true: {0x0A, 0xFF} gives "0a ff", or "0aff" without
     * spaces.
     */
    public static String toHex( byte[] raw, boolean spaceEachSet) {
        if (raw == null) {
          return null;
        }
        final StringBuffer hex = new StringBuffer();
        for (int i = 0; i < raw.length; i++) {
          if( spaceEachSet && i > 0 )
            hex.append(" ");
          hex
            .append(HEXES.charAt((raw[i] & 0xF0) >> 4))
            .append(HEXES.charAt((raw[i] & 0x0F)));
        }
        return hex.toString();
      }

	
	/**
	 * Compares indices 0 to len-2 of both arrays; read must hold at least len-1 bytes.
	 */
	private static boolean sameData( byte[] written, byte[] read, int len ){
		for( int i = 0; i < len-1; i++ ){
			if( written[i] != read[i] )
				return false;
		}
		return true;
	}

	/**
	 * Writes each 256-byte record and reads it back. Bootloader 1009 and above get retries: a
	 * write exception is retried while fewer than 3 attempts have been made, and a read exception
	 * or mismatched data once. Below 1009 there are no retries: a write failure only warns, a read
	 * failure aborts, and data of sufficient length is accepted as-is.
	 */
	private boolean writeLegacy( BBacnetComm bcomm, final long bootLoaderVersion, File bootFile, long fileSize ){
		// Starts at -2, so after the loop writeLen is the file length minus 2; a 600-byte file
		// gives 598 for the final size check.
		long writeLen = -4+2;
		final int BUFLEN = 256;
		int offset = 0;
		byte[] buf = new byte[BUFLEN];
		try {
			java.io.FileInputStream fin = new java.io.FileInputStream( bootFile );
			int len = fin.read(buf, 0, BUFLEN);
			while( len > 0 ) {
				writeLen += len;
				
				if( len < BUFLEN ) {
					for( int bi = len; bi < BUFLEN; bi++ )
						buf[bi] = (byte)0xff;
				}
				
				int write_attempts = 0;
				byte[] data;
				while( true ){
					if(++write_attempts > 1)
						message("(2/5) Writing Retry " + write_attempts );
					if((offset/BUFLEN%10) == 0)
						message( "(2/5) Writing firmware:" + offset*100/fileSize + "% - (" + offset + " bytes)");
					try {
						bcomm.atomicWriteFileStream(address,
								BBacnetObjectIdentifier.make( 10, 1 ), 
								offset,
								buf);
					} catch( BacnetException e ) {
						if( bootLoaderVersion >= 1009 && write_attempts < 3 )
							continue;
						else
							warning( "Write to file failed. " + e.getMessage());
					}
					
					if(offset == 0){
						mysleep( FIRST_WRITE_DELAY );
					}else{
						mysleep( NORMAL_WRITE_DELAY );
					}
					
					FileData fd;
					try {
						fd = bcomm.atomicReadFileStream(
							address, 
							BBacnetObjectIdentifier.make( 10, 1 ),
							offset, 
							BUFLEN
							);
					} catch (BacnetException e) {
						if( bootLoaderVersion >= 1009 && write_attempts < 2 )
							continue;
						else{
							dev.setBootMessage("Unable to read back firware");
							error( name + ": Unable to read from file. " + e.getMessage() );
							segman.doLMBCStopBootload();
							fin.close();
							return false;
						}
					}
					data = fd.getFileData();
					// The record is accepted when the reply holds at least len bytes and either no
					// retry is available or the data matches. For 1009 and above, a mismatch on
					// attempt 1 loops once more, and attempt 2 is accepted without a match here.
					if( data.length >= len && ( bootLoaderVersion < 1009 || write_attempts >= 2 || sameData( buf, data, len ) ) )
						break;
					
					if( bootLoaderVersion >= 1009 && write_attempts < 2 )
						continue;
					
					dev.setBootMessage("Unable to verify data");
					error( name + ": Unable to verify data" );
					segman.doLMBCStopBootload();
					fin.close();
					return false;
				}
				
				// Compare the data read back against what was written.
				for( int i = 0; i < len-1; i++ ){
					// A mismatch fails only when no retry applied: a bootloader below 1009, or a
					// record accepted on its second or later attempt.
					if( buf[i] != data[i] && ( bootLoaderVersion < 1009 || write_attempts >= 2 ) ){
						dev.setBootMessage("Failed verify");
						error( name + ": failed verify. Data does not match." );
						segman.doLMBCStopBootload();
						fin.close();
						return false;
					}
				}
				offset += len;
				len = fin.read(buf, 0, BUFLEN);
			}
			fin.close();
		} catch( java.io.FileNotFoundException e ) {
            dev.setBootMessage("Unable to open firmware image");
            error( name + ": Unable to find firmware image for opening." );
            segman.doLMBCStopBootload();
            return false;
        } catch (java.io.IOException e) {
            dev.setBootMessage("Unable to read firmware image");
            error( name + ": Error reading firmware image." );
            segman.doLMBCStopBootload();
            return false;
		}
		
		// The device must report a size of at least writeLen; a larger value passes.
		int readback_filesize = BacnetWrite.readBACnetUnsigned(
				address, 
				BBacnetObjectIdentifier.make( 10, 1 ), 
				42);
		
		if( readback_filesize < writeLen ){
			dev.setBootMessage("Filesize on device incorrect");
			message( name + ": Unable to verify filesize:" + writeLen + " != readsize:" + readback_filesize);
			segman.doLMBCStopBootload();
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Shared by all jobs: error() always writes here, message() only in debug mode, and warning()
	 * always.
	 */
	private static Log log = Log
	.getLog("com.belvanor.util.bootloader");
}
