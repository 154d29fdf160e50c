/*
 * Swing admin tab that gathers the user, role, permission-kit, action-group, expression, menu and
 * monitoring panels in one tabbed pane. Toolbar actions and tab switches are passed on as named
 * commands to whichever tab is selected. Four of the panels receive a RoleService port taken from
 * the client context.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Optional;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.AbstractTabPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;

public class AdminPanel
        extends BGUTabPanel
        implements AbstractTabPanel
{
    /**
     * TabId компонента.
     */
    public static final String TAB_ID = "userRight";

    private RoleService roleService = null;
    private JTabbedPane tabbedPane = new JTabbedPane();

    public AdminPanel( )
    {
        super( new ClientContext( "admin.bgsecure", 0, 0, ClientUtils.getRBName( AdminPanel.class ) ), TAB_ID, "Пользователи и права" );
    }

    @Override
    protected void jbInit( ) throws Exception
    {
        setLayout( new GridBagLayout() );
        // A single grid cell with both weights set to 1 and fill BOTH makes the tabbed pane take
        // up all the space, with 5-pixel margins.
        add( tabbedPane, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        tabbedPane.add( new UserManager( getRoleService() ), "Пользователи" );
        tabbedPane.add( new RolePanel( getRoleService() ), "Роли" );
        tabbedPane.add( new PermissionKitPanel( getRoleService() ), "Наборы ограничений ролей" );
        tabbedPane.add( new BGSActionGroupPanel( getRoleService() ), "Группировка действий" );
        tabbedPane.add( new BGSActionExpressionPanel(), "Расширенные действия" );
        tabbedPane.add( new MenuManagerPanel( ), "Меню" );
        tabbedPane.add( new UserRightMonitotingPanel( ), "Мониторинг" );

        tabbedPane.addChangeListener( e -> performAction( "refresh" ) );

        // Issued once after the listener is attached, because adding the first tab selected it
        // before any listener existed.
        performAction( "refresh" );
    }

    @Override
    protected void initActions( )
    {
        // Each action casts the selected tab to BGUPanel, so every tab added in jbInit must be a
        // BGUPanel or the cast fails when the action runs.
        new BGActionRefresh( e -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction( "refresh" ) );
        new BGActionNew( e -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction( "new" ) );
        new BGActionEdit( e -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction( "edit" ) );
        new BGActionDelete( e -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction( "delete" ) );
    }

    private RoleService getRoleService( )
    {
        // Gets the RoleService port from the client context and stores it in roleService.
        return Optional.ofNullable( roleService ).orElse( roleService = getContext().getPort( RoleService.class ) );
    }
}
