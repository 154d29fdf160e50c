/*
 * Builds an admin tab with a list of directory editors on the left and the selected editor's panel
 * on the right. The list entries come from two places. Bundle entries come from the
 * semicolon-separated directory.ids key, with a title and a class name for each id. Plugin entries
 * come from <directory> elements in plugin extensions. Selecting an entry creates its panel class
 * by reflection the first time, keeps that instance in the list item, swaps it into the right-hand
 * container and asks it to load data. Action events reaching the tab are forwarded to the selected
 * panel while it is visible.
 */
package seltevo.billing.module.contract.directory;

import seltevo.billing.module.common.BGBorderFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginClient;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;

public class DirectoryEditor
    extends BGTabPanel
{
    public static final String TAB_ID = "directoryEditor";

    private final String rb_name = "seltevo.billing.module.contract.directory.setup";

    /**
     * Holds at most one editor panel at a time; showDir empties it and adds the newly selected
     * panel.
     */
    private JPanel editorContainer = new JPanel( new GridBagLayout() );
    private DefaultListModel<DirectoryListItem> listModel = new DefaultListModel<>();
    private JList<DirectoryListItem> directoryList = new JList<>(listModel);
    /**
     * Assigned in jbInit; showDir reads and restores its divider, so jbInit has to run before any
     * selection is handled.
     */
    private BGSplitPaneNoBorder splitPanel = null;

    public DirectoryEditor()
    {
        super( TAB_ID, "Редактор справочников" );

        // Set before any panel is created, because DirectoryListItem.getPanel passes this module
        // name to BGPanel.init.
        module = "admin";

        // Runs first so the selection listener and splitPanel exist before the list is filled.
        tryCall( this::jbInit );

        // отображаемые элементы редактора задаются ключом directory.ids файла настроек
        // добавляем список настроек
        for( String key : ClientUtils.getValueFromResourceBundle( rb_name, "directory.ids" ).split(";") )
        {
            // For ids "a;b" the lookups are "directory.a.title" and "directory.a.class", then the
            // same two keys for b.
            final String prefix = "directory." + key + ".";
            // An id whose lookup throws, or whose title or class is null, is skipped without
            // stopping the loop; an id listed twice is added twice.
            try
            {
                final String title = ClientUtils.getValueFromResourceBundle( rb_name, prefix.concat("title") );
                final String className = ClientUtils.getValueFromResourceBundle( rb_name, prefix.concat("class") );
                if (title != null && className != null )
                {
                    listModel.addElement( new DirectoryListItem(className, title) );
                }
            }
            catch( Exception ignored ) {}
        }

        // добавление плагинов
        for( BGPlugInElement pe : BGPluginManagerClient.getManager().getExtensions( DirectoryEditor.class.getCanonicalName(), true ) )
        {
            // One extension element may hold several <directory> elements, and each becomes its
            // own list entry, appended after the bundle entries.
            Element ext = pe.getElement();
            BGPluginClient plg = (BGPluginClient)pe.getPlugin();

            NodeList nl = ext.getElementsByTagName( "directory" );
            for( int i = 0; i < nl.getLength(); i++ )
            {
                final Element directory = (Element)nl.item( i );
                tryCall( () ->
                {
                    // The title attribute is a resource key resolved through the owning plugin,
                    // while the class attribute is used as the class name unchanged.
                    String title = plg.getResourceString( directory.getAttribute( "title" ) );
                    String className = directory.getAttribute( "class" );

                    listModel.addElement( new DirectoryListItem( className, title ) );
                } );
            }
        }

        // A freshly built list has no selection, so this call leaves the right side empty until
        // the user picks an entry.
        showDir();
    }

    private void jbInit() throws Exception
    {
        directoryList.setBorder( BGBorderFactory.createEmptyBorder() );
        directoryList.addListSelectionListener( e ->
        {
            // The panel is switched only on the final event, not while the selection is still
            // adjusting, so each mouse selection loads it once. A selection made without an
            // adjusting phase switches the panel as well.
            if( !e.getValueIsAdjusting() )
            {
                showDir();
            }
        } );

        JPanel jPanel1 = new JPanel( new GridBagLayout() );
        jPanel1.setBorder( new BGTitleBorder( " Справочники " ) );
        jPanel1.add( new JScrollPane( directoryList ),
                     new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER
                                             , GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        // The list panel goes on the left of the split and the editor container on the right.
        splitPanel = new BGSplitPaneNoBorder( JSplitPane.HORIZONTAL_SPLIT, jPanel1, editorContainer, 300 );

        setLayout( new GridBagLayout() );
        add( splitPanel,  new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER
                                             , GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    @Override
    public void actionPerformed( ActionEvent ae )
    {
        // Only the selected entry's panel receives the event. BGPanel gets the whole event,
        // BGUPanel gets only the command string, and any other panel type ignores it.
        final DirectoryListItem listItem = directoryList.getSelectedValue();
        tryCall( () ->
        {
            JPanel panel = listItem.getPanel();
            if( panel != null && panel.isVisible() )
            {
                if( panel instanceof BGPanel)
                {
                    ((BGPanel)panel).actionPerformed( ae );
                }
                else if( panel instanceof BGUPanel)
                {
                    ((BGUPanel)panel).performAction( ae.getActionCommand() );
                }
            }
        } );
    }

    /**
     * Replaces the right-hand panel with the selected entry's panel and reloads its data. This
     * happens on every selection, including a return to a panel that already exists.
     */
    private void showDir()
    {
        DirectoryListItem listItem = directoryList.getSelectedValue();
        if( listItem != null )
        {
            tryCall( () ->
            {
                JPanel panel = listItem.getPanel();

                if( panel != null )
                {
                    // The divider position is saved here and set back after the swap, so replacing
                    // the child keeps the split where the user left it.
                    int divide = splitPanel.getDividerLocation();

                    // The container is hidden while its only child is removed and the new panel
                    // added, then refreshed and shown again.
                    editorContainer.setVisible( false );
                    editorContainer.removeAll();
                    editorContainer.add( panel, new GridBagConstraints(
                        0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                    editorContainer.updateUI();
                    editorContainer.setVisible( true );

                    splitPanel.setDividerLocation( divide );

                    // Data is loaded after the panel is in place: BGPanel through trySetData,
                    // BGUPanel by sending it the "refresh" command.
                    if( panel instanceof BGPanel )
                    {
                        ((BGPanel)panel).trySetData();
                    }
                    else if( panel instanceof BGUPanel )
                    {
                        ((BGUPanel)panel).performAction( "refresh" );
                    }
                }
            } );
        }
    }

    /**
     * Inner class because getPanel needs the enclosing tab's module and getModuleId(); toString
     * gives the title that the JList displays.
     */
    private class DirectoryListItem
    {
        private String className;
        private String title;
        private JPanel panel;

        public DirectoryListItem( String className, String title )
        {
            this.className = className;
            this.title = title;
        }

        public JPanel getPanel() throws BGException
        {
            // Created lazily on the first call and cached, so each list entry owns one panel
            // instance for the life of the tab.
            if( panel == null )
            {
                try
                {
                    // The named class needs a public no-argument constructor and must be a JPanel.
                    // Only BGPanel instances are initialised with the module and module id.
                    panel = (JPanel)Class.forName(className).getConstructor().newInstance();
                    if( panel instanceof BGPanel )
                    {
                        ((BGPanel)panel).init( module, getModuleId() );
                    }
                }
                catch( Exception ex )
                {
                    // Any reflection, cast or init failure reaches callers as a BGException, and
                    // they run getPanel inside tryCall.
                    throw new BGException( ex );
                }
            }
            return panel;
        }

        @Override
        public String toString()
        {
            return title;
        }
    }
}
