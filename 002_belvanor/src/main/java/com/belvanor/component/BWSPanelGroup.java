package com.belvanor.component;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.device.BLMBacnetDevice;
import com.belvanor.device.BLMPanelChannel;
import com.belvanor.service.BIRBComm;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.StationTool;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWSPanelGroup is the network (panel) group of one group number.  The groups live in the
 * root folder "GlobalPanelGroups"; the panel channels of that group number in all panels and
 * network bridges are its child groups.  Group control and group status messages received
 * from the devices set the level of the group and of its members.
 */
public class BWSPanelGroup extends BWSGroupRoomLink
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "groupNumber"

    /**
     * Slot for the {@code groupNumber} property.
     * @see #getGroupNumber
     * @see #setGroupNumber
     */
    public static final Property groupNumber = newProperty(1, 0, null);

    /**
     * Get the {@code groupNumber} property.
     * @see #groupNumber
     */
    @Override
    public long getGroupNumber() { return getInt(groupNumber); }

    /**
     * Set the {@code groupNumber} property.
     * @see #groupNumber
     */
    public void setGroupNumber(int v) { setInt(groupNumber, v, null); }

    //endregion Property "groupNumber"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSPanelGroup.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public BWSPanelGroup()
    {
        super(GUI_TYPE);
    }

    public static final String GUI_TYPE = "panelgroup";

    /**
     * The panel group of a group number, made in "GlobalPanelGroups" when there is none yet.
     */
    public static synchronized BWSPanelGroup getGroup(int number)
    {
        BWSPanelGroup group = findGroup(number);
        if (group == null)
        {
            String num = (number < 10 ? "0" : "") + Integer.toString(number);
            group = new BWSPanelGroup();
            group.setGroupNumber(number);
            group.setDescription("Network Group " + num);
            getFolder().add("NetworkGroup" + num, group);
        }
        return group;
    }

    /**
     * The panel group of a group number, or null.
     */
    public static BWSPanelGroup findGroup(long number)
    {
        for (BWSPanelGroup group : getFolder().getChildren(BWSPanelGroup.class))
        {
            if (group.getGroupNumber() == number)
                return group;
        }
        return null;
    }

    private static BComponent getFolder()
    {
        return StationTool.getRootFolder(BSegManBacnet.GLOBAL_PANEL_GROUP_FOLDER_NAME);
    }

    /**
     * A group control message (received by private transfer 300): the group and all its member
     * channels go to the level.
     */
    public static void handleGroupMessage(long group, long level, long priority)
    {
        BWSPanelGroup panelGroup = findGroup(group);
        if (panelGroup == null)
        {
            if (BIRBComm.isDebug()) log.message("Group control for unknown panel group " + group);
            return;
        }
        panelGroup.setLevel(level);
        for (DashboardGroup member : panelGroup.getChildGroups())
        {
            if (member instanceof BLMPanelChannel)
                setLevel(((BLMPanelChannel)member).getLevel(), level);
        }
    }

    /**
     * A group status message (received by private transfer 301) from one device: the device's
     * channel of that group, and the group, take the level.
     */
    public static void handleGroupMessage(BBacnetDevice device, long group, long level, long priority)
    {
        if (device instanceof BLMBacnetDevice)
        {
            BLMPanelChannel channel = ((BLMBacnetDevice)device).getChannelByGroupNum((int)group);
            if (channel != null)
                setLevel(channel.getLevel(), level);
        }
        BWSPanelGroup panelGroup = findGroup(group);
        if (panelGroup != null)
            panelGroup.setLevel(level);
    }

    private void setLevel(long level)
    {
        setLevel(getLevel(), level);
    }

    /**
     * Set a level point without sending it back to the devices (levels above 100 are no level).
     */
    private static void setLevel(BSimpleNumericWritable point, long level)
    {
        BStatusNumeric value = (level >= 0 && level <= 100)
                ? new BStatusNumeric(level, BStatus.ok)
                : new BStatusNumeric(0, BStatus.nullStatus);
        point.set(BSimpleNumericWritable.in, value, BSimpleNumericWritable.ignore);
    }

    private static final Log log = Log.getLog("com.belvanor.component");
}
