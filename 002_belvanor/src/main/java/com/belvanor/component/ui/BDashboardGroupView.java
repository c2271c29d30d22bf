/*
 * Workbench view for a DashboardGroup that edits which groups are its children and its parents.
 * Loading a value invokes four actions on the group to get the current and the possible child and
 * parent ords. It then builds two matching panels, each with an available list, move buttons, a
 * selected list and a Save button. The arrow commands move items between the two lists of a panel.
 * Save sends the selected model's contents back through setChildGroupOrds or setParentGroupOrds.
 * The two panels sit in a split pane.
 */
package com.belvanor.component.ui;

import com.belvanor.dashboard.DashboardGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListModel;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.workbench.view.BWbComponentView;

public class BDashboardGroupView extends BWbComponentView
{
	

	protected DashboardGroup group;
	protected BList availableChildren;
	private BList selectedChildren;
	private BList selectedParents;
	private BList availableParents;
	private DashboardGroupListModel modelChildren;
	private BEdgePane childrenPane;
	private BEdgePane parentsPane;
	private DashboardGroupListModel modelParents;
	/**
	 * The loaded group as a plain component, used to look up and invoke its actions by name.
	 */
	private BComponent room;


	public Type getType()
	{
	    return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BDashboardGroupView.class);
	/**
	 * Copies the selected items of left_list into right_list, removes them from left_list and
	 * relays out only left_list. The panels pass the available list as left_list, so this moves
	 * items toward the selected side.
	 */
	private class Right extends Command
	{

	    public BImage getIcon()
	    {
	        return null;
	    }

	    public CommandArtifact doInvoke()
	    {
	    	for (Object o : left_list.getSelectedItems()) {
	    		right_list.addItem(o);
	    	}
	    	
	    	left_list.removeSelectedItems();
	    	left_list.computePreferredSize();
        	left_list.relayout();
	        return null;
	    }

	    private BList left_list;
	    private BList right_list;
	    
	    private Right(BList left_list,BList right_list)
	    {
	        super(BDashboardGroupView.this, "->");
	        this.left_list = left_list;
	        this.right_list = right_list;
	    }
	}

	private class SaveParents extends Command
	{

	    public CommandArtifact doInvoke()
	    {
	        // Sends the parents model's ourList, in order, as a BOrdList to the group's
	        // setParentGroupOrds action.
	        BOrdList list = BOrdList.make((BOrd[])modelParents.ourList.toArray(new BOrd[0]));

			room.invoke(room.getAction("setParentGroupOrds"),list);
			return null;
	    }


		private SaveParents()
	    {
	        super(BDashboardGroupView.this, "Save");
	    }
	}

	private class SaveChildren extends Command
	{

	    public CommandArtifact doInvoke()
	    {
	        // Same as SaveParents, but for the children model and setChildGroupOrds.
	        BOrdList list = BOrdList.make((BOrd[])modelChildren.ourList.toArray(new BOrd[0]));
			room.invoke(room.getAction("setChildGroupOrds"),list);
			return null;
	    }


		private SaveChildren()
	    {
	        super(BDashboardGroupView.this, "Save");
	    }
	}

	private class Left extends Command
	{

	    public BImage getIcon()
	    {
	        return null;
	    }

	    /**
	     * Mirror of Right: moves selected items from right_list, the selected side, back to
	     * left_list and relays out right_list.
	     */
	    public CommandArtifact doInvoke()
	    {
	    	for (Object o : right_list.getSelectedItems()) {
	    		left_list.addItem(o);
	    	}
	    	
	    	right_list.removeSelectedItems();
	    	right_list.computePreferredSize();
        	right_list.relayout();
	        return null;
	    }

	    private BList left_list;
	    private BList right_list;
	    
	    private Left(BList left_list,BList right_list)
	    {
	        super(BDashboardGroupView.this, "<-");
	        this.left_list = left_list;
	        this.right_list = right_list;
	    }
	}

	/**
	 * List model backed by a mutable list of BOrd. addItem ignores the image and casts the item to
	 * BOrd, so an item of any other type throws ClassCastException.
	 */
	private class DashboardGroupListModel extends ListModel {
		public List<BOrd> ourList = null;
		
		private DashboardGroupListModel(BWSOrdList ordList) {
			// The ords are copied into a new ArrayList, so adding and removing here does not touch
			// the BWSOrdList's own list.
			ourList = new ArrayList<BOrd>(Arrays.asList((BOrd[])ordList.list.toArray()));
			
		}
		
		public Object getItem(int index) {
			 return ourList.get(index);
		}
		
	    public int getItemCount()
	    {
	       return ourList.size();
	    }
	    
	    public void removeItem (int index)
	    {
	    	ourList.remove(index);
	    }
	    
	    /**
	     * Removes only the first element equal to o; with no match the list is unchanged.
	     */
	    public void removeItem (Object o)
	    {
	    	for (int i = 0; i < ourList.size(); i++)
	    	{
	    		if (ourList.get(i).equals(o)) {
	    			removeItem(i);
	    			return;
	    		}
	    	}
	    }
	    
	    public void addItem (BImage image, Object o)
	    {
			ourList.add((BOrd)o);
	    }

	}
	
	protected void doLoadValue(BObject obj,Context arg1) throws Exception {
		room = (BComponent) obj;
		// Slots are loaded before the actions below are looked up by name.
		room.loadSlots();
		
		group = ((DashboardGroup) obj);
		

		
		// Each action returns a BWSOrdList. The two current lists seed the models kept in fields
		// for saving; the two possible lists seed models that no field holds.
		BWSOrdList defaultChildren = (BWSOrdList)room.invoke(room.getAction("getChildOrds"),null);
		BWSOrdList defaultParents = (BWSOrdList)room.invoke(room.getAction("getParentOrds"),null);
		BWSOrdList possibleChildren = (BWSOrdList)room.invoke(room.getAction("getPossibleChildOrds"),null);
		BWSOrdList possibleParents = (BWSOrdList)room.invoke(room.getAction("getPossibleParentOrds"),null);
		
		modelChildren = new DashboardGroupListModel(defaultChildren);
		modelParents = new DashboardGroupListModel(defaultParents);
		
		//child stuff
		selectedChildren = new BList(modelChildren);
		selectedParents = new BList(modelParents);
		availableChildren = new BList(new DashboardGroupListModel(possibleChildren));
		availableParents = new BList(new DashboardGroupListModel(possibleParents));
		
		
		childrenPane = new BEdgePane();
		BLabel label = new BLabel("Child Groups");
		label.setFont(BFont.make("Arial",20.0,4));
		childrenPane.setTop(label);
		
		BEdgePane childPane = new BEdgePane();
		childPane.setTop(new BLabel("Available"));
		BScrollPane listScroll = new BScrollPane(availableChildren);
		// Each list scrolls vertically always and horizontally as needed, inside an inset border
		// at least 200 wide and at most 300 high.
		listScroll.setHpolicy(BScrollBarPolicy.asNeeded);
		listScroll.setVpolicy(BScrollBarPolicy.always);
		BConstrainedPane listBounds = new BConstrainedPane(new BBorderPane(listScroll, BBorder.inset, BInsets.DEFAULT));
		listBounds.setMinWidth(200d);
		listBounds.setMaxHeight(300d);
		childPane.setCenter(listBounds);
		childrenPane.setLeft(childPane);
		BGridPane cPane = new BGridPane(1);
		cPane.add(null,new BLabel("Actions"));
		// Both commands get the available list first and the selected list second; the command
		// class alone decides the direction.
		cPane.add(null,new BButton(new Right(availableChildren,selectedChildren)));
		cPane.add(null,new BButton(new Left(availableChildren,selectedChildren)));
		childrenPane.setCenter(cPane);
		
		BEdgePane childRightPane = new BEdgePane();
		childRightPane.setTop(new BLabel("Selected"));
		BScrollPane listScroll2 = new BScrollPane(selectedChildren);
		listScroll2.setHpolicy(BScrollBarPolicy.asNeeded);
		listScroll2.setVpolicy(BScrollBarPolicy.always);
		listBounds = new BConstrainedPane(new BBorderPane(listScroll2, BBorder.inset, BInsets.DEFAULT));
		listBounds.setMinWidth(200d);
		listBounds.setMaxHeight(300d);
	    childRightPane.setCenter(listBounds);
		childrenPane.setRight(childRightPane);
		
		childrenPane.setBottom(new BButton(new SaveChildren()));
		
		//parent stuff
		
		parentsPane = new BEdgePane();
		label = new BLabel("Parent Groups");
		label.setFont(BFont.make("Arial",20.0,4));
		parentsPane.setTop(label);
		
		BEdgePane parentPane = new BEdgePane();
		parentPane.setTop(new BLabel("Available"));
		listScroll2 = new BScrollPane(availableParents);
		listScroll2.setHpolicy(BScrollBarPolicy.asNeeded);
		listScroll2.setVpolicy(BScrollBarPolicy.always);
		listBounds = new BConstrainedPane(new BBorderPane(listScroll2, BBorder.inset, BInsets.DEFAULT));
		listBounds.setMinWidth(200d);
		listBounds.setMaxHeight(300d);
		parentPane.setCenter(listBounds);
		parentsPane.setLeft(parentPane);
		cPane = new BGridPane(1);
		cPane.add(null,new BLabel("Actions"));
		cPane.add(null,new BButton(new Right(availableParents,selectedParents)));
		cPane.add(null,new BButton(new Left(availableParents,selectedParents)));
		parentsPane.setCenter(cPane);
		
		BEdgePane parentRightPane = new BEdgePane();
		parentRightPane.setTop(new BLabel("Selected"));
		listScroll = new BScrollPane(selectedParents);
		listScroll.setHpolicy(BScrollBarPolicy.asNeeded);
		listScroll.setVpolicy(BScrollBarPolicy.always);
		listBounds = new BConstrainedPane(new BBorderPane(listScroll, BBorder.inset, BInsets.DEFAULT));
		listBounds.setMinWidth(200d);
		listBounds.setMaxHeight(300d);
		parentRightPane.setCenter(listBounds);
		parentsPane.setRight(parentRightPane);
		
		parentsPane.setBottom(new BButton(new SaveParents()));
		
		// The children panel goes in the split's first side and the parents panel in the second.
		BSplitPane pFinalPane = new BSplitPane();
		pFinalPane.setWidget1(childrenPane);
		pFinalPane.setWidget2(parentsPane);
		setContent(pFinalPane);

	}
}
