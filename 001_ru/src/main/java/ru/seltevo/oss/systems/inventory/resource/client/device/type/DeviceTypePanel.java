/*
 * Builds a Swing client page that lists device types and edits one of them in a tabbed form, using
 * a DeviceService supplied by the subclass. The refresh action loads the list into model through
 * Async. The form's new, edit, delete and save actions send the same action name to each sub-panel
 * in turn and then call the service. All panels share one AtomicReference, currentRef, which holds
 * the device type being edited: the form's edit and delete set it, the main panel's new action
 * replaces it with a fresh object, and each panel's save writes its fields into it before the form
 * sends it to deviceTypeUpdate. The main panel also keeps a table of handler parameters for the
 * chosen handler classes, and edits made in that table are written back into the plain key=value
 * configuration text.
 */
package ru.seltevo.oss.systems.inventory.resource.client.device.type;

import seltevo.billing.module.common.BSHEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.field.BGTextArea;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.dynamic.client.DynamicClassChooser;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGConfigEditor;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceService;

/**
 * Страница списка типов устройств
 *
 * @param <D> подкласс устройства
 * @param <T> подкласс типа устройства
 */
public abstract class DeviceTypePanel<D extends Device<D, T>, T extends DeviceType> extends BGUPanel {
    /**
     * Rows are device types of the subclass's class. The refresh action replaces them with the
     * service's deviceTypeList, and the form's edit, delete and save actions read or reselect the
     * current row here.
     */
    protected TableModel model = new TableModel(TableModel.class.getName(), getDeviceTypeClass());
    protected BGEditor editor;
    /**
     * Holds the device type being created or edited, shared by the form and all its sub-panels.
     * Each sub-panel's save writes into this object, so new or edit must have set it before save
     * runs.
     */
    protected AtomicReference<T> currentRef = new AtomicReference<>();

    /**
     *  Параметры панели: интерфейсы, суперклассы и заголовки обработчиков
     */
    protected abstract Map<String, String> getParams();

    public DeviceTypePanel(ClientContext ctx) {
        super(new BorderLayout(), ctx);
    }

    @Override
    protected abstract void jbInit();

    protected abstract Class<T> getDeviceTypeClass();

    @Override
    protected void shownNotify() {
        // Each time the page is shown, keyboard focus moves to the next component after this
        // panel.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(this);
    }

    @Override
    protected void initActions()  {
        // Loads the full list from the service through Async and replaces all rows of model.
        new BGActionRefresh(e -> Async.of(() -> model.setData(getWs().deviceTypeList())));
    }

    /**
     * Every list, get, delete and update call goes through this service, and so do the handler
     * parameter lookups of the main panel.
     */
    protected abstract DeviceService<D, T> getWs();

    /**
     * The main panel's new action calls this to get the empty object that currentRef then holds.
     */
    protected abstract T newDeviceType();

    /**
     *  Редактор типа устройства
     */
    protected abstract class DeviceTypeForm extends BGUPanel {
        /**
         * Nothing here creates pane or panels. The subclass jbInit must fill them, because every
         * action below iterates panels and selects tab 0 of pane.
         */
        protected JTabbedPane pane;
        protected List<BGUPanel> panels;
        
        public DeviceTypeForm() {
            super(new BorderLayout());

            setName("deviceTypeForm");
        }

        @Override
        protected abstract void jbInit();

        @Override
        protected void initActions() {
            // This action does not set currentRef itself. DeviceTypeFormMain replaces it with
            // newDeviceType() when it gets "new", so that panel has to be in panels, or save would
            // write into the previously edited object.
            new BGActionNew(e -> {
                for(BGUPanel p: panels){
                    p.performAction("new");
                }
                pane.setSelectedIndex(0);
                performActionOpen();
            });

            new BGActionEdit(e -> {
                // The selected row is used only for its id. A fresh copy is loaded from the
                // service and stored in currentRef before the panels' edit actions read it. With
                // no selection nothing happens.
                var current = model.getSelectedRow();
                if (current != null) {
                    current = getWs().deviceTypeGet(current.getId());
                    currentRef.set(current);

                    for (BGUPanel p : panels) {
                        p.performAction("edit");
                    }
                    pane.setSelectedIndex(0);
                    performActionOpen();
                }
            });

            new BGActionDelete(e -> {
                if (!isEnabled()) {
                    ClientUtils.showErrorMessageDialog("Операция недоступна");
                    return;
                }

                // Unlike edit, delete uses the table row as it is, without reloading it, and sends
                // only its id to the service.
                currentRef.set(model.getSelectedRow());
                if (currentRef.get() == null) return;

                if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                        "Вы действительно хотите удалить этот тип устройства?",
                        "Подтверждение удаления", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

                    getWs().deviceTypeDelete(currentRef.get().getId());

                    // The refresh is performed on the outer page, so the deleted type leaves
                    // model.
                    DeviceTypePanel.this.performAction("refresh");
                }

            });

            new DefaultAction("ok", "Сохранить") {
                @Override
                public void actionPerformedImpl(ActionEvent ae) throws Exception {
                    // Each panel first writes its fields into the object in currentRef. Only then
                    // is that object sent once to deviceTypeUpdate, and the id it returns is used
                    // to reselect the saved row after the list refresh.
                    for (BGUPanel p : panels) {
                        p.performAction("ok");
                    }

                    int id = getWs().deviceTypeUpdate(currentRef.get());

                    DeviceTypePanel.this.performAction("refresh");
                    model.setSelectedRow(id);

                    performActionClose();
                }
            };
        }
    }

    /**
     *  Редактор типа устройства. Основная панель
     */
    protected class DeviceTypeFormMain extends BGUPanel {
        private BGTextField title;
        private BGUComboBox<EntitySpec> entitySpec;
        private JTextArea comment;

        private BGConfigEditor config;
        private JCheckBox source;
        private DynamicClassChooser protocolClass;
        private DynamicClassChooser orderManagerClass;
        private DynamicClassChooser deviceManagerClass;
        /**
         * These switches are set by the four-argument constructor; the no-argument constructor
         * shows everything. showProtocolHandler only disables the protocol chooser, so that
         * chooser stays visible and its selection is still saved.
         */
        protected boolean showDeviceManager = true;
        protected boolean showEntity = true;
        protected boolean showSource = true;
        protected boolean showProtocolHandler = true;
        /**
         * One handler shared by all three class choosers. It receives the chosen class and a key;
         * it is assigned in jbInit.
         */
        protected DynamicClassChooser.SelectDynamicClass selectDynamicClass = null;

        /**
         * Parameters of the chosen handler classes. setConfig binds this model to the
         * configuration editor before any data is loaded.
         */
        protected ConfigParamTableModel configParamTableModel = new ConfigParamTableModel();

        public DeviceTypeFormMain() {
            super(new BorderLayout());
        }

        public DeviceTypeFormMain(boolean showEntity, boolean showDeviceManager, boolean showProtocolHandler, boolean showSource) {
            super(new BorderLayout());

            this.showEntity = showEntity;
            this.showDeviceManager = showDeviceManager;
            this.showProtocolHandler = showProtocolHandler;
            this.showSource = showSource;
        }

        @Override
        protected void jbInit() {
            BGSwingUtilites.wrapEmptyBorder(this);

            // getParams supplies these keys: om.*, ph.* and dm.* give the interface and superclass
            // for each chooser, is.source gives the check box text, and om.title and
            // protocol.handler.title give the labels. A key absent from the map yields null.
            var params = getParams();

            // When a chooser fires its handler, the parameter list for the class name is fetched
            // and stored under the key passed with it. A later selection under the same key
            // replaces the earlier list instead of adding to it.
            selectDynamicClass = (clazz, key) -> tryCall(() -> configParamTableModel.setData(clazz, key, getWs().configParameterList(clazz.getClassName())));

            var iface = params.get("om.iface");
            // Each of the three choosers gets the same setup, taken from its own pair of params
            // keys, and uses the shared select handler.
            orderManagerClass = new DynamicClassChooser(true);
            orderManagerClass.setIfaceName(iface);
            orderManagerClass.setSuperclassName(params.get("om.super"));
            orderManagerClass.setDerivingIfaces(Collections.singleton(iface));
            orderManagerClass.setSelectHandler(selectDynamicClass);

            iface = params.get("ph.iface");
            protocolClass = new DynamicClassChooser(true);
            protocolClass.setIfaceName(iface);
            protocolClass.setSuperclassName(params.get("ph.super"));
            protocolClass.setDerivingIfaces(Collections.singleton(iface));
            protocolClass.setSelectHandler(selectDynamicClass);

            iface = params.get("dm.iface");
            deviceManagerClass = new DynamicClassChooser(true);
            deviceManagerClass.setIfaceName(iface);
            deviceManagerClass.setSuperclassName(params.get("dm.super"));
            deviceManagerClass.setDerivingIfaces(Collections.singleton(iface));
            deviceManagerClass.setSelectHandler(selectDynamicClass);

            title = new BGTextField();
            entitySpec = new BGUComboBox<>();
            comment = new JTextArea(8, 0);
            comment.setMargin(new Insets(3, 3, 3, 3));

            config = new BGConfigEditor();

            source = new JCheckBox();
            source.setText(params.get("is.source"));

            var panel = new JPanel(new GridBagLayout());
            // In these constraints, anchor 10 is GridBagConstraints.CENTER and 17 is WEST, while
            // fill 1 is BOTH and 0 is NONE. The row numbers leave gaps. Rows dropped by the show
            // flags take no space, because GridBagLayout gives empty rows no height.
            panel.add(new JLabel("Название:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, 10, 1, new Insets(0, 0, 0, 3), 0, 0));
            panel.add(title, new GridBagConstraints(0, 1, 1, 1, 0.3, 0, 10, 1, new Insets(3, 0, 0, 3), 0, 0));
            if (showSource) {
                panel.add(source, new GridBagConstraints(0, 2, 1, 1, 0, 0, 17, 0, new Insets(0, 0, 0, 3), 0, 0));
            }

            if (showEntity) {
                panel.add(new JLabel("Набор атрибутов:"), new GridBagConstraints(0, 6, 1, 1, 0, 0, 10, 1, new Insets(5, 0, 0, 3), 0, 0));
                panel.add(entitySpec, new GridBagConstraints(0, 7, 1, 1, 0.3, 0, 10, 1, new Insets(3, 0, 0, 3), 0, 0));
            }

            panel.add(new JLabel(params.get("om.title") + ":"), new GridBagConstraints(0, 8, 1, 1, 0, 0, 10, 1, new Insets(5, 0, 0, 3), 0, 0));
            panel.add(orderManagerClass, new GridBagConstraints(0, 9, 1, 1, 0.3, 0, 10, 1, new Insets(3, 0, 0, 3), 0, 0));

            panel.add(new JLabel(params.get("protocol.handler.title") + ":"), new GridBagConstraints(0, 10, 1, 1, 0, 0, 10, 1, new Insets(5, 0, 0, 3), 0, 0));
            panel.add(protocolClass, new GridBagConstraints(0, 11, 1, 1, 0.3, 0, 10, 1, new Insets(3, 0, 0, 3), 0, 0));

            if (!showProtocolHandler) {
                BGSwingUtilites.setEnabled(protocolClass, false);
            }

            if (showDeviceManager) {
                panel.add(new JLabel("Обработчик управления устройством:"), new GridBagConstraints(0, 12, 1, 1, 0, 0, 10, 1, new Insets(5, 0, 0, 3), 0, 0));
                panel.add(deviceManagerClass, new GridBagConstraints(0, 13, 1, 1, 0.3, 0, 10, 1, new Insets(3, 0, 0, 3), 0, 0));
            }

            var extraPanel = addExtraPanel();
            panel.add(extraPanel, new GridBagConstraints(0, 14, 1, 1, 0.3, 0, 10, 1, new Insets(3, 0, 0, 3), 0, 0));
            panel.add(new JLabel("Комментарий:"), new GridBagConstraints(0, 15, 1, 1, 0, 0, 10, 1, new Insets(5, 0, 0, 3), 0, 0));
            // Only the comment area has weighty 1, so it takes all the extra height of the left
            // column.
            panel.add(new JScrollPane(comment), new GridBagConstraints(0, 16, 1, 1, 0, 1, 10, 1, new Insets(3, 0, 0, 3), 0, 0));

            // The fields and choosers go on the left and the parameter and configuration tabs on
            // the right.
            var split = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, panel, getConfigPanel(), 400);

            add(split, BorderLayout.CENTER);
        }

        protected JPanel getConfigPanel() {
            var table = new BGUTable(configParamTableModel);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Table edits are routed to the action named handler.parameter.edit, which is defined
            // in initActions. Single selection ensures that action works on exactly one row.
            BGSwingUtilites.handleEdit(table, this, "handler.parameter.edit");

            var parameterTabbedPane = new JTabbedPane();
            parameterTabbedPane.add("Параметры обработчиков", new JScrollPane(table));
            // The same BGConfigEditor appears here and is the text that updateConfig rewrites and
            // setData reads values from.
            parameterTabbedPane.add("Конфигурация", config);

            var rightPanel = new JPanel(new GridBagLayout());
            rightPanel.add(parameterTabbedPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 0, 0), 0, 0));

            return rightPanel;
        }

        /**
         * A hook for subclasses. The returned panel is placed in row 14, between the class
         * choosers and the comment. The default panel is empty.
         */
        protected JPanel addExtraPanel() {
            return new JPanel(new BorderLayout());
        }

        @Override
        protected void initActions() {

            new BGActionNew(e -> {
                var current = newDeviceType();
                // The order matters here. The config text is cleared and setConfig drops the
                // cached parameter lists before the choosers refresh, because the select handler
                // calls setData, which reads values from this config text.
                config.setText("");
                configParamTableModel.deleteRows();
                configParamTableModel.setConfig(config);
                title.setText("");
                comment.setText("");
                source.setSelected(false);

                if (showEntity) {
                    var entitySpecList = getContext().getPort(EntityService.class, 0).entitySpecList();
                    // A placeholder titled like the combo box's no-selection item goes first, so
                    // the list the service returns must accept an add at index 0.
                    entitySpecList.add(0, new EntitySpec(BGUComboBox.NO_SELECT_IT.getTitle()));
                    entitySpec.setData(entitySpecList);
                    entitySpec.setSelectedItem(0);
                }

                orderManagerClass.performAction("refresh");
                // For a new type, each chooser is reloaded and set to its first item.
                orderManagerClass.selectFirstItem();

                protocolClass.performAction("refresh");
                protocolClass.selectFirstItem();

                if (showDeviceManager) {
                    deviceManagerClass.performAction("refresh");
                    deviceManagerClass.selectFirstItem();
                }

                // The new object becomes currentRef only at this point. Save later fills it from
                // the fields.
                currentRef.set(current);

                showExtraValues();
            });

            new BGActionEdit(e -> {
                // currentRef was set by the form's edit action to a copy reloaded from the
                // service, so it is expected to be non-null here.
                var current = currentRef.get();
                // The config text is loaded before the choosers refresh, so that parameter values
                // picked up by setData come from this type's configuration.
                config.setText(current.getConfig());
                configParamTableModel.deleteRows();
                configParamTableModel.setConfig(config);
                title.setText(current.getTitle());

                if (showEntity) {
                    var entitySpecList = getContext().getPort(EntityService.class, 0).entitySpecList();
                    entitySpecList.add(0, new EntitySpec(BGUComboBox.NO_SELECT_IT.getTitle()));
                    entitySpec.setData(entitySpecList);
                    entitySpec.setSelectedItem(current.getDeviceEntitySpecId());
                }

                orderManagerClass.performAction("refresh");
                // A stored handler class is selected again. When none is stored, the first item is
                // chosen, as for a new type.
                Optional.ofNullable(current.getSaHandlerClass())
                        .ifPresentOrElse(handlerClass -> orderManagerClass.setSelectedItem(handlerClass),
                                () -> orderManagerClass.selectFirstItem());

                protocolClass.performAction("refresh");
                Optional.ofNullable(current.getProtocolHandlerClass())
                        .ifPresentOrElse(handlerClass -> protocolClass.setSelectedItem(handlerClass),
                                () -> protocolClass.selectFirstItem());


                if (showDeviceManager) {
                    deviceManagerClass.performAction("refresh");
                    Optional.ofNullable(current.getDeviceManagerClass())
                            .ifPresentOrElse(deviceManager -> deviceManagerClass.setSelectedItem(deviceManager),
                                    () -> deviceManagerClass.selectFirstItem());
                }

                comment.setText(current.getComment());
                source.setSelected(current.isSource());

                showExtraValues();
            });

            new DefaultAction("ok", "Сохранить") {
                @Override
                public void actionPerformedImpl(ActionEvent ae) throws Exception {
                    var current = currentRef.get();
                    current.setTitle(title.getText());
                    current.setComment(comment.getText());
                    current.setConfig(config.getText());

                    // Both of these choosers are saved even when showProtocolHandler is false and
                    // the protocol chooser is only disabled.
                    current.setSaHandlerClass(orderManagerClass.getSelectedClass());
                    current.setProtocolHandlerClass(protocolClass.getSelectedClass());
                    // This is saved only when the device manager chooser is shown. Otherwise
                    // the stored class keeps its earlier value.
                    if (showDeviceManager) {
                        current.setDeviceManagerClass(deviceManagerClass.getSelectedClass());
                    }
                    // If the entity block is hidden or nothing is selected, the stored entity spec
                    // id is left unchanged.
                    if (showEntity && entitySpec.getSelectedItem() != null) {
                        current.setDeviceEntitySpecId(entitySpec.getSelectedItem().getId());
                    }
                    current.setSource(source.isSelected());

                    saveExtraValues();
                }
            };

            new DefaultAction("handler.parameter.edit", "") {
                @Override
                public void actionPerformedImpl(ActionEvent e) throws Exception {
                    // The selected parameter is edited in a dialog, and the dialog's doApply
                    // changes data itself.
                    var data = configParamTableModel.getSelectedRow();
                    new HandlerParameterEditor("Редактор параметра", data).open();
                    // After open() returns, the value in data is copied to every row with the same
                    // key, because the merged lists of several handlers can hold one key more than
                    // once. Column 2 is the Значение column.
                    var rows = configParamTableModel.getRows();
                    // Обновить значение в модели
                    for (int i = 0; i < rows.size(); i++) {
                        if (rows.get(i).getKey().equals(data.getKey())) {
                            rows.get(i).setValue(data.getValue());
                            configParamTableModel.fireTableCellUpdated(i, 2);
                        }
                    }
                    // Обновить значение в конфигурации
                    updateConfig(data.getKey(), data.getValue());
                }
            };
        }

        /**
         * Устанавливает значение параметра в конфигурации
         *
         * @param key   ключ
         * @param value значение ключа
         */
        private void updateConfig(String key, String value) {
            // Example: for text "a=1\nb=2\nc=3", key "b" and value "5", the search gives i = 4 and
            // e = 7, and the result is "a=1" + "\nb=5" + "\nc=3". Only the first matching line
            // changes.
            var updated = false;
            var text = config.getText();

            // Заменить или удалить старое значение ключа в конфигурации
            var i = ("\n"+text).indexOf("\n" + key + "=");
            if (i > -1) {
                var e = text.indexOf("\n", i);
                var deleteLine = Utils.isEmptyString(value);
                // An empty value removes the whole line instead. With key "a" at i = 0, the tail
                // starts after e + 1, which leaves "b=2\nc=3". A key on the last line has no
                // following newline (e = -1), so nothing is appended after it.
                text = text.substring(0, i > 0 ? i - 1 : 0) + (deleteLine ? "": ("\n" + key + "=" + value) ) + (e > -1 ? text.substring(deleteLine && i == 0 ? e+1 : e) : "");
                updated = true;
            }

            // Добавить ключ и значение в конфигурацию
            if (!updated && !Utils.isEmptyString(value)) {
                // A key that is not yet in the text is appended on a line of its own: "a=1" with
                // key "d" and value "4" becomes "a=1\nd=4". An empty value for a missing key
                // changes nothing.
                text += (text.endsWith("\n") ? "": "\n") + key + "=" + value;
            }
            config.setText(text);
        }

        /**
         * Отображение дополнительных настроек
         */
        protected void showExtraValues() { }

        /**
         * Сохранение дополнительных настроек
         */
        protected void saveExtraValues() { }
    }

    /**
     * Редактор типа устройства. Панель скрипта
     */
    protected abstract class DeviceTypeFormScript extends BGUPanel {

        /**
         * The actions assume each call returns the editor that jbInit added. getScript supplies
         * the text shown on edit, and setScript receives the editor text on save.
         */
        protected abstract BSHEditor getScriptEditor();
        protected abstract String getScript();
        protected abstract void setScript(String text);

        public DeviceTypeFormScript() {
            super(new BorderLayout());
        }

        @Override
        protected void jbInit() {
            BGSwingUtilites.wrapEmptyBorder(this);

            add(getScriptEditor(), BorderLayout.CENTER);
        }

        @Override
        protected void initActions() {
            // New clears the editor, edit loads the current script, and save hands the editor text
            // back through setScript.
            new BGActionNew(e -> getScriptEditor().setText(""));

            new BGActionEdit(e -> getScriptEditor().setText(getScript()));

            new DefaultAction("ok", "Сохранить"){
                @Override
                public void actionPerformedImpl(ActionEvent ae) throws Exception {
                    setScript(getScriptEditor().getText());
                }
            };
        }
    }

    /**
     * Список типов устройств
     */
    class TableModel extends BGTableModel<T> {
        public TableModel(String name, Class<T> clazz) {
            super(name, clazz);
        }

        @Override
        protected void initColumns() {
            // The columns are id, title and comment. The string arguments name the fields of the
            // device type that are shown.
            addColumnId();

            addColumn("Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());

            addColumn("Комментарий", -1, -1, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    /**
     * Параметры обработчиков
     */
    class ConfigParamTableModel extends BGTableModel<ConfigParameter>
    {
        private BGConfigEditor config;
        /**
         * Holds parameter lists per selection key. The table shows all lists merged in the map's
         * iteration order, which HashMap does not fix.
         */
        private Map<String, List<ConfigParameter>> configParameterMap = new HashMap<>();

        public ConfigParamTableModel() {
            super( ConfigParamTableModel.class.getName());
        }

        /**
         * setConfig must be called first, because values are read from config. The new list
         * replaces the one under key, all lists are flattened, and each parameter takes its value
         * from the first config line that starts with "key=". For example, the line "timeout=30"
         * gives the parameter timeout the value "30". Parameters with no such line keep the value
         * they arrived with.
         */
        public void setData(DynamicClass clazz, String key,  List<ConfigParameter> data) {
            configParameterMap.put(key, data);
            var parameters = new ArrayList<ConfigParameter>();
            configParameterMap.values().forEach(params -> parameters.addAll(params));

            // Установить значение параметра из конфигурации
            var cfgParameters = config.getText().split("\n");
            parameters.forEach(p -> {
                for(String pc : cfgParameters) {
                    if( pc.startsWith(p.getKey()+"=")) {
                        p.setValue(pc.substring((p.getKey()+"=").length()));
                        break;
                    }
                }
            });

            setData(parameters);
        }

        public void setConfig(BGConfigEditor config) {
            // Binds the editor whose text supplies the values and drops every cached list, so the
            // next setData shows only parameters loaded after this call.
            this.config = config;
            configParameterMap.clear();
        }

        /**
         * Инициализация колонок таблицы
         */
        @Override
        protected void initColumns()  {
            // The column order puts the value at index 2, and the parameter edit action relies on
            // that when it fires a cell update.
            addColumn("Обработчик", 200, 300, 400, "handlerName", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Параметр", 200, 300, 400, "key", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Значение", 200,200,-1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("По умолчанию",200,200,200, "defaultValue", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    /**
     * Редактор параметра обработчика конфигурации.
     */
    class HandlerParameterEditor extends BGEditorDialog<ConfigParameter> {
        /**
         * Kept as a field because doApply reads its text after doDialogPanel has built the form.
         */
        private JTextField paramValue = new JTextField( 50);

        public HandlerParameterEditor(String title, ConfigParameter data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            var font = new JTextField().getFont();
            // All three text fields use a font 1.2 times the default size. The read-only fields
            // take a normal text field's background, so they do not look disabled.
            font = font.deriveFont(font.getSize2D() * 1.2f);

            var bg = new JTextField().getBackground();

            JTextField handlerName = new JTextField(50);
            handlerName.setFont(font);
            handlerName.setEditable(false);
            handlerName.setBackground(bg);
            handlerName.setHorizontalAlignment(JTextField.CENTER);

            JTextField paramKey = new JTextField(50);
            paramKey.setFont(font);
            paramKey.setEditable(false);
            paramKey.setBackground(bg);
            paramKey.setHorizontalAlignment(JTextField.CENTER);

            paramValue.setFont(font);
            paramValue.setHorizontalAlignment(JTextField.CENTER);

            BGTextArea paramText = new BGTextArea(5, 50);
            paramText.setEditable(false);

            // The inherited panel is laid out as one column, and RELATIVE places each label and
            // field on the next row.
            panel.add(new JLabel("Обработчик:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(handlerName, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Параметр(ключ):"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(paramKey, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Значение:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(paramValue, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Описание:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(new JScrollPane(paramText), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

            handlerName.setText(data.getHandlerName());
            paramKey.setText(data.getKey());
            // When the value is empty, the default is shown instead, so the user edits starting
            // from the default.
            paramValue.setText(Utils.isEmptyString(data.getValue()) ? data.getDefaultValue() : data.getValue());
            paramText.setText(data.getText());
        }

        @Override
        public boolean doApply() throws Exception {
            // Text equal to the default is stored as null rather than as a copy. The edit action
            // then passes that value to updateConfig, where Utils.isEmptyString decides whether
            // the config line is removed.
            data.setValue(paramValue.getText().equals(data.getDefaultValue()) ? null : paramValue.getText());
            return true;
        }
    }
}
