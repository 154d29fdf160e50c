/*
 * A popup for setting the user value of a list parameter on a contract: the user either types a
 * new title or picks an entry from the directory, and the add button sends one update request to
 * the server. init and setCustomValue have to be called before setData or any button action,
 * because every request is built from module, paramId and customValue. setData loads the directory
 * into values, and each edit of the text field narrows the visible list to titles that start with
 * the typed text and selects an exact match. Whether the add button adds or replaces depends only
 * on whether the list has a selection. After a successful update or delete the data is reloaded
 * and an UpdateListValue property change is fired for listeners.
 */
package seltevo.billing.module.contract.directory;

import seltevo.billing.module.admin.TransferManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.function.TryCall;
import ru.seltevo.common.model.IdTitle;

/**
 * Виджет для работы с пользовательскими значениями списков
 *
 * Показывает попап для выбора значения списка и методы для построения GUI
 */
public class ListValuesPopupEditor extends JPopupMenu
{
    protected JTextField valueField = new JTextField();
    private BGUList<IdTitle> valuesList = new BGUList<>();
    protected JButton addButton = new JButton();
    protected JButton removeButton = new JButton();
    protected JButton cancelButton = new JButton();

    /**
     * Middle part of the server action names: setData sends action + "Values", an update sends
     * "Update" + action + "CustomValue" and a delete sends "Delete" + action + "CustomValue". With
     * "List" these become ListValues, UpdateListCustomValue and DeleteListCustomValue.
     */
    protected String action = "List";
    protected String module;
    protected String paramId;
    /**
     * The contract's current user value that is being edited; it is sent with update and delete
     * requests and is set through setCustomValue.
     */
    protected String customValue;
    /**
     * All directory entries from the last successful setData; autoCompleteJList filters from this
     * list, not from what the list widget currently shows.
     */
    protected List<IdTitle> values = new ArrayList<>();

    public ListValuesPopupEditor()
    {
        jbinit();
    }

    protected void jbinit()
    {
        this.valueField.setPreferredSize(new Dimension(150, 25));

        this.valuesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        this.addButton.setText("Добавить");
        this.addButton.setPreferredSize(new Dimension(110, 25));
        this.removeButton.setText("Удалить");
        this.removeButton.setPreferredSize(new Dimension(110, 25));
        this.removeButton.setToolTipText("Удалить своё значение из параметра договора");
        this.cancelButton.setPreferredSize(new Dimension(110, 25));
        this.cancelButton.setText("Отмена");

        // Called here so the add button has its text, action command and tooltip before any
        // selection exists.
        setTextButton();

        final JScrollPane scroll = new JScrollPane(valuesList);
        scroll.setPreferredSize(new Dimension(300, 100));

        this.setLayout(new GridBagLayout());
        this.add(new JLabel("Введите новое значение:"), new GridBagConstraints(0, 0, 3, 1, 0,
                0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 5),
                0, 0));
        this.add(this.valueField, new GridBagConstraints(0, 1, 3, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(2, 5, 5, 5), 0, 0));
        this.add(new JLabel("Или выберите подходящее значение из справочника:"),
                new GridBagConstraints(0, 2, 3, 1, 0, 0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 10, 0, 5), 0, 0));
        this.add(scroll, new GridBagConstraints(0, 3, 3, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(2, 5, 5, 5), 0, 0));
        this.add(this.addButton, new GridBagConstraints(0, 4, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        this.add(this.removeButton, new GridBagConstraints(1, 4, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        this.add(this.cancelButton, new GridBagConstraints(2, 4, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));

        this.addButton.addActionListener(e ->
        {
            // Nothing is sent and the popup stays open when the field is blank and nothing is
            // selected.
            if(Utils.isBlankString(valueField.getText()) && valuesList.isSelectionEmpty())
            {
                return;
            }
            // setTextButton keeps this command in step with the selection: "replace" while an
            // entry is selected, "add" otherwise.
            if(addButton.getActionCommand().equals("replace"))
            {
                updateValue();
            }
            else
            {
                addValue();
            }
            // The popup is hidden after the request whether or not the server accepted it.
            this.setVisible(false);
        });

        this.removeButton.addActionListener(e ->
        {
            // Unlike add, remove leaves the popup open; deleteValue asks for confirmation first.
            deleteValue();
        });

        this.cancelButton.addActionListener(e ->
        {
            this.setVisible(false);
        });

        // Every change to the field re-filters the list, including programmatic setText calls.
        this.valueField.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void removeUpdate(DocumentEvent e)
            {
                autoCompleteJList();
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                autoCompleteJList();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                autoCompleteJList();
            }
        });

        // A selection made by hand or by autocompletion switches the add button between add and
        // replace.
        this.valuesList.addListSelectionListener(e ->
        {
            setTextButton();
        });
    }

    /**
     * Установка модуля и параметра для работы со списком
     */
    public void init(String module, String paramId)
    {
        this.module = module;
        this.paramId = paramId;
    }

    /**
     * Установка текущего значения списка
     */
    public void setText(String text)
    {
        this.valueField.setText(text);
    }

    /**
     * Получение текущего значения списка из поля
     */
    public String getText()
    {
        return valueField.getText();
    }

    /**
     * Filters values by a case-insensitive prefix of the trimmed text, then selects the first
     * shown entry whose title equals that text ignoring case. For example, with entries "Moscow"
     * and "Mozhaisk", typing " mo" shows both and matches neither, while typing "moscow" shows one
     * entry and selects it, so the button turns into replace. Empty text matches every entry.
     */
    protected void autoCompleteJList()
    {
        String text = valueField.getText().toLowerCase().trim();

        valuesList.setData(values.stream().filter(a -> a.getTitle().toLowerCase().startsWith(text)).toList());

        valuesList.setSelectedValue(valuesList.getData().stream().
                filter(a -> a.getTitle().equalsIgnoreCase(text)).findFirst().orElse(null), true);
        setTextButton();
    }

    /**
     * Установка текстов для кнопки добавления значений в зависимости от
     * выбранного элемента
     */
    protected void setTextButton()
    {
        // The command strings set here are the ones the add button listener compares against.
        if(valuesList.isSelectionEmpty())
        {
            addButton.setText("Добавить");
            addButton.setActionCommand("add");
            addButton.setToolTipText("Добавить новое значение параметра в справочник и заменить им" +
                    " пользовательское значение параметра в договоре");
        }
        else
        {
            addButton.setText("Заменить");
            addButton.setActionCommand("replace");
            addButton.setToolTipText("Заменить пользовательское значение параметра в договоре на" +
                    " выбранное значение параметра из справочника");
        }
    }

    /**
     * Загрузка значений справочника для параметра
     */
    public void setData()
    {
        // Requests the directory for paramId; the reply is read as values/item elements with id
        // and title attributes.
        Request request = new Request().setModule(module).setAction(action + "Values").setAttribute("pid", paramId);
        Document doc = TransferManager.getDocument(request);

        if(ClientUtils.checkStatus(doc))
        {
            // values is replaced only when the status check passes; if it fails, the previous
            // entries are kept.
            TryCall.call(() ->
            {
                this.values = new ArrayList<>();
                XMLUtils.selectElements(doc, "//values/item").forEach(a ->
                {
                    this.values.add(new IdTitle(Utils.parseInt(a.getAttribute("id")), a.getAttribute("title")));
                });
                valuesList.setData(values);
            });
        }

        // Runs even if loading failed: the list was just filled with every entry, so this narrows
        // it again by the current field text and refreshes the button.
        autoCompleteJList();
    }

    /**
     * Заменяет пользовательское значение в параметре на выбранное из справочника
     */
    protected void updateValue()
    {
        // Reached only through the replace command, that is, with an entry selected; the title
        // sent is that entry's toString.
        updateValue(getSelectedId(), valuesList.getSelectedValue() != null ?
                valuesList.getSelectedValue().toString() : "");
    }

    /**
     * Добавляет пользовательское значение в параметре в справочник
     */
    protected void addValue()
    {
        // The add case sends id 0 with the trimmed field text as the title.
        updateValue(0, valueField.getText().trim());
    }

    /**
     * Добавляет или обновляет значение списка
     */
    protected void updateValue(int id, String title)
    {
        // Both add and replace use this request; only id and title differ between them.
        Request request = new Request().setModule(module).setAction("Update" + action + "CustomValue")
                .setAttribute("id", id)
                .setAttribute("pid", paramId)
                .setAttribute("title", title)
                .setAttribute("customValue", customValue);
        // On success this reloads the directory and fires UpdateListValue with null old and new
        // values. Component suppresses an event only when both values are non-null and equal, so
        // the nulls always let it through.
        if(ClientUtils.checkStatus(TransferManager.getDocument(request)))
        {
            setData();
            this.firePropertyChange("UpdateListValue", null, null);
        }
    }

    /**
     * Удаляет пользовательское значение из параметра договора
     */
    protected void deleteValue()
    {
        // YES_OPTION and OK_OPTION share the value 0, so this comparison catches a Yes answer.
        if(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                "Удалить значение?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
        {
            Request request = new Request().setModule(module).setAction("Delete" + action + "CustomValue")
                    .setAttribute("customValue", customValue)
                    .setAttribute("pid", paramId);
            if(ClientUtils.checkStatus(TransferManager.getDocument(request)))
            {
                setData();
                this.firePropertyChange("UpdateListValue", null, null);
            }
        }
    }

    protected int getSelectedId()
    {
        // Returns -1 when nothing is selected.
        return valuesList.optSelectedValue().map(a -> a.getId()).orElse(-1);
    }

    public void setCustomValue(String customValue)
    {
        this.customValue = customValue;
    }
}
