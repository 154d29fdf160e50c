/*
 * Shows one checkbox for hiding contracts closed in the past and keeps its state in the user
 * config under the parent panel's canonical class name plus a fixed suffix, with true as the
 * default. Every toggle refreshes the parent, through trySetData for a BGPanel or the "refresh"
 * action for a BGUPanel, and then saves the config.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientSetup;

public class HiddenClosedFilter extends JPanel
{
    private JPanel parent;
    private boolean isBgpanel = false;
    private static final String CONTRACT_HIDDEN_CLOSED_FILTER_KEY = ".contract.hidden.closed.filter";

    private JCheckBox hiddenClosed = new JCheckBox("скрывать закрытые в прошлом");

    public HiddenClosedFilter(BGPanel parent)
    {
        this.parent = parent;
        jbInit();
    }
    
    public HiddenClosedFilter(BGUPanel parent)
    {
        this.parent = parent;
        jbInit();
    }

    private void jbInit()
    {
        // Computed once; the two constructors accept only these two types, so the else branch in
        // setData always has a BGUPanel.
        isBgpanel = parent instanceof BGPanel;
        boolean isFilterSelected = Boolean.valueOf(
                ClientSetup.getInstance().getBoolean(
                        parent.getClass().getCanonicalName() + CONTRACT_HIDDEN_CLOSED_FILTER_KEY,
                        true
                )
        );

        // The listeners are added after the initial selection, so restoring the saved state
        // neither refreshes the parent nor rewrites the config.
        hiddenClosed.setSelected(isFilterSelected);
        hiddenClosed.addItemListener(e -> setData());
        hiddenClosed.addItemListener(e -> {
            String key = parent.getClass().getCanonicalName() + CONTRACT_HIDDEN_CLOSED_FILTER_KEY;
            ClientSetup.getInstance().getUserConfig().set(key, String.valueOf(hiddenClosed.isSelected()));
            ClientSetup.getInstance().saveUserConfig();
        });

        setLayout(new GridBagLayout());
        add(hiddenClosed,      new GridBagConstraints(0, 0, 1, 1, 0, 0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
    }

    private void setData()
    {
        if(isBgpanel)
        {
            ((BGPanel) parent).trySetData();
        }
        else
        {
            ((BGUPanel) parent).performAction("refresh");
        }
    }

    /**
     * Overrides Component.isEnabled to mean "filter on", so anything asking whether this panel is
     * enabled gets the checkbox state.
     */
    @Override
    public boolean isEnabled()
    {
        return hiddenClosed.isSelected();
    }

}
