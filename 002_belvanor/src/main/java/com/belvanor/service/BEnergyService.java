/*
 * Builds an energy usage leaderboard for rooms. Both JSON methods take every room from the
 * BSegManBacnet service and sort the rooms ascending by the numeric "value" inside the "usage"
 * object of each room's leader JSON. They then walk the sorted list from its end to emit at most
 * ten leader objects, highest usage first. The class also registers itself as a Baja service under
 * its own type.
 */
package com.belvanor.service;

import com.belvanor.dashboard.DashboardGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONArray;

public class BEnergyService
extends BAbstractService
{

    @Override
    public Type getType()
    {
        return TYPE;
    }
    /* Define here the type for the service object */
    public static final Type TYPE = Sys.loadType(BEnergyService.class);

    /**
     * Advertises only this class's own type, so a service lookup by TYPE finds this object.
     */
    @Override
    public Type[] getServiceTypes()
    {
        return new Type[] { TYPE };
    }

    public JSONArray getLeaders()
    {
        List<DashboardGroup> rooms = BSegManBacnet.findService().getAllRooms();;
        
        // Sort rooms by usage, ascending
        Collections.sort(rooms, new Comparator<DashboardGroup>() {
            // Builds the leader JSON for both rooms on every comparison. If either room lacks
            // usage.value, or reading it throws, the pair compares as equal, so such rooms get no
            // defined place in the order.
            public int compare(DashboardGroup o1, DashboardGroup o2) {
                try{
                double value1 = o1.toJSONLeaderInfo().getJSONObject("usage").getDouble("value");
                double value2 = o2.toJSONLeaderInfo().getJSONObject("usage").getDouble("value");
                    if (value1 < value2)
                        return -1;
                    if (value1 > value2)
                        return 1;
                    return 0;
                }catch (Exception e) {
                    return 0;
                }
        }});
        // Take up to the last 10 sorted rooms, highest usage first
        int min = rooms.size() > 10 ? rooms.size()-10 : 0;
        JSONArray array = new JSONArray();
        // With 15 rooms min is 5, so the loop takes indices 14 down to 5, which is ten rooms. With
        // 4 rooms min is 0 and all four are returned. With no rooms the loop never runs and the
        // array is empty.
        for (int i = rooms.size()-1; i >= min; i--)
        {
            
            array.put(rooms.get(i).toJSONLeaderInfo());
        }
        return array;
    }

    public JSONArray getLeadersRooms()
    {
        List<DashboardGroup> rooms = BSegManBacnet.findService().getAllRooms();;
        
        // Sort rooms by usage, ascending
        Collections.sort(rooms, new Comparator<DashboardGroup>() {
            public int compare(DashboardGroup o1, DashboardGroup o2) {
                try{
                double value1 = o1.toJSONLeaderInfo().getJSONObject("usage").getDouble("value");
                double value2 = o2.toJSONLeaderInfo().getJSONObject("usage").getDouble("value");
                    if (value1 < value2)
                        return -1;
                    if (value1 > value2)
                        return 1;
                    return 0;
                }catch (Exception e) {
                    return 0;
                }
        }});
        // Take up to the last 10 sorted rooms, highest usage first
        int min = rooms.size() > 10 ? rooms.size()-10 : 0;
        JSONArray array = new JSONArray();
        for (int i = rooms.size()-1; i >= min; i--)
        {
            
            array.put(rooms.get(i).toJSONLeaderInfo());
        }
        return array;
    }

}
