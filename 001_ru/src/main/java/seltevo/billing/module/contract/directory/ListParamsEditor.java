/*
 * Admin panel with four tabs covering contract list parameters and multi-list parameters. For each
 * kind there is a parameter list beside its value editor, plus a NewValuesPanel. setData requests
 * "ListParamsInfo" and then "MultiListParamsInfo", and gives each item list both to the parameter
 * list and to the matching NewValuesPanel. Selecting a parameter re-initialises the paired value
 * editor, points it at the parameter id and loads its values. init has to run before setData,
 * because it passes the module and module id on to both NewValuesPanels.
 */
package seltevo.billing.module.contract.directory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;

public class ListParamsEditor
    extends BGPanel
{
    private BGUList<BGUListItem> paramsList = new BGUList<>();
    private BGUList<BGUListItem> paramsMultiList = new BGUList<>();
    private JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Shows the values of whichever parameter is selected in paramsList.
     */
    private ListParamValuesEditor listParamEditor = new ListParamValuesEditor();
    /**
     * Paired with paramsMultiList in the same way that listParamEditor is paired with paramsList.
     */
    private MultiListParamValuesEditor multiListParamEditor = new MultiListParamValuesEditor();

    /**
     * Both are created in jbInit; setData and init use them, so the constructor's jbInit call must
     * finish first.
     */
    private NewValuesPanel listNewValue = null;
    private NewValuesPanel multiListNewValue = null;

    public ListParamsEditor()
    {
        tryCall( this::jbInit );

        paramsList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        paramsList.addListSelectionListener( e ->
        {
            // The value editor is reloaded only once the selection has stopped adjusting.
            if( !e.getValueIsAdjusting() )
            {
                BGUListItem li = paramsList.getSelectedValue();
                if( li != null )
                {
                    // The editor gets this panel's current module and module id on every
                    // selection, then the selected parameter's id, before it loads.
                    listParamEditor.init( module, getModuleId() );
                    listParamEditor.setId( li.getId() );
                    listParamEditor.setData();

                    listParamEditor.setVisible( true );
                }
                else
                {
                    // With the selection cleared, reset drops the shown values and zeroes the
                    // editor's id.
                    listParamEditor.reset();
                }
            }
        } );

        paramsMultiList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        paramsMultiList.addListSelectionListener( e ->
        {
            if( !e.getValueIsAdjusting() )
            {
                BGUListItem li = paramsMultiList.getSelectedValue();
                if( li != null )
                {
                    // Same sequence as the plain-list listener, applied to the multi-list editor.
                    multiListParamEditor.init( module, getModuleId() );
                    multiListParamEditor.setId( li.getId() );
                    multiListParamEditor.setData();

                    multiListParamEditor.setVisible( true );
                }
                else
                {
                    multiListParamEditor.reset();
                }
            }
        } );
    }

    private void jbInit() throws Exception
    {
        // Two equal columns: the parameter list on the left, its value editor on the right.
        JPanel listValue = new JPanel( new GridLayout( 1, 2 ) );
        listValue.add( BGSwingUtilites.wrapBorder( new JScrollPane( paramsList ), "Списковые параметры" ) );
        listValue.add( listParamEditor );

        JPanel multilistValue = new JPanel( new GridLayout( 1, 2 ) );
        multilistValue.add( BGSwingUtilites.wrapBorder( new JScrollPane( paramsMultiList ), "мультисписковые параметры" ) );
        multilistValue.add( multiListParamEditor );

        // The plain-list panel is built with a false flag and the multi-list panel with true, both
        // from moduleDoc.
        listNewValue = new NewValuesPanel( moduleDoc, false );
        tabbedPane.add( BGSwingUtilites.wrapEmptyBorder( listValue ), "Значения списков" );
        tabbedPane.add( listNewValue, "Пользовательские значения списков" );

        multiListNewValue = new NewValuesPanel( moduleDoc, true );
        tabbedPane.add( BGSwingUtilites.wrapEmptyBorder( multilistValue ), "Значения мультисписков" );
        tabbedPane.add( multiListNewValue, "Пользовательские значения мультисписков" );

        // выдача кода значения при нажатии ctrl + I
        KeyAdapter keyAdapter = new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // One handler is shared by both lists, so the JList check lets it read the
                // selection of whichever list fired.
                if( (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK ) > 0 && e.getKeyCode() == KeyEvent.VK_I
                    && e.getSource() instanceof JList )
                {
                    BGUListItem li = ( BGUListItem )((JList)e.getSource()).getSelectedValue();
                    if( li != null )
                    {
                        ClientUtils.showMessageDialog( "Код = " + li.getAttribute( "id" ), "Код значения" );
                    }
                }
            }
        };
        paramsList.addKeyListener( keyAdapter );
        paramsMultiList.addKeyListener( keyAdapter );

        setLayout( new GridBagLayout() );
        add( tabbedPane, new GridBagConstraints( 0, 0, 1, 1, 1, 1
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    public void setData() throws Exception
    {
        Request request = new Request().setModule( module ).setAction( "ListParamsInfo" );

        Document doc = getDocument( request );
        // If the status check fails, the plain-list tab keeps its old contents, but the multi-list
        // data is still requested below.
        if( ClientUtils.checkStatus( doc) )
        {
            List<BGUListItem> items = ClientUtils.toBGUListItemList( XMLUtils.selectElements( doc, "//params/item" ) );
            paramsList.setData( items );
            listNewValue.setData( items );
            // The parameter list has just been replaced, so the values shown for the old selection
            // are cleared.
            listParamEditor.reset();
        }

        setDataMulti();
    }

    private void setDataMulti()
    {
        Request request = new Request().setModule( module ).setAction( "MultiListParamsInfo" );

        Document doc = getDocument( request );
        if( ClientUtils.checkStatus( doc ) )
        {
            tryCall( () ->
            {
                // Multi-list items are read from //multiParams/item, where plain-list items come
                // from //params/item.
                List<BGUListItem> items = ClientUtils.toBGUListItemList( XMLUtils.selectElements( doc, "//multiParams/item" ) );
                paramsMultiList.setData( items );
                multiListNewValue.setData( items );
                multiListParamEditor.reset();
            });
        }
    }

    @Override
    public void init(String module, int moduleId)
    {
        // The base init runs first, then the same module and module id are passed to both
        // NewValuesPanels.
        super.init( module, moduleId );
        listNewValue.init( module, moduleId );
        multiListNewValue.init( module, moduleId );
    }
}
