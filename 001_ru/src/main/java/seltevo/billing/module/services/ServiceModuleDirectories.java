/*
 * A Swing panel that lets the user pick a directory from a combo box, lists its items, searches
 * them by title, and adds, renames or deletes items through an inline editor. Subclasses supply
 * the directories through addDirs, which setData calls. Choosing a combo entry stores it in
 * _selectedDir and reloads the list. newItem or editItem sets editMode and shows the shared
 * editor, whose action then adds or renames. Every change ends with loadDirData so the list
 * matches the directory, and currentFindPos carries search progress between presses of the find
 * buttons.
 */
package seltevo.billing.module.services;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.ListUI;

import ru.seltevo.bgbilling.client.common.BGControlPanelStringInput;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.IdTitle;

public abstract class ServiceModuleDirectories
		extends ServiceConfigTabbedPanel {
    /**
     * Set only by the combo listener, so it stays null until a directory is picked; loadDirData
     * skips reloading while it is null.
     */
    private Directory _selectedDir;
    /**
     * -1 before any edit, 0 after newItem (add) and 1 after editItem (rename); with -1 the editor
     * action only reloads the list.
     */
    private int editMode = -1;

    public ServiceModuleDirectories() {
        tryCall(() -> jbInit());
        directoriesCombo.addActionListener((e) -> {
            this._selectedDir = (Directory) directoriesCombo.getSelectedItem();
            loadDirData();
        });
        dir.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click opens the editor in rename mode for the selected item, the same
                // as calling editItem directly.
                if (e.getClickCount() == 2) {
                    editItem();
                }
            }
        });
        // The editor stays hidden until newItem or editItem shows it.
        editor.setVisible(false);
        editor.setActionListener((e) -> editorAction(e));
        ClientUtils.addShowCodeListener(dir);
    }

    private void jbInit() throws Exception {
        editor.setBorder(new BGTitleBorder(" Редактор "));
        findText_TF.setHorizontalAlignment(SwingConstants.CENTER);

        JButton findButton = new JButton();
        findButton.setText("Найти");
        findButton.addActionListener((e) -> {
            // Resetting to -1 makes this button search from the first item, while "Найти далее"
            // keeps the position and continues after the previous match.
            currentFindPos = -1;
            find();
        });

        JButton findMore = new JButton();
        findMore.setText("Найти далее");
        findMore.addActionListener((e) -> find());

        JPanel jPanel1 = new JPanel(new GridBagLayout());
        jPanel1.setBorder(new BGTitleBorder(" Текущий справочник "));
        jPanel1.add(directoriesCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        JPanel jPanel2 = new JPanel(new GridBagLayout());
        jPanel2.setBorder(new BGTitleBorder(" Поиск "));
        jPanel2.add(findText_TF, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
        jPanel2.add(findButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        jPanel2.add(findMore, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(jPanel2, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));

        setLayout(new GridBagLayout());

        add(panel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(new JScrollPane(dir), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(editor, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void deleteItem() {
        IdTitle di = dir.getSelectedValue();
        if (di != null) {
            // Comparing a YES_NO result with OK_OPTION works because YES_OPTION and OK_OPTION
            // share the same value in JOptionPane.
            if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить элемент?", "Удаление",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                tryCall(() -> {
                    _selectedDir.removeValue(di.getId());
                    loadDirData();
                });
            }
        }
    }

    @Override
    public void editItem() {
        IdTitle di = dir.getSelectedValue();
        if (di != null) {
            editMode = 1;
            editor.setValue(di.getTitle());
            editor.setVisible(true);
        }
    }

    @Override
    public void newItem() {
        // The editor value is not cleared here, so the field shows whatever text it last held.
        editMode = 0;
        editor.setVisible(true);
    }

    @Override
    public void setData() {
        addDirs(directoriesCombo);
    }

    private void loadDirData() {
        if (_selectedDir != null) {
            tryCall(() -> {
                dir.setData(_selectedDir.getItems());
            });
        }
    }

    private void editorAction(ActionEvent e) {
        String text = editor.getValue();
        IdTitle di = dir.getSelectedValue();
        tryCall(() -> {
            // A rename needs both mode 1 and a selected item; otherwise nothing is changed, but
            // the list is still reloaded.
            if (di != null && editMode == 1) {
                _selectedDir.renameValue(di.getId(), text);
            } else if (editMode == 0) {
                _selectedDir.addValue(text);
            }
            loadDirData();
        });
    }

    protected abstract void addDirs(JComboBox<Directory> comboBox);

    JComboBox<Directory> directoriesCombo = new JComboBox<>();
    BGControlPanelStringInput editor = new BGControlPanelStringInput();
    BGUList<IdTitle> dir = new BGUList<>();;
    JTextField findText_TF = new JTextField(30);
    private int currentFindPos = -1;

    /**
     * Matching is a case-insensitive substring test on the trimmed query. With items "Alpha",
     * "Beta", "Alphabet" and query "alpha", "Найти" selects index 0 and "Найти далее" selects
     * index 2. A further press starts at index 3, finds nothing and keeps the selection. An empty
     * query does nothing.
     */
    public void find() {
        int size = dir.getModel().getSize();
        String findStr = findText_TF.getText().trim().toLowerCase();
        IdTitle item = null;
        ListUI ui = dir.getUI();

        if (findStr.length() > 0) {
            if (size > 0) {
                for (int i = currentFindPos + 1; i < size; i++) {
                    // The position advances before the test, so a pass with no match leaves it on
                    // the last index, and later "find more" presses find nothing until "Найти"
                    // resets it.
                    currentFindPos = i;
                    item = dir.getModel().getElementAt(i);
                    String lowerStr = item.getTitle().toLowerCase();
                    if (lowerStr.indexOf(findStr) >= 0) {
                        dir.setSelectedIndex(i);
                        // The cell bounds come from the list UI, so the matched row is scrolled
                        // into view.
                        dir.scrollRectToVisible(ui.getCellBounds(dir, i, i));
                        break;
                    }
                }
            }
        }
    }

}
