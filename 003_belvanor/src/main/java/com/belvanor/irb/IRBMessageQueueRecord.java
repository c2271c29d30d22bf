/*
 * Describes one queued message (destination, sequence number and two function codes) stamped with
 * its creation time in milliseconds. Records sort oldest first, and the sequence number breaks
 * ties between records created in the same millisecond.
 */
package com.belvanor.irb;

import javax.baja.sys.BAbsTime;

public class IRBMessageQueueRecord implements Comparable {
    /**
     * Returns -1 or 1 by created time, then by sequence number, and 0 only when both match; any
     * argument of another type throws ClassCastException.
     */
    public int compareTo(Object otherObject)  {
        if (!(otherObject instanceof IRBMessageQueueRecord))
            throw new ClassCastException(
              "Wrong type sent to IRBMessageQueueRecord compareTo()");
          IRBMessageQueueRecord x = (IRBMessageQueueRecord) otherObject; 
          if (created != x.getCreated())
              return (created < x.getCreated()) ? -1 : 1;
          else
              return (sequenceNumber != x.getSequenceNumber()) ? (sequenceNumber < x.getSequenceNumber()) ? -1 : 1 : 0; 
      }
	
	private int functionCode;
	private int specialFunctionCode;
	private int destination;
	private int sequenceNumber;
	private long created;
	
	public IRBMessageQueueRecord(int destination, int sequenceNumber, 
	  int functionCode, int specialFunctionCode) {
		// Zeroes every field before the arguments and the current time are assigned.
		reset();
		this.destination = destination;
		this.sequenceNumber = sequenceNumber;
	  this.functionCode = functionCode;
	  this.specialFunctionCode = specialFunctionCode;
		// Creation time is taken as milliseconds since the epoch, which is the first key compareTo
		// sorts on.
		this.created = BAbsTime.now().getMillis();
	}
	
	
	private final void reset() {
		this.functionCode = 0;
	  this.specialFunctionCode = 0;
		this.destination = 0;
		this.sequenceNumber = 0;
		this.created = 0;
	}

	public long getCreated() {
    return created;
  }

  public int getDestination() {
    return destination;
  }

  public int getFunctionCode() {
    return functionCode;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public int getSpecialFunctionCode() {
    return specialFunctionCode;
  }

}
