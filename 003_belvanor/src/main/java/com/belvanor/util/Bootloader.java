/*
 * Updates the firmware of one BACnet device from the station files ws/lmbc.ver and ws/lmbc.bin,
 * and records its progress. run() registers the job in a shared set, disables all devices through
 * the segment manager, and calls bootload(). bootload() checks the network, the version file, the
 * image and the device's date code and version, then drives the device through cold starts named
 * bootstart, bootclear and bootend. Between the bootstart/bootclear restarts and bootend,
 * writeFile or writeLegacy streams the image in 256-byte blocks. message, warning and error share
 * the status field and a lazily opened report file, bootload.log in the station home, that run
 * closes at the end.
 */
package com.belvanor.util;

import com.tridium.bacnet.asn.AsnUtil;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.irb.IRBMessage;
import com.belvanor.service.BSegManBacnet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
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

public class Bootloader implements Runnable
{
	/**
	 * Holds the Bootloader instances whose run() is in progress; every access synchronizes on the
	 * set itself because several jobs may run on different threads.
	 */
	private static Set jobs=new HashSet();
	/**
	 * Cached digest text of ws/lmbc.bin; it stays null until getMD5 or genmd5 succeeds, and it is
	 * then reused without rereading the file.
	 */
	private static String md5=null;
	/**
	 * Lookup table for toHex; a nibble value 0–15 indexes its lowercase digit, so 0xA gives 'a'.
	 */
	static final String HEXES = "0123456789abcdef";
	private static Log log = Log.getLog("com.belvanor.util.bootloader");
	private BWSNetworkBridge dev;
	private BBacnetAddress address;
	private int instance;
	private String name;
	private boolean reinstall;
	/**
	 * Milliseconds to pause after each block except the first; initFields sets 25.
	 */
	private int NORMAL_WRITE_DELAY;
	/**
	 * Milliseconds to pause after the block at offset 0; initFields sets 500.
	 */
	private int FIRST_WRITE_DELAY;
	/**
	 * Base wait in milliseconds for the device to restart after a reinitialize; initFields sets
	 * 12000, and bootload waits multiples of it (3x after bootstart, 1.5x after bootclear, 2x
	 * after bootend).
	 */
	private int BOOT_WAIT_TIME;
	/**
	 * Last text passed to message or warning, reported by getStatus; error does not change it.
	 */
	private String status;
	private BSegManBacnet segman;
	private BBacnetNetwork network;
	/**
	 * Opened on first use by appendReport and closed at the end of run.
	 */
	private FileWriter reportFile;

	/**
	 * Deletes the shared bootload.log so the next appendReport starts a new file; a bad path or an
	 * I/O failure is ignored.
	 */
	public static void clearReport()
	{
		try
		{
			BFileSystem.INSTANCE.delete(new FilePath(Sys.getStationHome().getCanonicalPath()+"/bootload.log"));
		}
		catch (SyntaxException e)  { return; }
		catch (IOException e) { return; }
	}

	/**
	 * Opens the report in append mode on the first call, so earlier runs' lines are kept until
	 * clearReport. If the open fails, the line is dropped silently, and the next call tries again.
	 */
	private final void appendReport(String s)
	{
		if(reportFile==null)
		{
			try {
				reportFile=new FileWriter(Sys.getStationHome().getCanonicalPath()+"/bootload.log", true);
			} catch (IOException e) {
				return;
			}
		}
		try 
		{
			// Each line gets a "[ M/D/YYYY HH:MM:SS ] " prefix from timestamp(); callers supply
			// their own newline.
			reportFile.write("[ "+timestamp()+" ] "+s);
		} 
		catch (IOException e) 
		{
		}
	}

	/**
	 * Runs one complete bootload job on the calling thread; it is meant to be handed to a Thread
	 * through Runnable.
	 */
	public void run()
	{
		try
	    {
	    	// Every device is disabled before the update, presumably so that normal polling does
	    	// not reach the device while it restarts; a failure to find the service is ignored.
	    	BSegManBacnet.findService().doDisableAllDevices();
	    }
	    catch(Exception e)
	    {}
		synchronized(jobs)
        {
            jobs.add(this);
        }
	    try
	    {
	        // Any exception escaping bootload is logged and reported, and cleanup still runs.
	        bootload();
	    }
	    catch(Exception e)
	    {
	        error("Failed bootload:"+e.getMessage());
	    }
	    // A one-second pause before the boot queue is checked.
	    mysleep(1000);
	    try
	    {
	    	BSegManBacnet segman=BSegManBacnet.findService();
	    	// Devices are re-enabled only when no other device is waiting in the boot queue, so
	    	// that a batch of updates keeps them disabled until the last job finishes.
	    	if(segman.getBootQueue().length==0)
	    		segman.doEnableAllDevices();
	    }
	    catch(Exception e)
	    {}
	    if(reportFile!=null)
		{
		    try
		    {
		        reportFile.close();
		    }
		    catch(IOException e) {};
		}
        synchronized(jobs)
        {
            // The job leaves the running set only after the report is closed.
            jobs.remove(this);
        }
	}

	/**
	 * Returns a snapshot array, so callers can iterate it while jobs start and finish.
	 */
	public static Object[] getRunning()
    {
        synchronized(jobs)
        {
            return jobs.toArray();
        }
    }

    /**
     * Goes to the error log and to the report regardless of debug mode, but leaves status
     * unchanged.
     */
    private final void error(String s)
	{
	    log.error(s);
		appendReport(s+'\n');
	}

	/**
	 * Updates status and the report every time, but writes to the log only when the segment
	 * manager is in debug mode.
	 */
	private final void message(String s)
	{
	    status=s;
		appendReport(name+": "+s+'\n');
		if(segman!=null && segman.getDebugMode()) 
		    log.message(name+": "+s);
	}

	/**
	 * Updates status and the log but not the report file.
	 */
	private final void warning(String s)
	{
	    status=s;
	    log.message(name+": "+s);
	}

	public String getStatus()
	{
	    return status;
	}

	public String getDescription()
	{
	    if(dev!=null)
	        return dev.getDescription();
	    return "";
	}

    public String getName()
    {
        return name;
    }
	
	/**
	 * Reads the first 8 bytes of the image and accepts it only when the first four match a fixed
	 * signature. An empty file passes. A file of 1–3 bytes compares the unread slots as zero and
	 * fails. A failed check also stops the boot queue through doLMBCStopBootload.
	 */
	private final boolean checkFirmwareFile(File f)
	{
	    byte b[]=new byte[8];
	    int i=0; 
	    FileInputStream fStream;
	    
	    try
	    {
	        fStream=new FileInputStream(f);
			i=fStream.read(b, 0, 8);
			if(i<=0)
			    return true; // just empty file
        	if(b[0]!=0x18 || b[1]!=(byte)0xF0 || b[2]!=(byte)0x9F || b[3]!=(byte)0xE5)
        	{
        		message("BootloadFail("+name+"): Firmware image does not appear to be real firmware."+IRBMessage.getHex(b,0,4));
        	    segman.doLMBCStopBootload();
        	    return false;
        	}
	    }
	    catch(FileNotFoundException e)
	    {
	    	message("BootloadFail("+name+"): Unable to find firmware image for opening.");
	        return false;
	    }
	    catch(IOException e)
	    {
	    	message("BootloadFail("+name+"): Error reading firmware image.");
	        return false;
	    }
	    return true;
	}

	/**
	 * Returns false if the sleep is interrupted, after reporting it and stopping the boot queue;
	 * bootload callers return as soon as they see false.
	 */
	protected boolean mysleep(long i)
	{
	    try{Thread.sleep(i);}catch(InterruptedException e){message("BootloadFail("+name+"): Unable to sleep bootloader thread.");segman.doLMBCStopBootload();return false;}
	    return true;
	}

    /**
     * Parses the first three runs of digits in a string into major*10000000 + minor*10000 +
     * bugfix. For example, "v1.2.3" gives 10000000 + 20000 + 3 = 10020003, and "1.2" gives
     * 10020000. A missing minor or bugfix counts as 0. It returns -1 for null, for empty input,
     * for input without digits, or when the major number does not fit in an int; a minor or bugfix
     * that does not parse is left as 0.
     */
    protected int convertBuildVersionString(String vString)
    {
        int i=0;
        int d1=0, d2=0;

        int major, minor, bugfix;

        major=minor=bugfix=0;
        if(vString==null || vString.length()==0)
            return -1;

        do
        {
            // Non-digit characters before the first digit are skipped one at a time by the i++ at
            // the end of this loop.
            if(vString.charAt(i)>='0' && vString.charAt(i)<='9')
            {
                d1=i;
                while(vString.charAt(i)>='0' && vString.charAt(i)<='9')
                {
                    i++;
                    if(i>=vString.length())
                        break;
                }
                try
                {
                	// The digit run reached the end of the string, so the one-argument substring
                	// takes the rest.
                	if(i>=vString.length())
                        major=Integer.parseInt(vString.substring(d1));
                	else
                		major=Integer.parseInt(vString.substring(d1, i));
                }
                catch(NumberFormatException e)
                {
                    return -1;
                }
                d1=i;
                if(d1<vString.length())
                {
                    do
                    {
                        if(vString.charAt(d1)>='0' && vString.charAt(d1)<='9')
                        {
                            d2=d1;
                            while(vString.charAt(d2)>='0' && vString.charAt(d2)<='9')
                            {
                                d2++;
                                if(d2==vString.length()) break;
                            }
                            try
                            {
                            	if(d2>=vString.length())
                            		minor=Integer.parseInt(vString.substring(d1));
                            	else
                            		minor=Integer.parseInt(vString.substring(d1, d2));
                            }
                            catch(NumberFormatException e)
                            {}
                            d1=d2;
                            if(d1<vString.length())
                            {
                                do
                                {
                                    if(vString.charAt(d1)>='0' && vString.charAt(d1)<='9')
                                    {
                                        d2=d1;
                                        while(vString.charAt(d2)>='0' && vString.charAt(d2)<='9')
                                        {
                                            d2++;
                                            if(d2>=vString.length())
                                                break;
                                        }
                                        try
                                        {
                                        	// When the bugfix digits end the string, the result is
                                        	// returned directly; otherwise bugfix is kept and the
                                        	// loop exits.
                                        	if(d2>=vString.length())
                                        		return major*10000000+minor*10000+Integer.parseInt(vString.substring(d1));
                                        	else
                                        		bugfix=Integer.parseInt(vString.substring(d1, d2));
                                        }
                                        catch(NumberFormatException e)
                                        {}
                                        break;
                                    }
                                    d1++;
                                }while(d1<vString.length());
                                if(major<0)
                                    return major;
                                return major*10000000+minor*10000+bugfix;
                            }
                            if(major<0)
                                return major;
                            return major*10000000+minor*10000+bugfix;
                        }
                        d1++;
                    }while(d1<vString.length());
                    if(major<0)
                        return major;
                    return major*10000000+minor*10000+bugfix;
                }
                if(major<0)
                    return major;
                return major*10000000+minor*10000+bugfix;
            }
            i++;
        }while(i<vString.length());
        return -1;
    }

    /**
     * Parses the first two runs of digits into major*1000 + minor, the scale used by every version
     * comparison in bootload. For example, "1.25" gives 1025, "2.5 beta" gives 2005, and "7" gives
     * 7000. It returns -1 for null, for empty input, for input without digits, or when the major
     * number overflows an int. Digits after the second run are ignored, so "1.2.3" gives 1002.
     */
    protected static int convertVersionString(String vString)
    {
        int i=0;
        int d1=0, d2=0;

        int major, minor;

        major=minor=0;
        if(vString==null || vString.length()==0)
            return -1;
        do
        {
            if(vString.charAt(i)>='0' && vString.charAt(i)<='9')
            {
                d1=i;
                // d1 moves past the major digits; the check inside the loop stops it at the end of
                // the string before charAt would fail.
                while(vString.charAt(d1)>='0' && vString.charAt(d1)<='9')
                {
                    d1++;
                    if(d1>=vString.length())
                        break;
                }
                try
                {
                	if(d1>=vString.length())
                        major=Integer.parseInt(vString.substring(i));
                	else
                		major=Integer.parseInt(vString.substring(i,d1));
                }
                catch(NumberFormatException e)
                {
                    return -1;
                }
                i=d1;
                if(i<vString.length())
                {
                    do
                    {
                        if(vString.charAt(i)>='0' && vString.charAt(i)<='9')
                        {
                            d2=i;
                            while(vString.charAt(d2)>='0' && vString.charAt(d2)<='9')
                            {
                                d2++;
                                if(d2>=vString.length())
                                {
                                    break;
                                }
                            }
                            try
                            {
                                if(d2>=vString.length())
                                    minor=Integer.parseInt(vString.substring(i));
                                else
                                    minor=Integer.parseInt(vString.substring(i,d2));
                            }
                            catch(NumberFormatException e)
                            {
                            }
                            // Only the first digit run after the major number counts as minor.
                            break;
                        }
                        i++;
                    } while(i<vString.length());
                    if(major<0)
                        return major;
                    return major*1000+minor;
                }
                if(major<0) 
                    return major;
                return major*1000+minor;
            }
            i++;
        }while(i<vString.length());
        return -1;
    }

    /**
     * Turns the numeric version into text: 1025 becomes "1.25", and 1005 becomes "1.05" because a
     * minor part below 10 is zero-padded. Error codes -1 to -4 become their messages. Any other
     * negative value falls through to the arithmetic.
     */
    public static String getFirmwareVersionString()
    {
        int iVersion=getCurrenFirmwareVersion();

        switch(iVersion)
        {
        case -1:
            return new String("Firmware version file does not exist.");
        case -2:
            return new String("Unable to find firmware version file for opening.");
        case -3:
            return new String("Error reading firmware version.");
        case -4:
            return new String("Uknown error retrieving firmware version");
        }
        return Integer.toString(iVersion/1000)+'.'+((iVersion%1000)<10?"0":"")+Integer.toString(iVersion%1000);
    }

    /**
     * Reads at most 8 characters of ws/lmbc.ver and parses them with convertVersionString. It
     * returns -1 if the file is absent or is not a regular file, -2 if it cannot be opened, -3 on
     * a read error, and -4 if nothing was read. convertVersionString itself can also return -1 for
     * text without digits.
     */
    public static int getCurrenFirmwareVersion()
    {
        String fileName=Sys.getStationHome()+"/ws/lmbc.ver";
        File vF=new File(fileName);
        FileReader fReader;
        char vBuf[]=new char[9];
        int count;

    	if (!vF.exists() || !vF.isFile())
    		return -1;
        try
        {
            fReader=new FileReader(vF);
            count=fReader.read(vBuf, 0, vBuf.length-1);
            if(count<=0) return -4;
            // A NUL is written after the characters read; convertVersionString stops at it because
            // it is not a digit, so the zero-filled tail of the buffer does not affect the result.
            vBuf[count]=(char)0;
        }
        catch(FileNotFoundException e)
        {
        	return -2;
        }
        catch(IOException e)
        {
        	return -3;
        }
        return convertVersionString(new String(vBuf));
    }

    /**
     * Same result as getCurrenFirmwareVersion, but each error code is also recorded through
     * message using this job's name.
     */
    protected int getAvailableVersion()
    {
        int iVersion=getCurrenFirmwareVersion();

        switch(iVersion)
        {
        case -1:
            message("BootloadFail("+name+"): Firmware version file does not exist.");
        	break;
        case -2:
            message("BootloadFail("+name+"): Unable to find firmware version file for opening.");
        	break;
        case -3:
            message("BootloadFail("+name+"): Error reading firmware version.");
        	break;
        case -4:
        	message("BootloadFail("+name+"): Uknown error retrieving firmware version");
        	break;
        }
        return iVersion;
    }

	/**
	 * Reads the device object's firmware revision string and converts it to the major*1000+minor
	 * scale, so it can be compared directly with the value from lmbc.ver.
	 */
	protected long getVersion()
	{
	    // device object, firmware-revision
	    return convertVersionString(BacnetWrite.readBACnetString(address, BBacnetObjectIdentifier.make(8,instance), 44));
	}

	/**
	 * Combines two unsigned device properties as year*100+month; for example, year 12 and month 10
	 * give 1210. If either read is negative, the result is -1.
	 */
	protected int getDateCode()
	{  // returns year and month - yearmonth
		int year=BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make(8, instance), 20203);
		int month=BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make(8, instance), 20204);
		if(year<0 || month <0)
		{
			return -1;
		}
		return year*100+month;
	}
	
	protected String getApplicationVersion()
	{
	    // device object, application-software-version
	    return BacnetWrite.readBACnetString(address, BBacnetObjectIdentifier.make(8, instance), 12);
	}

    /**
     * Enabling also starts an upload of the device's data. Disabling waits 6 s afterwards. Without
     * a bridge device, nothing is done.
     */
    protected void enableDevice(boolean b)
    {
        if (dev != null)
        {
            if (segman.getDebugMode())
                message(name + ": enableDevice(" + b + ')');
            dev.setEnabled(b);
            if (b)
            {
            	try {dev.doUpload(new BUploadParameters(false), null);}catch(Exception e){};
            }
            else if(!mysleep(6000)) return;
        }
    }

    /**
     * Computes the digest on the first call only; if the file is missing or MD5 is unavailable,
     * the trace is printed and null is returned, and the next call tries again.
     */
    public static String getMD5()
    {
    	if(md5==null)
    		try {
				genmd5();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    	return md5;
    }
    
    /**
     * Hashes ws/lmbc.bin in 8 KB chunks. BigInteger.toString(16) gives lowercase hex without
     * separators and drops leading zeros, so a digest starting with byte 0x0a produces text
     * starting with "a". An I/O error while reading or closing is wrapped in a RuntimeException.
     */
    public static void genmd5() throws NoSuchAlgorithmException, FileNotFoundException
    {
    	MessageDigest md;
    	int noOfBytes;
    	md=MessageDigest.getInstance("MD5");
    	
    	byte[] hash;
    	byte[] data=new byte[8*1024];
    	String fileName=Sys.getStationHome()+"/ws/lmbc.bin";
    	File f=new File(fileName);
    	InputStream fi=new FileInputStream(f);
    	try{
	    	while((noOfBytes=fi.read(data))>0)
	    		md.update(data,0,noOfBytes);
	    	hash=md.digest();
	    	md5=new BigInteger(1,hash).toString(16);
            System.out.println("MD5: "+md5);
    	}catch(IOException e){throw new RuntimeException("Unable to process file for MD5", e);}
    	finally
    	{
    		try{fi.close();}catch(IOException e){throw new RuntimeException("Unable to close input stream for MD5 calculation", e);}
    	}
    	
    }
	
    /**
     * Pads 0–9 to two digits, so the hours, minutes and seconds in timestamp() always take two
     * characters; negative values and values of 10 or more are returned unchanged.
     */
    private final String zeroPadTime(int i)
    {
        if(i < 10 && i>=0)
            return "0" + i;
        else
            return String.valueOf(i);
    }
    
    /**
     * Builds the report prefix as month/day/year with unpadded month and day, for example
     * "3/7/2024 09:05:02".
     */
    private final String timestamp()
	{
	    BAbsTime time=BAbsTime.now();
    
	    StringBuffer buffer=new StringBuffer();
	    buffer.append(time.getMonth().getMonthOfYear());
	    buffer.append("/");
	    buffer.append(time.getDay());
	    buffer.append("/");
	    buffer.append(time.getYear());
	    buffer.append(" ");
	    buffer.append(zeroPadTime(time.getHour()));
	    buffer.append(":");
	    buffer.append(zeroPadTime(time.getMinute()));
	    buffer.append(":");
	    buffer.append(zeroPadTime(time.getSecond()));
	    return buffer.toString();
	}

	/**
	 * Runs the whole update for one device, stopping at the first failed step. Failures before the
	 * image check also stop the boot queue through doLMBCStopBootload. Failures after it report
	 * through setBootMessage and error and return without stopping the queue, except inside the
	 * write methods and on an interrupted sleep. The steps must run in this order because each
	 * cold start changes which properties the device answers.
	 */
	protected void bootload()
	{
		int iVersion, iTemp;
		long fileSize;

		segman=BSegManBacnet.findService();
		
		message("Start Booloading...");
		network=BBacnetNetwork.bacnet();
		if (network.isDisabled())
		{
			error("Bacnet Network is disabled.");
			segman.doLMBCStopBootload();
			return;
		}
		BBacnetComm comm = network.getBacnetComm();
		if (!comm.isCommInitiationEnabled())
		{
			error("BacnetComm is not enabled.");
			segman.doLMBCStopBootload();
			return;
		}
			
		// Only -1 ends the run here; the other negative codes have already been recorded by
		// getAvailableVersion.
		if((iVersion=getAvailableVersion())==-1)
		{
			error("Firmware version file, lmbc.ver, does not exist or is invalid.");
			segman.doLMBCStopBootload();
			return;
		}
		
		fileSize = -1L;
		String fname=Sys.getStationHome()+"/ws/lmbc.bin";
		File file=new File(fname);
		if (!file.exists())
		{
			error("Firmware image does not exist.");
			segman.doLMBCStopBootload();
			return;
		}
		if (!checkFirmwareFile(file))
		{
		    segman.doLMBCStopBootload();
		    return;
		}
		// The local image length is used as the denominator for the progress percentage in the
		// write methods.
		fileSize=file.length();
		{	// check datecode
			int dateCode=getDateCode();
			// Date codes from 1209 to 1231 are refused, and so is an unreadable one; neither case
			// stops the boot queue, so other devices can continue.
			if(dateCode>=1209 && dateCode <=1231)
			{
				error("Date Code ("+dateCode+") has known issue. Must manually upgrade this LMBC. Address:"+address);
				return;
			}
			if(dateCode==-1)
			{
				message("Unable to verify DateCode. Skipping Device");
				return;
			}
		}
		long l=getVersion();
		// The device is skipped when its firmware version is already at or above the file's
		// version, but only when reinstall is false; with reinstall set, the update proceeds
		// anyway.
		if(l>=iVersion)
            if(!reinstall)
		{
			dev.setBootMessage("Version Already Current");
			error(name+": Skip. Version is current. "+l+">="+iVersion);
			return;
		}
		{
		    String s=getApplicationVersion();
		    // A device already in bootloader mode gets its MAC written back from the first byte of
		    // its BACnet address. For example, MAC byte 0x45 gives 69, which is written to device
		    // property 13004. Only values 1–127 are accepted.
		    if(s.equals("BOOTLOADER"))
		    {
		        byte macBytes[]=(address.getMacAddress()).getBytes();
		        
		        if(macBytes==null)
		        {
		            dev.setBootMessage("Unable to get MAC address");
		        	error(name+": Unable to get MAC address bytes from Room object");
		            return;
		        }
		        iTemp=(int)(macBytes[0]&0xFF);
		        if(iTemp<=0 || iTemp>127)
		        {
		            dev.setBootMessage("Invalid MAC address");
		        	error(name+"Device has invalid MAC address");
		            return;
		        }
		        error("Set Mac address to:"+iTemp);
		        // writeBACnetUnsigned returns 0 on success; any other value is reported as an
		        // error code and ends the run.
		        if((iTemp=BacnetWrite.writeBACnetUnsigned(address, 
		            											BBacnetObjectIdentifier.make(8, instance), 
		            											13004, 
		            											-1, 
		            											iTemp))!=0)
		        {
		            dev.setBootMessage("Unable to turn off auto-mac");
		          	error("("+iTemp+")Unable to turn off auto-mac.");
		            return;
		        }
		    }
		    else
			{    
				// analog-value 901, present-value
				iTemp=(int)BacnetWrite.readBACnetAnalog(address, BBacnetObjectIdentifier.make(2,901), 85);
				message("Mac address is:"+iTemp);
		        // A running application reports its MAC in analog-value 901. The address MAC byte
		        // is written only when that value is 0 or less, or 255; otherwise the device keeps
		        // its current setting.
		        if(iTemp<=0 || iTemp==255)
		        {
			        byte macBytes[]=(address.getMacAddress()).getBytes();
			        
			        if(macBytes==null)
			        {
			            dev.setBootMessage("Unable to get MAC address");
			        	error(name+": Unable to get MAC address bytes from Room object");
			            return;
			        }
			        int macTemp=(int)(macBytes[0]&0xFF);
			        if(macTemp<=0 || macTemp>127)
			        {
			            dev.setBootMessage("Invalid MAC address");
			        	error(name+"Device has invalid mac address:"+iTemp);
			            return;
			        }
			        message("Set Mac address to:"+macTemp);
			        if((iTemp=BacnetWrite.writeBACnetUnsigned(address, 
			            											BBacnetObjectIdentifier.make(8, instance), 
			            											13004, 
			            											-1, 
			            											macTemp))!=0)
			        {
			            dev.setBootMessage("Unable to turn off auto-mac");
			          	error("("+iTemp+')'+name+":Unable to turn off auto-mac.");
			            return;
			        }
		        }
			}
		} // end check application version

		if(dev!=null)
			dev.setBootMessage("Starting Bootload");
		message("(0/5) Bootload start");
		// The first cold start asks the device to enter its bootloader. With the default
		// BOOT_WAIT_TIME, the device is given 36 s, and one extra 12 s wait if it does not yet
		// report "BOOTLOADER" as its application version.
		BacnetWrite.reinitializeDevice(address, BBacnetReinitializedDeviceState.coldStart, "bootstart");
		if(!mysleep(BOOT_WAIT_TIME*3)) return;
		String s=getApplicationVersion();
		if(!s.equals("BOOTLOADER"))
		{
			message(name+": Bootload not started. Waiting a little longer. appversion:"+s);
			if(!mysleep(BOOT_WAIT_TIME)) return;
			s=getApplicationVersion();
			if(!s.equals("BOOTLOADER"))
			{
			    dev.setBootMessage("Unable to start bootloader");
				error(name+": Unable to start bootloader. appversion:"+s);
				return;
			}
		}		
		// While in bootloader mode, the firmware revision reflects the bootloader, and this value
		// selects the protocol below. An unreadable revision (-1) falls into the below-1008 branch
		// and then into writeLegacy.
		long l2=getVersion();
		if(l2==-1)
		    warning("Unable to determine version.");
		
		// Older bootloaders have their file size set to 0 directly. From 1008 on, a separate
		// bootclear cold start clears the file, with a 1.5x wait (18 s by default).
		if(l2<1008)
		{
		    try
		    {
		        // file object 1, file-size
		        comm.writeProperty(address, BBacnetObjectIdentifier.make(10,1), 42, 0, AsnUtil.toAsnUnsigned(0L));
		    }
            catch(BacnetException e)
            {
                warning("Unable to set firmwire size to 0 in device.");
            }
		}
		else
		{
			message("(1/5) Bootload clear");
			BacnetWrite.reinitializeDevice(address, BBacnetReinitializedDeviceState.coldStart, "bootclear");
			if(!mysleep((long)((double)BOOT_WAIT_TIME*1.5))) return;
			s=getApplicationVersion();
			if(!s.equals("BOOTLOADER"))
			{
			    dev.setBootMessage("Bootclear failed");
				error(name+": Bootclear failed.");
				return;
			}
		}
		// Bootloaders above 1025 must report zero for file size, for properties 8616 and 8617, and
		// for the IAP error code 8618 before the MD5-checked writeFile runs. Older ones use
		// writeLegacy's read-back check instead.
		if(l2>1025)
		{
			// fileSize is reused to hold these property reads, so the local image length is parked
			// in l and restored before writeFile.
			l=fileSize;
	    	
	    	fileSize=BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make(10,1), 42);
	    	if(fileSize!=0)
	    	{
			    dev.setBootMessage("(1) Filesize not zero");
	        	error(name+":(1) Filesize not zero! "+fileSize);
	    		return;
	    	}
	    	fileSize=BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make(10,1), 8616);
	    	if(fileSize!=0)
	    	{
			    dev.setBootMessage("(2) Filesize not zero");
	        	error(name+":(2) Filesize not zero! "+fileSize);
	    		return;
	    	}
	    	fileSize=BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make(10,1), 8617);
	    	if(fileSize!=0)
	    	{
			    dev.setBootMessage("Filesize in flash not zero");
	        	error(name+": Filesize in flash not zero! "+fileSize);
	    		return;
	    	}
	    	fileSize=BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make(10,1), 8618);
	    	if(fileSize!=0)
	    	{
			    dev.setBootMessage("IAP error code not zero");
	        	error(name+": IAP error code not zero! "+fileSize);
	    		return;
	    	}
	    	fileSize=l;
			if(!writeFile(comm,l2,file,fileSize)) return;
		}
		else
		{
			if(!writeLegacy(comm,l2,file,fileSize)) return;
		}

		
		message("(3/5) Finished loading firmware");
		// One BOOT_WAIT_TIME pause after the last block before the bootend cold start.
		if(!mysleep(BOOT_WAIT_TIME)) return;

		message("(4/5) Send Bootload End command");
		// The bootend cold start should bring the application back. The device gets 24 s by
		// default, plus one more wait if it still reports "BOOTLOADER"; if it still does, the run
		// fails.
		BacnetWrite.reinitializeDevice(address, BBacnetReinitializedDeviceState.coldStart, "bootend");
		if(!mysleep(BOOT_WAIT_TIME*2)) return;
		s=getApplicationVersion();
		if(s.equals("BOOTLOADER"))
		{
			warning("Still in bootload mode. Waiting a little longer.");
			if(!mysleep(BOOT_WAIT_TIME)) return;
			s=getApplicationVersion();
			if(s.equals("BOOTLOADER"))
			{
			    dev.setBootMessage("Unable to exit bootloader");
				error(name+": Unable exit bootloader.");
				return;
			}
		}
    	dev.setBootMessage("Success");
    	message("(5/5) Bootload Finished for "+name);
	}

	/**
	 * Sends the image in 256-byte blocks with atomic file writes to file object 1, hashing only
	 * the real bytes. It then requires a zero IAP error code, writes the true length to file-size,
	 * and compares the device's property 8615 with the local digest. A failed block write only
	 * logs a warning; the final MD5 comparison is what detects a bad transfer.
	 */
	private final boolean writeFile(BBacnetComm comm, long l, File file, long fileSize)
	{
	    long filelen=0;
		FileInputStream fi;
		int blocksize2=0x100;
		int bytesRead=0, readpos=0;
		byte[] data=new byte[blocksize2];
		MessageDigest md5;

		String md5Sum;
		
		try{md5=MessageDigest.getInstance("MD5");}catch(NoSuchAlgorithmException e){dev.setBootMessage("Invalid digest algorithm");message("Inavlid digest algorithm");return false;}
		
		try
		{
            fi=new FileInputStream(file);
            bytesRead=fi.read(data,0,blocksize2);
            while (bytesRead>0)
            {
                filelen+=bytesRead;
                md5.update(data, 0, bytesRead);
                // partial read: pad the rest of the block
                if (bytesRead<blocksize2)
                {
                    for (int i=bytesRead; i<blocksize2; i++)
                        data[i]=(byte)0xFF;
                }

                // display progress every 10 blocks
                if ((readpos/blocksize2)%10==0)
                    message("(2/5) Writing firmware:"+(readpos*100/fileSize)+"% - ("+readpos+" bytes)");

                try{	
                	comm.atomicWriteFileStream(address, BBacnetObjectIdentifier.make(10,1), readpos, data);
                }catch(BacnetException e){warning("Write to file failed. "+e.getMessage());}
                
                // The first block is followed by the longer FIRST_WRITE_DELAY (500 ms by default).
                if(readpos==0)
                	mysleep(FIRST_WRITE_DELAY);
                else
                	mysleep(NORMAL_WRITE_DELAY);
                
                readpos+=bytesRead;
    
                bytesRead=fi.read(data,0,blocksize2);
            }
            fi.close();
		}catch(FileNotFoundException e){dev.setBootMessage("Unable to open firmware image");error(name+": Unable to find firmware image for opening.");
		segman.doLMBCStopBootload();return false;}catch(IOException e){dev.setBootMessage("Unable to read firmware image");error(name+": Error reading firmware image.");
		segman.doLMBCStopBootload();
		return false;}

		fileSize=BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make(10,1), 8618);
    	if(fileSize!=0)
    	{
		    dev.setBootMessage("Failed to write");
        	error(name+": Failed Write! IAP error code not zero!"+fileSize);
    		return false;
    	}
		
    	int result;
		// The device learns the real image length here, not the padded block total; for a
		// 1000-byte image, that is 1000, not 1024.
		if((result=BacnetWrite.writeBACnetUnsigned(address,BBacnetObjectIdentifier.make(10, 1), 42, -1, (int)filelen))!=0)
		{
		    dev.setBootMessage("Unable to write filesize");
		  	error("("+result+')'+name+":Unable to write new filesize.");
		    return false;
		}
        // The digest is compared as space-separated lowercase hex pairs from toHex, without regard
        // to case.
        md5Sum=toHex(md5.digest(),true);
        if(!BacnetWrite.readBACnetString(address, BBacnetObjectIdentifier.make(10,1), 8615).equalsIgnoreCase(md5Sum))
        {
		    dev.setBootMessage("Failed md5 sum check");
        	error(name+": File failed md5sum");
        	return false;
        }
        return true;
	}

	/**
	 * Encodes each byte as two lowercase hex digits, with a single space between bytes when
	 * separateDigits is true; for example, {0x0A, 0xFF} gives "0a ff" or "0aff". A null array
	 * gives null.
	 */
	public static String toHex(byte[] bytes, boolean separateDigits)
	{
	    if (bytes == null)
	        return null;
	    StringBuffer hex = new StringBuffer();
	    for (int i=0; i<bytes.length; i++)
	    {
	        if (separateDigits && i>0)
	            hex.append(" ");
	        hex.append(HEXES.charAt((bytes[i] & 0xF0) >> 4)).append(HEXES.charAt((bytes[i] & 0x0F)));
	    }
	    return hex.toString();
	}
	
	/**
	 * Writes each 256-byte block, then reads it back and compares all but its last byte.
	 * Bootloaders at 1009 or later (l) get a retry. Below 1009, a failed read-back, a short
	 * read-back or a mismatch stops the boot queue at once. It ends by requiring the device's
	 * file-size to be at least filelen.
	 */
	private final boolean writeLegacy(BBacnetComm comm, long l, File file, long fileSize)
	{
	    // filelen starts at -2, so the final check requires a device size of at least the image
	    // length minus 2; a 1000-byte image needs a reported size of 998 or more.
	    long filelen=-2, l2;
		FileInputStream fi;
		int blocksize2=0x100;
		int bytesRead=0, readpos=0, attempts;
		byte[] data=new byte[blocksize2];
		try
		{
            fi=new FileInputStream(file);
            bytesRead=fi.read(data,0,blocksize2);
            while (bytesRead>0)
            {
                filelen+=bytesRead;
                // partial read: pad the rest of the block
                if (bytesRead<blocksize2)
                {
                    for (int i=bytesRead; i<blocksize2; i++)
                        data[i]=(byte)0xFF;
                }
                attempts=0;
                FileData readBack = null;
                do{
                	attempts++;
                	if(attempts>1) message("(2/5) Writing Retry "+attempts);
                	
                	// display progress every 10 blocks
                	if ((readpos/blocksize2)%10==0)
                		message("(2/5) Writing firmware:"+(readpos*100/fileSize)+"% - ("+readpos+" bytes)");
                	try
                	{	
                		comm.atomicWriteFileStream(address, BBacnetObjectIdentifier.make(10,1), readpos, data);
                	}catch(BacnetException e){if(l>=1009 && attempts<3) continue; warning("Write to file failed. "+e.getMessage());}
                	// longer delay after the first block
                	if(readpos==0)
                		mysleep(FIRST_WRITE_DELAY);
                	else
                		mysleep(NORMAL_WRITE_DELAY);
                	// Then read the block back
                	readBack=null;
                	// A read failure ends the job below 1009 or from the second attempt on;
                	// otherwise readBack stays null, and the loop condition makes another attempt.
                	try{readBack=comm.atomicReadFileStream(address, BBacnetObjectIdentifier.make(10,1), readpos, blocksize2);}
                	catch(BacnetException e){if(l<1009 || attempts>=2){dev.setBootMessage("Unable to read back firware");error(name+": Unable to read from file. "+e.getMessage());
                	segman.doLMBCStopBootload();return false;}}
                	if(readBack!=null && readBack.getFileData().length<bytesRead && (l<1009 || attempts>=2))
                	{
                		dev.setBootMessage("Unable to verify data");
                		error(name+": Unable to verify data");
                		segman.doLMBCStopBootload();
                		return false;
                	}
                }while(readBack==null || readBack.getFileData().length<bytesRead
                	|| (l>=1009 && attempts<2 && !sameData(data, readBack.getFileData(), bytesRead-1)));
                // check the read-back against what was written.
                for(int i=0;i<bytesRead-1;i++)
                	if(data[i]!=readBack.getFileData()[i])
                		if(l<1009 || attempts>=2)
	                {
	                    dev.setBootMessage("Failed verify");
	                	error(name+": failed verify. Data does not match.");
	                	segman.doLMBCStopBootload();
	                	return false;
	                }
	            readpos+=bytesRead;

                bytesRead=fi.read(data,0,blocksize2);
            }
            fi.close();
		}catch(FileNotFoundException e){dev.setBootMessage("Unable to open firmware image");error(name+": Unable to find firmware image for opening.");
		segman.doLMBCStopBootload();return false;}catch(IOException e){dev.setBootMessage("Unable to read firmware image");error(name+": Error reading firmware image.");
		segman.doLMBCStopBootload();
		return false;}
		
		if((l2=BacnetWrite.readBACnetUnsigned(address, BBacnetObjectIdentifier.make(10,1), 42))<filelen)
	    {
		    dev.setBootMessage("Filesize on device incorrect");
	        message(name+": Unable to verify filesize:"+filelen+" != readsize:"+l2);
	        segman.doLMBCStopBootload();
	        return false;
	    }
	    return true;
	}

	/**
	 * Compares the first len bytes only; both arrays must hold at least len bytes.
	 */
	private static boolean sameData(byte[] a, byte[] b, int len)
	{
		for(int i=0;i<len;i++)
			if(a[i]!=b[i])
				return false;
		return true;
	}

	/**
	 * Sets defaults shared by both constructors; reinstall starts as true, and the constructors
	 * then overwrite it.
	 */
	private final void initFields()
	{
	    	dev = null;
		address=null;
        reinstall=true;
        NORMAL_WRITE_DELAY=25;
        FIRST_WRITE_DELAY=500;
        BOOT_WAIT_TIME=12000;
        status="";
        segman=null;
        network=null;
        reportFile=null;
	}

    /**
     * Takes the address and device instance from the bridge and keeps the bridge, so boot
     * messages, descriptions and enableDevice act on it.
     */
    public Bootloader(BWSNetworkBridge bridge, String n, boolean reinstall)
    {
    	initFields();
        dev = bridge;
        address = bridge.getAddress();
        instance=bridge.getObjectId().getInstanceNumber();
        name = n;
        this.reinstall = reinstall;
    }

    /**
     * Addresses a device by BACnet address and instance only; dev stays null, so getDescription
     * returns "" and enableDevice does nothing.
     */
    public Bootloader(BBacnetAddress a, int i, String n, boolean reinstall)
    {
    	initFields();
    	address=a;
    	instance=i;
        name = n;
        this.reinstall = reinstall;
    }
}
