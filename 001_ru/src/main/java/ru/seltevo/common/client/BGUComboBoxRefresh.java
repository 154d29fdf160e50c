/*
 * Wraps a BGUComboBox and an icon refresh button in one row: the combo box stretches and the
 * button keeps its own width. The list is filled either directly through setData or by refresh,
 * which pulls the items from the supplier set with setSupplier. The button calls refresh, so
 * without a supplier a press empties the list. The listener and selection methods just forward to
 * the inner combo box.
 */
package ru.seltevo.common.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.function.ThrowingSupplier;
import ru.seltevo.common.model.GuiTitlable;

/**
 * Компонант из комбобокса BGUComboBox и кнопки для перезагрузки списка.
 * Данные берутся из поставщика, заданного через {@link #setSupplier(ThrowingSupplier)}.
 */
public class BGUComboBoxRefresh<I extends GuiTitlable> extends JPanel {
    /**
     * Source of items for refresh; while it is null, refresh loads an empty list.
     */
    private ThrowingSupplier<List<I>> supplier = null;
    private BGUComboBox<I> comboBox = new BGUComboBox<>();
    private BGButton refreshButton = new BGButton();

    public BGUComboBoxRefresh() {
        super(new GridBagLayout());
        // A weight x of 1 gives all extra width to the combo box, while the button below has
        // weight 0 and keeps its size.
        add(comboBox, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(refreshButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        refreshButton.setIcon(ClientUtils.getIcon("refresh"));
        refreshButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        refreshButton.setToolTipText("перезагрузить список");
        refreshButton.addActionListener(e -> refresh());
    }

    /**
     * Установка поставщика данных.
     *
     * @param supplier поставщик
     */
    public void setSupplier(ThrowingSupplier<List<I>> supplier) {
        this.supplier = supplier;
    }

    /**
     * Вызов поставщика данных и установка результата в комбобокс.
     */
    public List<I> refresh() {
        List<I> result = null;
        try {
            // The selection is read before setData replaces the items so that setSelectedItem can
            // restore it afterwards; if the new list still holds that item, the user's choice
            // survives a reload.
            I selectObject = comboBox.getSelectedItem();
            result = supplier != null ? supplier.get() : new ArrayList<>();
            comboBox.setData(result);
            if (selectObject != null) {
                comboBox.setSelectedItem(selectObject);
            }
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
        return result;
    }

    public BGUComboBox<I> getComboBox() {
        return comboBox;
    }

    /**
     * Установка данных.
     */
    public void setData(List<I> data) {
        comboBox.setData(data);
    }

    public void addItemListener(ItemListener itemListener) {
        comboBox.addItemListener(itemListener);
    }

    public void removeItemListener(ItemListener itemListener) {
        comboBox.removeItemListener(itemListener);
    }

    public void addActionListener(ActionListener actionListener) {
        comboBox.addActionListener(actionListener);
    }

    public void setSelectedIndex(int anIndex) {
        comboBox.setSelectedIndex(anIndex);
    }

    public void setSelectedItem(Object anObject) {
        comboBox.setSelectedItem(anObject);
    }

    public I getSelectedItem() {
        return comboBox.getSelectedItem();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state to both children, so the button cannot reload the list while the combo
        // box is disabled.
        comboBox.setEnabled(enabled);
        refreshButton.setEnabled(enabled);
    }
}
