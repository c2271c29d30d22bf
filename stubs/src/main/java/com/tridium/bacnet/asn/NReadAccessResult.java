/* Stand-in for Niagara's com.tridium.bacnet.asn.NReadAccessResult: the answer of a ReadPropertyMultiple
   for one object, a NReadPropertyResult per property. */
package com.tridium.bacnet.asn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NReadAccessResult
{
  public NReadAccessResult(List<NReadPropertyResult> results)
  {
    this.results = new ArrayList<>(results);
  }

  public Iterator<NReadPropertyResult> getResults() { return results.iterator(); }

  private final List<NReadPropertyResult> results;
}
