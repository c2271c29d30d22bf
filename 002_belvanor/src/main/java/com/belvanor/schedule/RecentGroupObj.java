package com.belvanor.schedule;

import com.belvanor.dashboard.DashboardGroup;

import org.joda.time.DateTime;

public class RecentGroupObj implements Comparable {

  private DateTime when;
  private DashboardGroup what;

  public RecentGroupObj(DateTime when, DashboardGroup what) {
    super();
    this.when = when;
    this.what = what;
  }

  public int compareTo(Object o) {

    // Cast the object to a RecentGroupObj object.
    RecentGroupObj g = (RecentGroupObj) o;

    // Compare the times of the two entries.
    int result = when.compareTo(g.getWhen());

    // If the times are equal, compare the slot path ords.
    if (result == 0) {
      result = what.getSlotPathOrd().compareTo(g.getWhat().getSlotPathOrd());
    }

    return (result);
  }

  public DateTime getWhen() {
    return this.when;
  }

  public DashboardGroup getWhat() {
    return this.what;
  }
}
