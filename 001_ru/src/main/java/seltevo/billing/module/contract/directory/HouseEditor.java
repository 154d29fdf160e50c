/*
 * Placeholder admin panel: jbInit adds no components, and init replaces whatever module name it
 * receives with "admin" before passing it to BGPanel.init.
 */
package seltevo.billing.module.contract.directory;

import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.common.BGPanel;

public class HouseEditor
    extends BGPanel
    implements ActionListener
{
    public HouseEditor()
    {
        tryCall( this::jbInit );
    }

    private void jbInit() throws Exception
    {
    }

    @Override
    public void init( String module, int moduleId )
    {
        module = "admin";
        super.init( module, moduleId );
    }
}
