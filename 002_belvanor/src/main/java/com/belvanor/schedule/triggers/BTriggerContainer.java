/*
 * Component that holds BTrigger children and may itself sit only under a BSchedule. It combines
 * results across its triggers: the latest last fire time, all recent groups they report, and the
 * union of their ords with duplicates removed. Each combining method reads the current children
 * through asArray, so results follow the child order.
 */
package com.belvanor.schedule.triggers;

import com.belvanor.schedule.BSchedule;
import com.belvanor.schedule.RecentGroupObj;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.DateTime;

/**
 * BTriggerContainer is a collection of BTriggers.
 * These components are only legal to be children of a BSchedule and no other type of component.
 */
public class BTriggerContainer extends BComponent
{

  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BTriggerContainer.class);

  public boolean isParentLegal(BComponent c) 
  {
    return c instanceof BSchedule;
  }

  public boolean isChildLegal(BComponent c)
  {
    return c instanceof BTrigger;
  }

  /**
   * Skips null slots, so the partly filled buffer in getOrds can be searched before it is full.
   */
  private boolean hasOrd(BOrd[] ords, BOrd ord)
  {
    for (BOrd o : ords)
    {
      if (o != null && o.equals(ord))
      {
        return true;
      }
    }
    return false;
  }

  public BTrigger[] asArray()
  {
    return (BTrigger[]) getChildren(BTrigger.class);
  }

  /**
   * Starts from BAbsTime.DEFAULT and keeps a later fire time only when strictly after, so with no
   * triggers the result is DEFAULT.
   */
  public BAbsTime lastFire()
  {
    BAbsTime last = BAbsTime.DEFAULT;
    BTrigger[] array = asArray();
    for (BTrigger trigger : array)
    {
      if (trigger.getLastFire().isAfter(last))
      {
        last = trigger.getLastFire();
      }
    }
    return last;
  }
  
  /**
   * Copies a then b into a new array of combined length, so lengths 3 and 2 give 5.
   */
  RecentGroupObj[] concat(RecentGroupObj[] a, RecentGroupObj[] b) {
	   int aLen = a.length;
	   int bLen = b.length;

	   RecentGroupObj[] c= new RecentGroupObj[aLen+bLen];
	   System.arraycopy(a, 0, c, 0, aLen);
	   System.arraycopy(b, 0, c, aLen, bLen);

	   return c;
	}
  
	/**
	 * Returns null when no trigger reports groups; otherwise each trigger's groups are appended in
	 * child order.
	 */
	public RecentGroupObj[] recentGroups(DateTime lastPoll) {
		RecentGroupObj[] objs = null;
  	
		BTrigger[] array = asArray();
		for (BTrigger trigger : array) {
			RecentGroupObj[] temp = trigger.recentGroups(lastPoll);
			if (temp == null || temp.length == 0){
				continue;
			}
			if (objs == null) {
				if (temp.length > 0){
					objs = temp;
				}
			} else {
				if (temp.length > 0)
					objs = concat(objs, temp);
			}
		}
		return objs;
	}
	
  /**
   * First pass sizes a buffer for every ord including duplicates; second pass keeps only first
   * occurrences; then the result is trimmed to the count kept, so ords [A, B] and [B, C] give a
   * buffer of 4 and the result [A, B, C].
   */
  public BOrd[] getOrds()
  {
    BOrd[] ords;
    int actCnt = 0;
    int cnt = 0;
    BTrigger[] array = asArray();
    for (BTrigger trigger : array)
    {
      actCnt += trigger.getOrds().length;
    }

    ords = new BOrd[actCnt];
    for (BTrigger trigger : array)
    {
      BOrd[] ordsArray = trigger.getOrds();
      for (int i = 0; i < ordsArray.length; i++)
      {
        if (!hasOrd(ords, ordsArray[i]))
        {
          ords[cnt] = ordsArray[i];
          cnt += 1;
        }
      }
    }

    BOrd[] temp = new BOrd[cnt];
    for (int i = 0; i < cnt; i++)
    {
      temp[i] = ords[i];
    }

    return temp;
  }
}
