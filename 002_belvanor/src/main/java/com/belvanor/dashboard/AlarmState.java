/*
 * Holds an immutable alarm flag together with a time string and serializes both to JSON under the
 * keys active and time.
 */
package com.belvanor.dashboard;

import org.json.JSONObject;

public class AlarmState
{
    /**
     * Uses an empty time string when only the flag is known.
     */
    public AlarmState(boolean active)
    {
        this(active, "");
    }

    public AlarmState(boolean active, String time)
    {
        this.active = active;
        this.time = time;
    }

    public boolean isAlarming()
    {
        return this.active;
    }

    public String getTime()
    {
        return time;
    }

    public JSONObject toJSON()
    {
        JSONObject viz = new JSONObject();
        viz.put("active", active);
        viz.put("time", time);
        return viz;
    }

    private final boolean active;
    private final String time;
}
