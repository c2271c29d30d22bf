/*
 * Wraps a Baja BOrdList as a simple value type, handing binary and string encoding to the wrapped
 * list and rewrapping each decoded list in a new instance.
 */
package com.belvanor.component.ui;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BWSOrdList extends BSimple {
	 public BOrdList list;

	 public Type getType() {
		 return TYPE;
	 }
		
	 public static BWSOrdList make(BOrdList list) {
		 return new BWSOrdList(list);
	 }
	
	
	 public static BWSOrdList make() {
		 return new BWSOrdList();
	 }
	    
	
	 public BWSOrdList() {
		 // Starts with an empty list rather than null, so equals and encoding have a list to call.
		 list = BOrdList.make(new BOrd[0]);
	 }
	
	 public BWSOrdList(BOrdList list) {
		 this.list = list;
	 }
	
	public boolean equals(Object obj) {
		if (obj instanceof BWSOrdList)
			return list.equals(((BWSOrdList)obj).list);
		// Anything that is not a wrapper is compared to the wrapped list itself, so a bare
		// BOrdList can compare equal.
		return list.equals(obj);
	}
	
	 public static final BWSOrdList DEFAULT = new BWSOrdList(BOrdList.make(new BOrd[0]));
	    
	 @Override
	public void encode(DataOutput out) throws IOException {
		 list.encode(out);
	}
	
	@Override
	public BObject decode(DataInput in ) throws IOException {
		// The current list serves only as the decoder, and the field is not reassigned.
		return new BWSOrdList((BOrdList)list.decode(in));
	}
	
	@Override
	public String encodeToString() throws IOException {
		return list.encodeToString();
	}
	
	@Override
	public BObject decodeFromString(String s) throws IOException {
		return new BWSOrdList((BOrdList)list.decodeFromString(s));
	}

	 public static final Type TYPE = Sys.loadType(BWSOrdList.class);
}
