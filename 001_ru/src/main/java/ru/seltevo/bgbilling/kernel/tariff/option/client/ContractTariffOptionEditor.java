/*
 * Swing panel that shows a contract's tariff options in two tabs, current and history, and lets
 * the user activate, reactivate, deactivate and delete them through TariffOptionService. The
 * refresh action reloads both table models for the same moment, and each other action calls the
 * service for the selected row and then runs refresh so the tables show the result. Activation
 * goes through the inner TariffOptionEditor dialog, which loads the contract's available options
 * once, filters them by group, lists the chosen option's activation modes with an automatic or
 * manual period, and sends a ContractTariffOptionData to the service. A plugin control panel
 * shares the standartActivation flag, the button group and the period with that dialog, so it can
 * stop the activation or skip the built-in service call.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGControlPanelPluginControls;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGTextArea;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

public class ContractTariffOptionEditor extends BGUPanel
{
    /**
     * Rows of the "current" tab; the reactivate and deactivate actions read their selection only
     * from here, and delete reads it when tab 0 is selected.
     */
    private ContractTariffOptionTableModel model = new ContractTariffOptionTableModel();
    /**
     * Rows of the "history" tab, filled by refresh from contractTariffOptionHistory; delete uses
     * its selection when any tab other than 0 is selected.
     */
    private ContractTariffOptionTableModel historyModel = new ContractTariffOptionTableModel();
    /**
     * Tab order matters: index 0 is the current table and index 1 is history, which the delete
     * action relies on.
     */
    private JTabbedPane pane;

    /**
     * Shared with the plugin panel of every activation dialog opened from this editor; doApply
     * calls the service only while it holds true.
     */
    private AtomicBoolean standartActivation = new AtomicBoolean(true);
    private TariffOptionService tariffOptionService = null;

    public ContractTariffOptionEditor()
    {
        tryCall(this::build);
    }

    @Override
    protected void jbInit() throws Exception
    {
        // Single selection keeps getSelectedRow unambiguous for the row actions below.
        BGUTable table = new BGUTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        BGDialogToolBar toolBar = new BGDialogToolBar();
        // Fills the toolbar from this panel, so the actions registered in initActions appear
        // there.
        BGSwingUtilites.buildToolBar( toolBar, this);
        toolBar.compact();

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 3, 3, 3), 0, 0));

        this.pane = new JTabbedPane();
        this.pane.add(panel, "Текущие");
        this.pane.add(BGSwingUtilites.wrapEmptyBorder(new JScrollPane(new BGUTable(this.historyModel))), "История");

        JPanel productPanel = new JPanel(new BorderLayout());
        productPanel.add(toolBar, BorderLayout.NORTH);
        productPanel.add(this.pane, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(productPanel, BorderLayout.CENTER);
    }

    public int getContractId() {
        return getContext().getContractId();
    }

    /**
     * Returns the stored port when it is already set; Java evaluates the orElse argument before
     * the call, so each call also fetches the port from the context and stores it in the field.
     */
    private TariffOptionService getTariffOptionService()
    {
        return Optional.ofNullable(tariffOptionService)
                .orElse(tariffOptionService = getContext().getPort(TariffOptionService.class));
    }

    @Override
    protected void initActions()
    {
        // Both tables are loaded with one Date so the current list and the history describe the
        // same instant; history is requested with the flag false.
        new BGActionRefresh(e -> {
            Date date = new Date();
            model.setData(getTariffOptionService().contractTariffOptionList(getContractId(), date));
            historyModel.setData(getTariffOptionService().contractTariffOptionHistory(getContractId(), date, false));
        }).setIcon(ClientUtils.getIcon("refresh"));
        new DefaultAction("activate", "Активировать тарифную опцию", ClientUtils.getIcon("fugue/present--plus")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                // вызов редактора добавления опции
                new TariffOptionEditor("Активировать тарифную опцию", null).open();
            }
        };
        new DefaultAction("reactivate", "Реактивировать тарифную опцию", ClientUtils.getIcon("fugue/present--arrow")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                // вызов реактивации опции
                ContractTariffOption option = model.getSelectedRow();
                // Reactivation is offered only for a row with both an end time and a deactivation
                // time; any other row is ignored without a message.
                if(option == null)
                    ClientUtils.showErrorMessageDialog("Выберите опцию!");
                else if(option.getTimeTo() != null && option.getDeactivatedTime() != null)
                    if(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы действительно хотите реактивировать опцию?", "Реактивация", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        tryCall(() -> {
                            // The service call and the refresh run inside one tryCall, so a failed
                            // call skips the refresh.
                            getTariffOptionService().contractTariffOptionReactivate(getContractId(), option.getId());
                            performAction("refresh");
                        });
            }
        };
        new DefaultAction("deactivate", "Деактивировать тарифную опцию", ClientUtils.getIcon("fugue/present--minus")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                // вызов деактивации опции
                ContractTariffOption option = model.getSelectedRow();
                // Only an open-ended row (no end time) can be deactivated; rows that already have
                // an end time are ignored without a message.
                if(option == null)
                    ClientUtils.showErrorMessageDialog("Выберите опцию!");
                else if(option.getTimeTo() == null)
                    if(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы действительно хотите деактивировать опцию?", "Деактивация", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        tryCall(() -> {
                            getTariffOptionService().contractTariffOptionDeactivate(getContractId(), option.getId());
                            performAction("refresh");
                        });
            }
        };
        new DefaultAction("option.delete", "Удалить тарифную опцию", ClientUtils.getIcon("item_delete")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                // вызов удаления опции
                ContractTariffOption option;
                // The row comes from whichever tab is visible, so options can be deleted from
                // history as well.
                if(pane.getSelectedIndex() == 0)
                    option = model.getSelectedRow();
                else
                    option = historyModel.getSelectedRow();

                if(option == null)
                    JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "Выберите опцию!", "Ошибка", JOptionPane.ERROR_MESSAGE);
                else if(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы действительно хотите удалить опцию?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    tryCall(() -> {
                        // The third argument is passed as false.
                        getTariffOptionService().contractTariffOptionDelete(getContractId(), option.getId(), false);
                        performAction("refresh");
                    });
            }
        };
    }

    /**
     * Column layout shared by the current and history tables; each column maps a
     * ContractTariffOption property name to a renderer.
     */
    class ContractTariffOptionTableModel extends BGTableModel<ContractTariffOption> {

        public ContractTariffOptionTableModel() {
            super(ContractTariffOptionTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            addColumn("Название", -1, 150, -1, "optionTitle", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Комментарий", -1, 150, -1, "optionComment", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Время активации", 150, 150, 200, "timeFrom", false, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
            addColumn("Время окончания", 150, 150, 200, "timeTo", false, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
            // Only this column is created with the flag true.
            addColumn("Стоимость активации", 180, 180, 180, "summa", true, DecimalTableCellRenderer.DEFAULT());
        }
    }

    /**
     * Activation dialog: the group combo filters the option combo, the option combo drives the
     * mode combo, and doApply turns the selections into one activation request.
     */
    class TariffOptionEditor extends BGEditorDialog<TariffOption> {

        private BGControlPanelPluginControls extensionPanel;

        private BGUComboBox<KeyValue> optionGroupComboBox = new BGUComboBox<>();
        private BGUComboBox<TariffOption> optionComboBox = new BGUComboBox<>();
        private BGUComboBox<IdTitle> modeComboBox = new BGUComboBox<>();
        private JRadioButton autoMode = new JRadioButton("автоматически (задан в режиме активации)");
        private JRadioButton manualMode = new JRadioButton("пользовательский");
        private BGControlPanelPeriodNoB period = new BGControlPanelPeriodNoB();
        private ButtonGroup buttonGroup = new ButtonGroup();
        private BGTextArea comment = new BGTextArea(3, 40);
        /**
         * Modes of the option last loaded by reloadModeCombo; kept when the option combo becomes
         * empty, so the plugin lookup still searches the previous list.
         */
        private List<TariffOptionActivateMode> activateModes;

        public TariffOptionEditor(String title, TariffOption data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            addFieldV("Группа:", optionGroupComboBox);
            addFieldV("Опция:", optionComboBox);
            addFieldV("Режим активации:", modeComboBox);
            addFieldV("Период:", getPeriodPanel());
            addFieldV("Комментарий:", BGSwingUtilites.wrapScrollPane(this.comment, 500, 60));

            // The plugin panel receives the shared flag and the button group and period wrapped in
            // references, so it can read or change the same controls the dialog uses.
            tryCall(() -> {
                extensionPanel = new BGControlPanelPluginControls(ContractTariffOptionEditor.class.getName(), panel, ContractTariffOptionEditor.this.getContractId(), standartActivation, new AtomicReference<>(buttonGroup), new AtomicReference<>(period));
                panel.add(extensionPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

                // Available options are fetched once per dialog; the list is captured by the group
                // listener so changing the group filters locally without another service call.
                List<TariffOption> list = getTariffOptionService().tariffOptionListAvailable(ContractTariffOptionEditor.this.getContractId(), null, null, false, false, false);
                List<KeyValue> groupItems = new ArrayList<>();
                // The no-selection item comes first and is the default, which makes selectGroup
                // show options of all groups at first.
                groupItems.add(BGUComboBox.NO_SELECT_KV);

                groupItems.addAll(ContractTariffOptionEditor.this.getContext().getWebService(DirectoryService.class).tariffOptionGroupList().stream().map(a -> new KeyValue().setKey(a.getId()).setValue(a.getTitle())).toList());
                optionGroupComboBox.setData(groupItems);
                optionGroupComboBox.addItemListener(e -> {
                    if(e.getStateChange() == ItemEvent.SELECTED) {
                        selectGroup(list);
                    }
                });
                // Initial fill, since the listener fires only on later selection changes.
                selectGroup(list);
            });

            optionComboBox.addActionListener(e -> {
                reloadModeCombo();
            });
            // Forwards the chosen mode's IdTitle to the plugin panel on selection; without a
            // plugin panel the change is ignored.
            modeComboBox.addItemListener(e -> {
                if(extensionPanel != null)
                    if ( e.getStateChange() == ItemEvent.SELECTED ) {
                        extensionPanel.invokeSetData(modeComboBox.getSelectedItem());
                    }
            });
        }

        /**
         * Builds the option list as enabled matches, then a separator item, then disabled matches;
         * the no-selection key matches every group. Example: A (enabled, g1), B (disabled, g1), C
         * (enabled, g2) with g1 chosen gives [A, separator, B]; with no group chosen it gives [A,
         * C, separator, B].
         */
        private void selectGroup(List<TariffOption> list)  {
            List<TariffOption> result = new ArrayList<>();
            String groupKey = optionGroupComboBox.getSelectedItem().getKey();

            list.forEach(o -> {
                if(o.isEnable() && (BGUComboBox.NO_SELECT_KV.getKey().equals(groupKey) || o.getGroupId().equals(groupKey)))
                    result.add(o);
            });

            List<TariffOption> result2 = new ArrayList<>();
            list.forEach(o -> {
                if(!o.isEnable() && (BGUComboBox.NO_SELECT_KV.getKey().equals(groupKey) || o.getGroupId().equals(groupKey)))
                    result2.add(o);
            });

            // The separator is a TariffOption with only its title set and is added only when at
            // least one disabled option matches.
            if(Utils.notEmptyCollection(result2)) {
                result.add(new TariffOption().setTitle(BGUComboBox.SEPARATOR.getGuiTitle()));
                result.addAll(result2);
            }

            optionComboBox.setData(result);
            // The option combo's content changed, so the modes must follow the new selection.
            reloadModeCombo();
        }

        private JPanel getPeriodPanel() {
            // The period field is editable only while the "manual" radio button is selected; the
            // action command, not the label, decides.
            ActionListener actionListener = e -> {
                period.setEnabled( "manual".equals( buttonGroup.getSelection().getActionCommand() ) );
            };
            autoMode.setActionCommand("auto");
            // Auto is the starting choice, so the period starts disabled to match it.
            autoMode.setSelected(true);
            autoMode.addActionListener(actionListener);
            buttonGroup.add(autoMode);

            manualMode.setActionCommand("manual");
            manualMode.addActionListener(actionListener);
            buttonGroup.add(manualMode);

            period.setEnabled(false);

            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            panel.add(autoMode, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
            panel.add(manualMode, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
            panel.add(period, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

            return panel;
        }

        @Override
        public boolean doApply() throws Exception {
            // Both combos must have a selection; otherwise an error is shown and nothing is sent.
            TariffOption option = optionComboBox.getSelectedItem();
            IdTitle mode = modeComboBox.getSelectedItem();

            if(option == null || mode == null)
                ClientUtils.showErrorMessageDialog("Выберите опцию и режим активации!");
            else {
                if(extensionPanel != null) {
                    // The plugin panel can stop the activation here; returning early skips the
                    // service call, the tree event and the refresh.
                    if(!extensionPanel.invokeBeforeAction(standartActivation))
                        return true;
                }

                tryCall(() -> {
                    // A plugin panel can set the shared flag to false to skip the built-in
                    // activation while the tree event and refresh still run.
                    if (standartActivation.get()) {
                        // вызов метода активации опции
                        Period optionPeriod = "auto".equals(buttonGroup.getSelection().getActionCommand()) ? null : period.getPeriod();

                        var optionActivate = new ContractTariffOptionData()
                                .setContractId(ContractTariffOptionEditor.this.getContractId())
                                .setOptionId(option.getId())
                                .setModeId(mode.getId())
                                .setPeriod(optionPeriod)
                                .setComment(comment.getText());

                        getTariffOptionService().contractTariffOptionActivate(optionActivate);
                    }

                    // Notifies listeners on the event bus that this contract's tree should update,
                    // with 0 as the first argument.
                    EventBus.publish(new UpdateContractTreeEvent(0, ContractTariffOptionEditor.this.getContractId()));
                    ContractTariffOptionEditor.this.performAction("refresh");
                });
            }

            // Returns true on every path, including the validation error above.
            return true;
        }

        /**
         * Refills the mode combo from the selected option and tells the plugin panel which mode is
         * now selected.
         */
        private void reloadModeCombo() {
            TariffOption option = optionComboBox.getSelectedItem();
            if(option != null) {
                activateModes = option.getActivateModeList();

                // Each mode title gets its activation charge appended; e.g. mode "Monthly" with
                // charge 100 is shown as "Monthly [стоимость активации: 100]".
                modeComboBox.setData(activateModes.stream().map(a -> new IdTitle().setId(a.getId()).setTitle(a.getTitle() + " [стоимость активации: " + a.getChargeSumma() + "]")).toList());
            }

            if(extensionPanel != null) {
                // Id 0 stands for no selected mode; the plugin then gets the mode with id 0 from
                // activateModes, or null when none has that id.
                int id = Optional.ofNullable(modeComboBox.getSelectedItem()).map(IdTitle::getId).orElse(0);
                extensionPanel.invokeSetData(activateModes.stream().filter(a -> a.getId() == id).findFirst().orElse(null));
            }
        }
    }
}
