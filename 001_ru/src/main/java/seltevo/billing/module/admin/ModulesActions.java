/*
 * Lets the user pick a module type and view or edit its actions. setData builds one action list
 * for each module element of the XML and stacks the lists as cards keyed by the module's name. The
 * combo box switches between these cards. getActions then reads every card, not just the visible
 * one, and joins their values.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.ComboBoxItem;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGControlPanelListSelect;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;

public class ModulesActions extends BGPanel {
    BGTitleBorder moduleTypeBorder = new BGTitleBorder();
    BGTitleBorder actionsBorder = new BGTitleBorder();

    /**
     * Shows one action list at a time; the cards are keyed by module name.
     */
    CardLayout actionsLayout = new CardLayout();

    JComboBox<ComboBoxItem> moduleType = new JComboBox<>();

    JPanel actionsPanel = new JPanel(actionsLayout);

    JPanel moduleTypePanel = new JPanel(new GridBagLayout());

    public ModulesActions() {
        tryCall(this::jbInit);
    }

    private void jbInit() throws Exception {
        moduleTypeBorder.setTitle("Тип модуля");
        actionsBorder.setTitle("Действия");

        actionsPanel.setBorder(actionsBorder);

        moduleType.addItemListener(e-> moduleType_itemStateChanged(e));

        moduleTypePanel.setBorder(moduleTypeBorder);
        moduleTypePanel.add(moduleType, new GridBagConstraints(0, 0, 1, 1, 1, 0
            , GridBagConstraints.CENTER
            , GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 5, 5), 0, 0));

        setLayout(new GridBagLayout());
        add(moduleTypePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(actionsPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public void setData(Document d) throws Exception {
        // Old cards and combo items are dropped first, so repeated calls don't pile up duplicates.
        actionsPanel.removeAll();
        moduleType.removeAllItems();
        // Item events fired while items are being added are ignored until fl is set again below,
        // so building the combo does not switch cards partway through the load.
        fl = false;
        for( Element m : XMLUtils.selectElements(d.getDocumentElement(), "/data/module") ) {
            String name = m.getAttribute("name");
            String  title = m.getAttribute("title");
            moduleType.addItem(new ComboBoxItem(name, title));
            BGControlPanelListSelect actions = new BGControlPanelListSelect();
            ClientUtils.buildList(actions, m);
            // The card key is the same name that goes into the combo item, and
            // moduleType_itemStateChanged uses the item's object to find the card.
            actionsPanel.add(actions, name);
        }
        fl = true;
    }

    void moduleType_itemStateChanged(ItemEvent e) {
        // Only SELECTED events that arrive after setData has finished switch the card.
        if( fl && e.getStateChange() == ItemEvent.SELECTED ) {
            ComboBoxItem item = (ComboBoxItem) moduleType.getSelectedItem();
            String module = (String) item.getObject();
            actionsLayout.show(actionsPanel, module);
        }
    }

    public String getActions() {
        StringBuffer actions = new StringBuffer();
        int col = actionsPanel.getComponentCount();
        for(int i = 0; i < col; i++) {
            // Every component here is one of the lists added by setData, so the cast holds as long
            // as nothing else is added to actionsPanel.
            BGControlPanelListSelect m = (BGControlPanelListSelect) actionsPanel.getComponent(i);
            actions.append(m.getListValues());
            // A comma goes between lists but not after the last one: with cards giving a and b,
            // the result is a,b.
            if( i < (col - 1) )
                actions.append(",");
        }

        return actions.toString();
    }
}
