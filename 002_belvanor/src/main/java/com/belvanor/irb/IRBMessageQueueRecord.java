/*
 * Holds one queued message's destination, sequence number, function code and special function
 * code, stamped in the constructor with the current time in milliseconds from BAbsTime. Records
 * order by creation time and then by sequence number, so sorting puts older records first.
 */
package com.belvanor.irb;

import javax.baja.sys.BAbsTime;

public class IRBMessageQueueRecord implements Comparable
{
	private int                  sequenceNumber                 = 0;
	private int                  functionCode                   = 0;
	private int                  specialFunctionCode            = 0;
	private int                  destination                    = 0;
	private long                 created                        = 0;

	/**
	 * Compares creation time first and sequence number only on a tie: created 1000 vs 1000 with
	 * sequence 3 vs 5 gives -1. Destination and both codes are ignored, so equal time and sequence
	 * return 0.
	 */
	public int compareTo(Object obj)
	{
		if (obj instanceof IRBMessageQueueRecord)
		{
			IRBMessageQueueRecord r = (IRBMessageQueueRecord)obj;
			if (created!=r.getCreated())
			{
				if (created < r.getCreated())
				{
					return -1;
				}
				else
				{
					return 1;
				}
			}
			else if (sequenceNumber!=r.getSequenceNumber())
			{
				if (sequenceNumber < r.getSequenceNumber())
				{
					return -1;
				}
				else
				{
					return 1;
				}
			}
			else
				return 0;
		}
		// Any argument that is not a record, null included, fails the instanceof test and ends
		// here.
		throw new ClassCastException("Wrong type sent to IRBMessageQueueRecord compareTo()");
	}

	public int getDestination()
	{
		return (this.destination);
	}

	public int getSequenceNumber()
	{
		return (this.sequenceNumber);
	}

	public long getCreated()
	{
		return (this.created);
	}

	public int getFunctionCode()
	{
		return this.functionCode;
	}

	public int getSpecialFunctionCode()
	{
		return this.specialFunctionCode;
	}

	public IRBMessageQueueRecord(int dst, int seq, int fc, int sfc)
	{
		this.destination = dst;
		this.sequenceNumber = seq;
		this.functionCode = fc;
		this.specialFunctionCode = sfc;
		// Records built within the same millisecond share this value, which leaves their sequence
		// numbers to decide the order.
		this.created = BAbsTime.now().getMillis();
	}

	public String toString()
	{
		return "DST="+Integer.toString(this.destination)+" SEQ:"+Integer.toString(this.sequenceNumber)+" FC:"+Integer.toString(this.functionCode)+ " SFC:"+Integer.toString(this.specialFunctionCode)+ " created:"+created;
	}


}
