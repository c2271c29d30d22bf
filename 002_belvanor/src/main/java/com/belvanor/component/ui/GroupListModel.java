/*
 * Presents a caller-supplied List<BOrd> as a UI list model without copying it. Adds and removes
 * made through the model change that same list.
 */
package com.belvanor.component.ui;

import java.util.List;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.ui.list.ListModel;

public class GroupListModel
        extends ListModel {

    public List<BOrd> ourList = null;

    public GroupListModel(List<BOrd> selectedGroups) {
        ourList = selectedGroups;
    }//END CONSTRUCTOR

    public Object getItem(int index){
        return ourList.get(index);
    }//END getItem

    public int getItemCount(){
        return ourList.size();
    }//END getItemCount

    public void removeItem(int index){
        ourList.remove(index);
    }//END removeItem

    /**
     * Removes only the first entry equal to item; later duplicates stay, and an absent item
     * changes nothing.
     */
    public void removeItem(Object item){
        for(int i=0;i<ourList.size();i++){
            if(ourList.get(i).equals(item)){
                removeItem(i);
                return;
            }

        }
    }

    /**
     * The icon is ignored, and an item that is not a BOrd raises ClassCastException.
     */
    public void addItem(BImage icon, Object item){
        ourList.add((BOrd)item);
    }
}
