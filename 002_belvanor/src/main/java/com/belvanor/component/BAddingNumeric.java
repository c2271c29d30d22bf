/*
 * Sums the numeric values of each enabled link into the in property and writes that sum, passed
 * through calculate, to the output value along with a combined status. started sets an extra flag
 * on in after the superclass starts, and the constructors set the history name from a BFormat
 * pattern.
 */
package com.belvanor.component;

import javax.baja.naming.UnresolvedException;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * BAddingNumeric is a component that adds up all of it's values coming in to a sum
 *
 *
 */
public class BAddingNumeric extends BWSNumericWritableWithHistory {

	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(com.belvanor.component.BAddingNumeric.class);

	
	public void onExecute(BStatusValue statusvalue, Context context) {

		if (!isRunning()) {
			return;
		}

		BStatusNumeric statusnumeric = (BStatusNumeric) statusvalue;
		double value = 0;

		
		BLink links[] = getLinks(in);
		
		// Status stays ok until a source reports a non-ok status, and that first one is kept:
		// sources 2.0 ok and 3.5 in fault give 5.5 with the fault status.
		BStatus status = BStatus.ok;
		
		for (int i = 0; i < links.length; i++) {
			BLink link = links[i];
			if (link.isEnabled()) {
				try {
					Slot slot= link.getSourceSlot();
					// Reads the source slot's current value by name, and links whose source cannot
					// be resolved are skipped silently by the catch.
					BValue v = link.getSourceComponent().get(slot.getName());
					
					if (v instanceof BINumeric) {
						value = value + ((BINumeric)v).getNumeric();
					}
					
					// A source that has a status but no numeric value still affects the status.
					if (v instanceof BIStatus) {
						
						if (status == BStatus.ok) {
							status = ((BIStatus)v).getStatus().getStatus();
						}
					}
					
				} catch (UnresolvedException uex) {}
			}
		}
			
		statusnumeric.setValue(calculate(value));
		statusnumeric.setStatus(status);

	}
	
	protected double calculate(double val) {	// use a protected double calculate(double val) that can be overriden to modify the incoming value by afterwards
		
		return val;
	}

	public void fanIn(Property property) {
		// ORs bit 1024 into the existing flags so the property's other flags are kept.
		setFlags(property, getFlags(property) | 1024);
	}

	public void started() throws Exception {
		super.started();
		fanIn(in);
	}

	
	public BAddingNumeric(String historyName) {
		getHistory().setHistoryName(BFormat.make(historyName));
	}

	
	public BAddingNumeric() {
		// The default history name pattern joins the grandparent and parent names.
		this("%parent.parent.name%_%parent.name%");
	}

}
