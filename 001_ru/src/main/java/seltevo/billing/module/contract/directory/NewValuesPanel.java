/*
 * A panel that lists list parameters, or multilist ones when mode is true, on the left, and on the
 * right a table of contracts whose value for the chosen parameter is a user value. Double-clicking
 * a parameter stores its id in paramId and loads the table rows from the server. Clicking a table
 * row opens the popup editor under the table, filled with that row's user value. The popup type is
 * fixed by mode at construction, and after the popup saves or deletes a value its UpdateListValue
 * event makes this panel reload the table for the same paramId.
 */
package seltevo.billing.module.contract.directory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.ContractId;

/**
 * Панель пользовательских значений списков (мультисписков) в договорах
 */
class NewValuesPanel extends BGPanel
{
    private ListCustomTableModel listCustomTableModel;  //таблица
    private BGUList<BGUListItem> paramsList;            //список параметров-списков
    private ListValuesPopupEditor listParamPopupEditor;
    /**
     * Null until a parameter is double-clicked; until then showlistCustomValue does nothing.
     */
    private String paramId = null;
    /**
     * Read by jbInit for the border titles and by showlistCustomValue for the action name; the
     * popup type is chosen only from the constructor argument.
     */
    protected boolean mode = false;                     //false - одиночный список, true-мультисписок

    public NewValuesPanel(Document moduleDoc, boolean mode)
    {
        this.listCustomTableModel = new ListCustomTableModel();
        this.paramsList = new BGUList<>();

        this.moduleDoc = moduleDoc;
        this.mode = mode;

        this.listParamPopupEditor = mode
                ? new MultiListValuesPopupEditor()
                : new ListValuesPopupEditor();
        // Reloads the table after the popup reports a saved or deleted value.
        this.listParamPopupEditor.addPropertyChangeListener(e ->
        {
            if(e.getPropertyName().equals("UpdateListValue"))
            {
                showlistCustomValue();
            }
        });

        // jbInit reads mode for the border titles, so mode is assigned before this call.
        jbInit();

        paramsList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only a double click switches the parameter; a single click just selects it in
                // the list and leaves paramId and the table unchanged.
                if(e.getClickCount() == 2)
                {
                    BGUListItem listItem = paramsList.getSelectedValue();
                    if(listItem != null)
                    {
                        paramId = String.valueOf(listItem.getId());
                        showlistCustomValue();
                    }
                }
            }
        });

        // The popup starts hidden; tableMouseClicked is what shows it.
        this.listParamPopupEditor.setVisible(false);
    }

    private void jbInit()
    {
        //таблица для списка договоров, имеющих пользовательское значение списка
        BGUTable listCustomTable = new BGUTable(listCustomTableModel);
        listCustomTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //panel для списка списков
        JPanel listParams = new JPanel(new GridBagLayout());
        listParams.setBorder(mode ? new BGTitleBorder("Мультисписки") : new BGTitleBorder("Cписки"));

        listParams.add(new JScrollPane(this.paramsList),
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));

        //panel для списка договоров, имеющих пользовательское значение списка
        JPanel listCustomTablePanel = new JPanel(new GridBagLayout());                    //панель таблицы
        listCustomTablePanel.setBorder(mode ? new BGTitleBorder("Пользовательское значение мультисписка")
                : new BGTitleBorder("Пользовательское значение списка"));   //заголовок таблицы с договорами
        listCustomTablePanel.add(new JScrollPane(listCustomTable),             //таблица в скроле
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));

        JPanel listCustomPanel = new JPanel(new GridBagLayout());//панель таблицы
        listCustomPanel.add(listCustomTablePanel,                                          //панель таблицы с договорами
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        //Добавление панелей через сплитпаны
        this.setLayout(new GridBagLayout());
        this.add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, listParams, listCustomPanel, 300l),       //левая-список списков
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

        BGSwingUtilites.handleLDMouseClicked(listCustomTable, e -> tableMouseClicked(listCustomTable, e));
    }

    //метод, отвечающий за клики по таблице. Позиционирование окна редактирования.
    private void tableMouseClicked(BGUTable listCustomTable, java.awt.event.MouseEvent event)
    {
        // The popup opens only while a parameter is selected in the left list; the parameter id it
        // receives is paramId, the one last double-clicked.
        BGUListItem listItem = this.paramsList.getSelectedValue();                        //текущий параметр (список)
        ListCustomTableRow row = listCustomTableModel.getSelectedRow();              //текущая строка таблицы с договорами
        String customValue = row.getCustomValue();

        if(listItem != null)
        {
            // The popup is shown at the click's x and at the table's bottom edge, and then filled.
            // setText comes before setData so that setData's final filtering uses this row's
            // value, and init comes before setData because its request needs module and paramId.
            this.listParamPopupEditor.show(listCustomTable, event.getX(), listCustomTable.getHeight());
            this.listParamPopupEditor.setText(customValue);
            this.listParamPopupEditor.init(module, paramId);
            this.listParamPopupEditor.setCustomValue(customValue);
            this.listParamPopupEditor.setData();
        }
    }

    /**
     * Задаёт список параметров-списков и обновляет таблицу с договорами
     */
    public void setData(List<BGUListItem> items)
    {
        // Replaces the parameter list; the table is reloaded only if a parameter has already been
        // chosen by double click.
        this.paramsList.setData(items);
        showlistCustomValue();
    }

    /**
     * Запрашивает строки для таблицы с договорами
     */
    public void showlistCustomValue()
    {
        if(this.paramId != null)
        {
            Request request = new Request();
            request.setAction(mode ? "GetCustomMultiListValue" : "GetCustomListValue");
            request.setModule(module);
            request.setAttribute("pid", paramId);
            // The reply is read as table/data/row elements with contract_id, contract_title and
            // custom_value attributes.
            Document doc = getDocument(request);

            if(ClientUtils.checkStatus(doc))
            {
                // Rows are replaced only when the status is good; otherwise the table keeps its
                // previous rows.
                tryCall(() ->
                {
                    List<ListCustomTableRow> rows = new ArrayList<>();

                    XMLUtils.selectElements(doc, "//table/data/row").forEach(a ->
                    {
                        final ListCustomTableRow row = new ListCustomTableRow();
                        row.setContractId(Utils.parseInt(a.getAttribute("contract_id")));
                        row.setContractTitle(a.getAttribute("contract_title"));
                        row.setCustomValue(a.getAttribute("custom_value"));
                        rows.add(row);
                    });

                    this.listCustomTableModel.setData(rows);
                });
            }
        }
    }

    public boolean getMode()
    {
        return mode;
    }

    public void setMode(boolean mode)
    {
        this.mode = mode;
    }

    class ListCustomTableModel extends BGTableModel<ListCustomTableRow>
    {
        public ListCustomTableModel()
        {
            super(ListCustomTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            addColumn("Договор", 200, 200, 200, "contractTitle", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Новое значение", -1, -1, -1, "customValue", false, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    /**
     * Класс строки для таблицы с договорами
     */
    public class ListCustomTableRow extends ContractId
    {
        /**
         * These fields start empty rather than null.
         */
        private String contractTitle = "";
        private String customValue = "";

        public String getContractTitle()
        {
            return contractTitle;
        }

        public String getCustomValue()
        {
            return customValue;
        }

        /**
         * Overridden only to narrow the return type to this row class so that calls can be
         * chained.
         */
        @Override
        public ListCustomTableRow setContractId(int contractId)
        {
            super.setContractId(contractId);
            return this;
        }

        public void setContractTitle(String contractTitle)
        {
            this.contractTitle = contractTitle;
        }

        public void setCustomValue(String customValue)
        {
            this.customValue = customValue;
        }
    }
}
