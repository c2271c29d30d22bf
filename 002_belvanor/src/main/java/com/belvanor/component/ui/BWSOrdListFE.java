/*
 * Edits a BWSOrdList value through a read-only-looking text field and a toolbar button that opens
 * a modal two-list dialog. doLoadValue copies the incoming ords into objects and records the
 * component shown by the enclosing view. edit then builds the dialog: the left list holds group
 * ords fetched from the SegManBacnet service minus those already chosen, and the right list wraps
 * objects itself, not a copy. The arrow commands move entries between the two lists. doSaveValue
 * reads the right list's model, which exists only after edit has run.
 */
package com.belvanor.component.ui;

import com.belvanor.service.BSegManBacnet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbComponentView;

public class BWSOrdListFE
        extends BWbFieldEditor {

    /**
     * Component displayed by the enclosing view, captured in doLoadValue and used as the base for
     * resolving the service ord in getAllGroups.
     */
    private BComponent comp;

    public Type getType() {
        return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSOrdListFE.class);

    /**
     * Lays out the text field filling the centre and the button on the right inside a small inset
     * border.
     */
    public BWSOrdListFE() {
        button.setButtonStyle(BButtonStyle.toolBar);
        BEdgePane edgePane = new BEdgePane();
        edgePane.setCenter(textField);
        edgePane.setRight(new BBorderPane(button, BInsets.make(0, 0,0,4)));
        setContent(edgePane);
    }

    protected void doLoadValue(BObject value, Context cx) throws Exception
    {
        // Rebuilt on every load as a mutable ArrayList, because GroupListModel adds to and removes
        // from the list it wraps.
        objects = new ArrayList<BOrd>();
        BWSOrdList fe = (BWSOrdList)value;
        for(BOrd ord : fe.list.toArray()){
            objects.add(ord);
        }
        textField.setText(fe.encodeToString());
        // Fails with IllegalStateException when the editor is not inside a component view, so
        // loading needs that widget ancestry.
        BWbComponentView view = findParentView();
        comp = (BComponent)view.getCurrentValue();
    }

    protected BObject doSaveValue(BObject curValue, Context cx) throws Exception
    {
        // Copies the selected entries in their list order; an empty selection yields an empty
        // BOrdList.
        BOrd[] ords =new BOrd[model.ourList.size()];
        for(int cnt=0;cnt<model.ourList.size();cnt++){
            ords[cnt] = model.ourList.get(cnt);
        }

        BWSOrdList fe = new BWSOrdList(BOrdList.make(ords));
        return fe;
    }

    /**
     * Walks up the widget parents and returns the nearest BWbComponentView.
     */
    private BWbComponentView findParentView()
    {
        BWidget parent = getParentWidget();
        while (parent != null)
        {
            if (parent instanceof BWbComponentView)
                return (BWbComponentView)parent;
            parent = parent.getParentWidget();
        }
        throw new IllegalStateException("Cannot find parent BWbComponentView");
    }



    /**
     * Label-less toolbar command shown with the arrow icon; invoking it opens the editing dialog.
     */
    private class Popup
            extends Command {
        private Popup()
        {
            super(BWSOrdListFE.this,null);
        }//END PRIVATE CONSTRUCTOR

        public BImage getIcon() {
            return BWSOrdListFE.ARROW; }

        public CommandArtifact doInvoke()
        {
            edit();
            return null;
        }//END doInvoke
    }//END PRIVATE CLASS

    /**
     * Moves the highlighted entries from the available list to the selected list. The selection is
     * read before removeSelectedItems drops those entries from the source.
     */
    private class Right
            extends Command {

        private Right()
        {
            super(BWSOrdListFE.this,"->");
        }//END PRIVATE CONSTRUCTOR

        public BImage getIcon()
        {
            return null;
        }//END getIcon

        public CommandArtifact doInvoke()
        {
            Object[] items = available.getSelectedItems();
            for(Object item : items){
                selected.addItem(item);
            }
            available.removeSelectedItems();
            available.computePreferredSize();
            available.relayout();
            pane.repaint();
            return null;
        }//END doInvoke
    }//END PRIVATE CLASS

    /**
     * Mirror of Right: moves highlighted entries from the selected list back to the available
     * list.
     */
    private class Left
            extends Command {

        private Left()
        {
            super(BWSOrdListFE.this,"<-");
        }//END PRIVATE CONSTRUCTOR

        public BImage getIcon()
        {
            return null;
        }//END getIcon

        public CommandArtifact doInvoke()
        {
            Object[] items = selected.getSelectedItems();
            for(Object item : items){
                available.addItem(item);
            }
            selected.removeSelectedItems();
            selected.computePreferredSize();
            selected.relayout();
            pane.repaint();
            return null;
        }//END doInvoke
    }//END PRIVATE CLASS

    /**
     * Both are recreated on each edit call, and model is what doSaveValue reads.
     */
    BGridPane pane = null;
    GroupListModel model = null;
    private static final int COLUMNS = 50;
    private final BTextField textField = new BTextField("To modify this list click the button", COLUMNS,
            false);
    private final BButton button = new BButton(new Popup());

    /**
     * Builds a three-column grid: a header row, then the available list, a column of the two arrow
     * buttons, and the selected list. setModified runs unconditionally after open, so any opening
     * of the dialog marks the field modified.
     */
    private void edit()
    {
        BDialog dialog = new BDialog();
        pane = new BGridPane(3);
        pane.add(null, new BLabel("Available"));
        pane.add(null, new BLabel("Actions"));
        pane.add(null, new BLabel("Selected"));
        // For example, if the service returns A, B and C and objects holds B, the left list shows
        // A and C.
        available = new BList(new GroupListModel(getAllGroups(objects)));
        pane.add(null,available);
        BGridPane actionsPane = new BGridPane(1);
        actionsPane.add(null,new BButton(new Right()));
        actionsPane.add(null,new BButton(new Left()));
        pane.add(null,actionsPane);
        model = new GroupListModel(objects);
        selected = new BList(model);
        pane.add(null,selected);
        pane.computePreferredSize();
        dialog.setContent(pane);
        dialog.setBoundsCenteredOnOwner();
        dialog.setModal(true);
        dialog.open();
        setModified();
    }//END edit

    private static BImage ARROW = BImage.make("module://icons/x16/arrowRight.png");
    private List<BOrd> objects;

    private List<BOrd> getAllGroups(List<BOrd> alreadyUsed){
        List<BOrd> out = new ArrayList<BOrd>();
        // Fixed station path to the SegManBacnet service, resolved relative to comp, so
        // doLoadValue must have set comp first.
        BOrd ord = BOrd.make("station:|slot:/Services/SegManBacnet");
        BSegManBacnet segMan =  (BSegManBacnet)ord.resolve(comp,null).get();

        // Invokes the service's getAllGroupOrds action with no argument and expects a BWSOrdList
        // back.
        BWSOrdList objs = (BWSOrdList)segMan.invoke(segMan.getAction("getAllGroupOrds"), null);
        List<BOrd> ords = Arrays.asList(objs.list.toArray());
        for(BOrd o : ords){
            // Membership uses BOrd equality, so an ord already selected is left out of the
            // available list.
            if(!alreadyUsed.contains(o))
                out.add(o);
        }
        return out;
    }

    private BList available;
    private BList selected;
}
