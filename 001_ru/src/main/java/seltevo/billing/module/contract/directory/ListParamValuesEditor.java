package seltevo.billing.module.contract.directory;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;

public class ListParamValuesEditor extends BGPanel
    implements ActionListener
{
    /**
     * Each element stores a value's id and title, and its selected flag carries the value's in-use
     * state.
     */
    private DefaultListModel<BGUListItem> valuesModel = new DefaultListModel<>();
    private JList<BGUListItem> valuesList = new JList<>(valuesModel);
    private BGDialogToolBar toolBar = new BGDialogToolBar();
    /**
     * "ListValue" routes every service call to the plain-list methods; any other value routes them
     * all to the multi-list methods.
     */
    protected String action = "ListValue";

    public ListParamValuesEditor()
    {
        tryCall(this::jbInit);
        // Registers this panel as the toolbar's default button handler and gives the toolbar the
        // new, edit and delete button keys.
        toolBar.setDefaultButtons(this);
        toolBar.setToolBar(new String[] {"newItem", "editItem", "deleteItem"});
        toolBar.setFloatable(false);

        valuesList.setCellRenderer(new ItemCellRenderer());
        valuesList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double-click opens the editor for the selected value; with nothing selected,
                // editItem does nothing.
                if(e.getClickCount() == 2)
                {
                    editItem();
                }
            }
        });
        valuesList.addKeyListener( new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // выдача кода значения по ctrl + I
                if( (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK ) > 0 && e.getKeyCode() == KeyEvent.VK_I )
                {
                    BGUListItem li = valuesList.getSelectedValue();
                    if( li != null ) ClientUtils.showMessageDialog( "Код = " + li.getId(), "Код значения" );
                }
            }
        });
    }

    private void jbInit() throws Exception
    {
        // Single selection means getSelectedValue names exactly the one value that edit and delete
        // act on.
        valuesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setLayout(new GridBagLayout());
        setBorder(new BGTitleBorder(" Допустимые значения"));
        add(toolBar, new GridBagConstraints(0, 0, 1, 1
            , 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
            , new Insets(0, 5, 5, 5), 0, 0));
        add(BGSwingUtilites.wrapScrollPane(valuesList, 50, 150), new GridBagConstraints(0, 1, 1, 1
            , 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH
            , new Insets(0, 5, 5, 5), 0, 0));
    }

    @Override
    public void setData()
    {
        tryCall( () ->
        {
            // Both bean kinds are mapped to ItemData so that the sorting and model filling below
            // serve both actions.
            List<ItemData> items = new ArrayList<>();
            if( "ListValue".equals( action ) )
            {
                items.addAll( getWebService( ContractParameterService.class, 0 ).contractParameterListItemList( getId() )
                    .stream().map( a -> ItemData.of( a ) ).toList() );
            }
            else
            {
                items.addAll( getWebService( ContractParameterService.class, 0 ).contractParameterMultiListItemList( getId() )
                    .stream().map( a -> ItemData.of( a ) ).toList() );
            }

            // The model is cleared only after the fetch returns, so a failed service call leaves
            // the previous values on screen.
            valuesModel.clear();
            // Case-insensitive order: titles "beta", "Alpha", "gamma" are shown as Alpha, beta,
            // gamma.
            Collections.sort( items, ( o1, o2 ) -> o1.title.compareToIgnoreCase( o2.title ) );
            // inUse is stored as the list item's selected flag, which the cell renderer and
            // editItem read back.
            items.forEach( a -> valuesModel.addElement( new BGUListItem( a.id, a.title, a.inUse )  ) );
        } );
    }

    @Override
    public void deleteItem()
    {
        // The id comes as a string from the list item and is parsed to an int just before the
        // delete call.
        String id = getSelectedId();
        if(id != null)
        {
            if(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame()
                , "Удалить значение?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                tryCall( () ->
                {
                    int parameterTypeId = getId();
                    // With no parameter type set (id 0 after reset), no delete is sent, but the
                    // list is still reloaded.
                    if( parameterTypeId > 0 )
                    {
                        if( "ListValue".equals( action ) )
                        {
                            getWebService( ContractParameterService.class, 0 ).contractParameterListItemDelete( parameterTypeId, Utils.parseInt( id ) );
                        }
                        else
                        {
                            getWebService( ContractParameterService.class, 0 ).contractParameterMultiListItemDelete( parameterTypeId, Utils.parseInt( id ) );
                        }
                    }
                    setData();
                } );
            }
        }
    }

    @Override
    public void editItem()
    {
        String id = getSelectedId();
        if(id != null)
        {
            BGUListItem item = valuesList.getSelectedValue();
            // The dialog is seeded from the selected row: its id, its title, and its selected flag
            // as the in-use state.
            new ItemEditorDialog( "Редактор значения", new ItemData(Utils.parseInt( id ), item.getTitle(), item.isSelected() ) ).open();
        }
    }

    @Override
    public void newItem()
    {
        // A new value starts with id 0, a null title and inUse true, and is saved through the same
        // update call as an edit.
        new ItemEditorDialog( "Новое значение", new ItemData() ).open();
    }

    private String getSelectedId()
    {
        String id = null;
        BGUListItem li = valuesList.getSelectedValue();
        if( li != null ) id = li.getIdStr();
        return id;
    }

    /**
     * Sends the edited value for the current parameter type and then reloads the list. When the
     * type id is not positive, nothing is sent and, unlike deleteItem, nothing is reloaded.
     */
    private void stopEdit( ItemData itemData)
    {
        tryCall(() ->
        {
            int parameterTypeId = getId();
            if( parameterTypeId > 0 )
            {
                if( "ListValue".equals( action ) )
                {
                    getWebService( ContractParameterService.class, 0 ).contractParameterListItemUpdate( parameterTypeId,
                            new ContractParameterListItem(itemData.id, parameterTypeId, itemData.title, itemData.inUse));
                }
                else
                {
                    getWebService( ContractParameterService.class, 0 ).contractParameterMultiListItemUpdate( parameterTypeId,
                            new ContractParameterMultiListItem(itemData.id, parameterTypeId, itemData.title, itemData.inUse));
                }
                setData();
            }
        });
    }

    public void reset()
    {
        // Zeroing the id makes later deletes and saves skip their service calls until a new
        // parameter is chosen.
        id = 0;
        valuesModel.clear();
    }

    /**
     * Common shape for plain-list and multi-list values. Its defaults, id 0 and inUse true,
     * describe a value that does not exist yet.
     */
    static class ItemData
    {
        public int id = 0;
        public String title;
        public boolean inUse = true;

        public ItemData()
        {
        }

        public ItemData(int id, String title, boolean inUse)
        {
            this.id = id;
            this.title = title;
            this.inUse = inUse;
        }

        public static ItemData of( ContractParameterListItem item )
        {
            return new ItemData( item.getId(), item.getTitle(), item.isInUse() );
        }

        public static ItemData of( ContractParameterMultiListItem item )
        {
            return new ItemData( item.getId(), item.getTitle(), item.isInUse() );
        }
    }

    /**
     * Edits an ItemData in place: doDialogPanel copies the data into the fields, and doApply
     * copies the fields back before saving.
     */
    class ItemEditorDialog
        extends BGEditorDialog<ItemData>
    {
        private JTextField title = new JTextField(30);
        private JCheckBox notInUseCheckBox = new JCheckBox( "не используется" );

        public ItemEditorDialog(String title, ItemData data)
        {
            super( title, data );
        }

        @Override
        public void doDialogPanel()
        {
            panel.add(new JLabel("Название:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1
                , 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                , new Insets(0, 5, 0, 0), 0, 0));
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1
                , 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                , new Insets(0, 0, 0, 0), 0, 0));
            panel.add( notInUseCheckBox, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1
                , 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                , new Insets(3, 0, 0, 0), 0, 0) );

            title.setText(data.title);
            // The checkbox is the inverse of inUse: checked means the value is not in use.
            notInUseCheckBox.setSelected( !data.inUse );
        }

        @Override
        public boolean doApply() throws Exception
        {
            data.title = title.getText();
            data.inUse = !notInUseCheckBox.isSelected();
            stopEdit(data);
            // Always reports success; the save and reload inside stopEdit run through tryCall.
            return true;
        }
    }

    /**
     * Each cell is drawn as a new panel holding the title, a "not in use" marker for unselected
     * items, and an "ID#" suffix; the marker and the suffix use a dimmer colour.
     */
    class ItemCellRenderer extends DefaultListCellRenderer
    {
        private Color color;

        public ItemCellRenderer()
        {
            super();
            // The inactive text colour is read once, when the renderer is built, and reused for
            // every cell.
            color = UIManager.getColor("TextField.inactiveForeground");
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            BGUListItem listItem = (BGUListItem)value;
            JLabel label = new JLabel( listItem.isSelected() ? "" : " [не используется]" );
            label.setForeground( color );

            JLabel idLabel = new JLabel( " ID#" + listItem.getId() );
            idLabel.setForeground( color );

            JPanel panel = new JPanel(new GridBagLayout());
            // The panel copies the list's selection background so a selected row still looks
            // highlighted.
            panel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            panel.add(new JLabel(listItem.getGuiTitle()), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1
                , 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE
                , new Insets(2, 3, 2, 0), 0, 0));
            // This middle column alone has weightx 1, so it absorbs the spare width and pushes the
            // ID label to the right edge.
            panel.add( label, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1
                , 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE
                , new Insets(2, 0, 2, 3), 0, 0));
            panel.add( idLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1
                , 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE
                , new Insets(2, 0, 2, 3), 0, 0));
            return panel;
        }
    }
}
