/*
 * Shows a product specification's activation modes in a table and lets the user add, edit and
 * delete them. setData loads a list into the table model, and getData returns the model's own rows
 * list. The "new" and "edit" actions open EditorDialog on a fresh mode or on the selected row. The
 * dialog lists the available modes from ProductService for the mode's module and writes the choice
 * and period back into that object. For a new mode it also appends the object to the model's rows
 * and then refreshes the table.
 */
package ru.seltevo.oss.systems.inventory.product.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.EventHandler;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;

public class ProductSpecActivationModePanel extends BGUPanel {

    /**
     * Shared by the table, the actions and the dialog. Its rows list is both what getData returns
     * and where the dialog appends new modes.
     */
    private ProductSpecActivationModeTableModel model = new ProductSpecActivationModeTableModel();

    public ProductSpecActivationModePanel() {
        super(new GridBagLayout());
    }

    @Override
    protected void jbInit() {
        BGUTable table = new BGUTable(model);
        BGSwingUtilites.handleEdit(table, this);
        BGDialogToolBar toolBar = new BGDialogToolBar();
        toolBar.setFloatable(false);
        add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 0), 0, 0));
        add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
        // When the panel's "edit" property changes, EventHandler calls table.setEnabled with the
        // event's old value.
        addPropertyChangeListener("edit", EventHandler.create(PropertyChangeListener.class, table, "enabled", "oldValue"));
        BGSwingUtilites.buildToolBar(toolBar, this);
        toolBar.compact();
    }

    public void setData(List<ProductSpecActivationMode> modeList) {
        model.setData(modeList);
    }

    public List<ProductSpecActivationMode> getData() {
        return model.getRows();
    }

    @Override
    protected void initActions() {
        new AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction("new", "Добавить режим") {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                // A new mode is preset with the context's module id and the current date as its
                // start. The dialog filters the selectable modes by that module id.
                ProductSpecActivationMode mode = new ProductSpecActivationMode()
                        .setModuleId(getContext().getModuleId())
                        .setDateFrom(new Date());
                new EditorDialog("Новый режим", mode, true).open();
            }

            // Ignores the requested state and always stays enabled, so the button cannot be
            // switched off from outside. The other two actions do the same.
            public void setEnabled(boolean newValue) {
                super.setEnabled(true);
            }
        };

        new AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction("edit", "Редактировать режим") {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                ProductSpecActivationMode mode = model.getSelectedRow();
                // Nothing is selected, so no dialog opens.
                if (mode == null)
                    return;
                new EditorDialog("Редактировать режим", mode, false).open();
            }

            public void setEnabled(boolean newValue) {
                super.setEnabled(true);
            }
        };

        new AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction("delete", "Удалить режим") {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                model.deleteSelectedRows();
            }

            public void setEnabled(boolean newValue) {
                super.setEnabled(true);
            }
        };
    }

    private class ProductSpecActivationModeTableModel extends BGTableModel<ProductSpecActivationMode> {
        public ProductSpecActivationModeTableModel() {
            super(ProductSpecActivationModeTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            // The identifiers "period", "deak" and "reak" given here are what getValue matches on
            // to format those columns.
            addColumn("Период", 180, 180, 180, "period", false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Название", 100, 150, -1, "title", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Деактивация", 300, 300, 300, "deak", false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Реактивация", 150, 150, 150, "reak", false, HorizontalAlignmentTableCellRenderer.CENTER());
        }

        @Override
        public Object getValue(ProductSpecActivationMode productSpecActivationMode, int column) throws Exception {
            String identifier = getIdentifier(column);
            if ("period".equals(identifier)) {
                return TimeUtils.formatPeriod(productSpecActivationMode.getDateFrom(), productSpecActivationMode.getDateTo());
            } else if ("deak".equals(identifier)) {
                // Whenever the period amount is nonzero, both the deactivation and reactivation
                // cells show an empty string instead of a mode name.
                if (productSpecActivationMode.getPeriodAmount() != 0) {
                    return "";
                }

                // Deactivation codes map to text: 0 instant, 2 to end of hour, 3 day, 4 week, 5
                // month, 10 end of paid period. Any other code, for example 1, yields null.
                switch (productSpecActivationMode.getDeactivationMode()) {
                    case 0:
                        return "моментально";
                    case 2:
                        return "до конца часа";
                    case 3:
                        return "до конца дня";
                    case 4:
                        return "до конца недели";
                    case 5:
                        return "до конца месяца";
                    case 10:
                        return "до конца оплаченного периода";
                    default:
                        return null;
                }
            } else if ("reak".equals(identifier)) {
                if (productSpecActivationMode.getPeriodAmount() != 0) {
                    return "";
                }

                // Reactivation code 0 means forbidden and 1 means allowed. Any other code yields
                // null.
                switch (productSpecActivationMode.getReactivationMode()) {
                    case 0:
                        return "запрещена";
                    case 1:
                        return "разрешена";
                    default:
                        return null;
                }
            }
            // The id and title columns fall through to the base model's lookup by identifier.
            return super.getValue(productSpecActivationMode, column);
        }
    }

    private class EditorDialog extends BGEditorDialog<ProductSpecActivationMode> {

        /**
         * Decides in doApply whether the edited object is appended to the table or only refreshed.
         */
        private boolean newMode = false;
        /**
         * Starts as an empty list. If loading does not assign it, the size check below skips
         * preselection.
         */
        private List<IdTitle> modeData = new ArrayList<>();
        private BGUComboBox<IdTitle> modes = new BGUComboBox<>();
        private BGControlPanelPeriodNoB period = new BGControlPanelPeriodNoB();

        public EditorDialog(String title, ProductSpecActivationMode data, boolean newMode) {
            super(title, data);
            this.newMode = newMode;
        }

        @Override
        public void doDialogPanel() {
            panel.add(new JLabel("Режим активации"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(modes, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Период"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(period, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

            tryCall(() -> {
                ProductService service = getWebService(ProductService.class, 0);
                // Keeps the modes of the edited mode's module plus those with module 0. For module
                // 7, entries with module 7 or 0 remain.
                modeData = service.productSpecActivationModeList().stream()
                        .filter(a -> a.getModuleId() == data.getModuleId() || a.getModuleId() == 0)
                        .map(IdTitle::toIdTitle)
                        .toList();

                modes.setData(modeData);
            });

            if (modeData.size() > 0) {
                // Preselects the entry whose id equals the edited mode's id. When none matches, as
                // can happen for a new mode, it falls back to the first entry.
                modes.setSelectedItem(modeData.stream().filter(a -> a.getId() == data.getId()).findFirst().orElse(modeData.get(0)));
            }
            // Both period fields are filled from the edited object's dates, converted to
            // LocalDate.
            period.setLocalDateFrom(TimeUtils.convertDateToLocalDate(data.getDateFrom()));
            period.setLocalDateTo(TimeUtils.convertDateToLocalDate(data.getDateTo()));
        }

        @Override
        public boolean doApply() throws Exception {
            // With no modes loaded there is nothing to pick, so the call returns false and the
            // data is left untouched.
            if (modes.getData().isEmpty()) {
                return false;
            }
            // The selected mode's id and title overwrite those of the object passed in. For an
            // edit, that object is the one getSelectedRow returned.
            data.setId(modes.getSelectedItem().getId());
            data.setTitle(modes.getSelectedItem().getTitle());
            data.setDateFrom(TimeUtils.convertLocalDateToDate(period.getLocalDateFrom()));
            data.setDateTo(TimeUtils.convertLocalDateToDate(period.getLocalDateTo()));
            if (newMode) {
                // A new mode is added straight to the model's rows. fireTableDataChanged then
                // redraws the table for both new and edited modes.
                model.getRows().add(data);
            }
            model.fireTableDataChanged();
            return true;
        }
    }

}
