/*
 * Shows entity attribute sets in a single-selection table and edits them in a dialog that has a
 * list of selected attributes and a list of available ones. Refresh loads EntitySpecDTO rows from
 * EntityService in the background. Edit fetches the full EntitySpec by the selected row's id
 * before opening the dialog. Apply writes the form back into that spec, saves it through the
 * service, then refreshes the table and selects the returned id. The table model and the service
 * field are shared by the panel, its actions and the inner editor.
 */
package ru.seltevo.oss.kernel.entity.client;

import static java.awt.GridBagConstraints.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.dto.EntitySpecDTO;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

public class EntitySpecPanel extends BGUPanel {

    /**
     * The table, the refresh action and the editor's apply all work on this one model, so the
     * editor can reselect a saved row in the panel's table.
     */
    private EntitySpecTableModel model = new EntitySpecTableModel();
    /**
     * Stays null until getEntityService first runs; the panel and the editor both reach the
     * service through that method.
     */
    private EntityService entityService = null;

    public EntitySpecPanel() {
        super(new GridBagLayout());
    }

    @Override
    protected void shownNotify() {
        // Asks the focus manager to move keyboard focus to the component that follows this panel
        // in the traversal order.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(this);
    }

    @Override
    protected void jbInit() {
        var table = new BGUTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The scroll pane has weights of 1.0 in both directions, so the table takes all the
        // panel's space except a 3-pixel border.
        add(new JScrollPane(table),
                new GridBagConstraints(0, RELATIVE, 1, 1, 1.0, 1.0, WEST, BOTH, new Insets(3, 3, 3, 3), 0, 0));

        BGSwingUtilites.handleEdit(table, this);
    }

    private EntityService getEntityService() {
        // Gets the EntityService port from the panel context and keeps it in entityService.
        return Optional.ofNullable(entityService)
                .orElse(entityService = getContext().getPort(EntityService.class));
    }

    @Override
    protected void initActions() {
        // Replaces the table's data with the service's DTO list off the calling thread through
        // Async.
        new BGActionRefresh(e ->
                Async.of(() -> model.setData(getEntityService().entitySpecDtoList())));

        // Opens the editor on a blank EntitySpec, so if its attribute list is null or empty, every
        // attribute the service knows starts out in the available list.
        new BGActionNew(e ->
                new EntitySpecEditor("Новый набор атрибутов", new EntitySpec()).open());

        // The selected row is only a DTO, so the full spec is loaded by its id before the edit
        // dialog opens; with no row selected, an error message is shown instead.
        new BGActionEdit(e -> model.optSelectedRow().ifPresentOrElse(
                row -> tryCall(() -> {
                    var entitySpec = getEntityService().entitySpecGet(row.getId());
                    showEditDialog(entitySpec, EntitySpecEditor.class,
                            "Редактирование набора атрибутов");
                }),
                () -> ClientUtils.showErrorMessageDialog("Выберите строку для редактирования")));

        // Deleting is never done from here; the action only shows a message that the set may be
        // bound to module entities.
        new BGActionDelete(e -> ClientUtils.showErrorMessageDialog("Операция недоступна, т.к. набор может быть привязана к сущностям модуля."));
    }

    public class EntitySpecEditor extends BGEditorDialog<EntitySpec> {

        /**
         * Holds the spec's own attributes in the order they will be saved; avaiblAttr holds every
         * other attribute the service lists.
         */
        private BGUList<AbstractSpecAttr> selectAttr = new BGUList<>();
        private BGUList<AbstractSpecAttr> avaiblAttr = new BGUList<>();
        private BGTextField title = new BGTextField(50);
        private JTextArea titleMacros = new JTextArea(3, 50);
        private JTextArea comment = new JTextArea(3, 50);

        public EntitySpecEditor(String title, EntitySpec data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            // One renderer serves both lists and casts each item to EntitySpecAttr, so every item
            // must be of that type; for example, title "Speed" with type name "int" shows as
            // "Speed [int]".
            var listCellRenderer = new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                              boolean isSelected, boolean cellHasFocus) {
                    EntitySpecAttr entitySpecAttr = (EntitySpecAttr) value;
                    var component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    component.setText(entitySpecAttr.getTitle() + " [" + entitySpecAttr.getTypeName() + "]");
                    return component;
                }
            };

            selectAttr.setCellRenderer(listCellRenderer);
            avaiblAttr.setCellRenderer(listCellRenderer);

            comment.setMargin(new Insets(3, 3, 3, 3));

            // Each label and field gets its own row in column 0 through RELATIVE gridy. The fields
            // stretch horizontally, and only the attribute panel added last has weighty 1, so it
            // takes any extra height.
            panel.add(new JLabel("Название:"),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 0, 0, WEST, NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(title,
                    new GridBagConstraints(0, RELATIVE, 1, 1, 1, 0, WEST, BOTH, new Insets(0, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Шаблон названия:"),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 0, 0, WEST, NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(new JScrollPane(titleMacros),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 1, 0, WEST, BOTH, new Insets(0, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Комментарий:"),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 0, 0, WEST, NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(new JScrollPane(comment),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 1, 0, WEST, BOTH, new Insets(0, 0, 5, 0), 0, 0));

            panel.add(getAttrListPanel(),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 1, 1, WEST, BOTH, new Insets(0, 0, 0, 0), 0, 0));

            title.setText(data.getTitle());
            titleMacros.setText(data.getEntityTitleMacros());
            comment.setText(data.getComment());

            // The set is used only for membership tests, so leaving attributes out of the
            // available list depends on the spec's entries being equal to the service's instances.
            Set<AbstractSpecAttr> selectSet = new HashSet<>();
            List<AbstractSpecAttr> selectListModel = new ArrayList<>();

            // A null attribute list leaves the selected list empty rather than failing.
            if (data.getAttributeList() != null) {
                for (AbstractSpecAttr entitySpecAttr : data.getAttributeList()) {
                    selectListModel.add(entitySpecAttr);
                    selectSet.add(entitySpecAttr);
                }
            }

            selectAttr.setData(selectListModel);

            List<AbstractSpecAttr> avaibleListModel = new ArrayList<>();

            // Any service attribute not already in the spec goes to the available list. For
            // example, if the service returns A, B and C and the spec holds B, the lists end up as
            // selected [B] and available [A, C].
            tryCall(() -> {
                for (var attr : getEntityService().entitySpecAttrList()) {
                    if (!selectSet.contains(attr))
                        avaibleListModel.add(attr);
                }
            });

            avaiblAttr.setData(avaibleListModel);
        }

        private JPanel getAttrListPanel() {
            JPanel panel = new JPanel(new GridBagLayout());

            // Three columns in one row: the two lists have weightx 1 and share the width, while
            // the button column between them has weight 0.
            panel.add(getSelectPanel("Выбранные атрибуты:", selectAttr),
                    new GridBagConstraints(RELATIVE, 0, 1, 1, 1, 0, CENTER, HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(getButtonPanel(),
                    new GridBagConstraints(RELATIVE, 0, 1, 1, 0, 0, CENTER, BOTH, new Insets(0, 10, 0, 10), 0, 0));
            panel.add(getSelectPanel("Доступные атрибуты:", avaiblAttr),
                    new GridBagConstraints(RELATIVE, 0, 1, 1, 1, 0, CENTER, HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getSelectPanel(String title, JList<AbstractSpecAttr> list) {
            // Each list panel is fixed at a minimum and preferred size of 400x300, so both lists
            // keep that size whatever their contents.
            Dimension dimension = new Dimension(400, 300);

            JPanel panel = new JPanel(new GridBagLayout());
            panel.setMinimumSize(dimension);
            panel.setPreferredSize(dimension);

            panel.add(new JLabel(title),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 0, 0, WEST, NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(new JScrollPane(list),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 1, 1, WEST, BOTH, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getButtonPanel() {
            // The selected list sits on the left, so "<<<" moves the chosen available attributes
            // into the selection and ">>>" sends selected ones back.
            var addButton = new JButton("<<<");
            var delButton = new JButton(">>>");

            addButton.addActionListener(new MoveEntitySpecAttr(avaiblAttr, selectAttr));
            delButton.addActionListener(new MoveEntitySpecAttr(selectAttr, avaiblAttr));

            JPanel panel = new JPanel(new GridBagLayout());
            // The blank label lines the buttons up below the list titles, and the glue below them
            // has weighty 1 and keeps the buttons at the top.
            panel.add(new JLabel(" "),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 0, 0, WEST, NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(addButton,
                    new GridBagConstraints(0, RELATIVE, 1, 1, 0, 0, CENTER, NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(delButton,
                    new GridBagConstraints(0, RELATIVE, 1, 1, 0, 0, CENTER, NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(Box.createGlue(),
                    new GridBagConstraints(0, RELATIVE, 1, 1, 0, 1, CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        @Override
        public boolean doApply() throws Exception {
            // Copies the selected list's model in display order; that order becomes the spec's
            // attribute order.
            List<AbstractSpecAttr> attrs = new ArrayList<>();
            var listModel = selectAttr.getModel();

            for (int index = 0; index < listModel.getSize(); index++)
                attrs.add(listModel.getElementAt(index));

            // Writes into the same EntitySpec object the dialog was opened with, then sends it to
            // the service.
            data.setTitle(title.getText());
            data.setEntityTitleMacros(titleMacros.getText());
            data.setComment(comment.getText());
            data.setAttributeList(attrs);

            // The id the service returns picks the row to select after the refresh, including for
            // a newly created set.
            int id = getEntityService().entitySpecUpdate(data);

            EntitySpecPanel.this.performAction("refresh");
            model.setSelectedRow(id);

            return true;
        }
    }

    class MoveEntitySpecAttr implements ActionListener {

        private BGUList<AbstractSpecAttr> from;
        private BGUList<AbstractSpecAttr> to;

        MoveEntitySpecAttr(BGUList<AbstractSpecAttr> from, BGUList<AbstractSpecAttr> to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // getSelectedValuesList returns a separate list, so elements can be removed from the
            // source model during the loop. Each moved item is appended to the end of the target
            // list, and with several items selected all of them move.
            for (var entitySpecAttr : from.getSelectedValuesList()) {
                to.getModel().addElement(entitySpecAttr);
                from.getModel().removeElement(entitySpecAttr);
            }
        }
    }

    public class EntitySpecTableModel extends BGTableModel<EntitySpecDTO> {
        public EntitySpecTableModel() {
            super(EntitySpecTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            // After the id column, the columns are named by the DTO property strings title,
            // entityTitleMacros and comment, and all three are left-aligned.
            addColumnId();
            addColumn("Название", 160, 300, 400, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Шаблон названия", 160, 160, -1, "entityTitleMacros",
                    true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Комментарий", -1, -1, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }
}
