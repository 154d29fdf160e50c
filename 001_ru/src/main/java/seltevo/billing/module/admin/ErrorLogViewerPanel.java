/*
 * Shows a paged, filterable error log in an admin panel. Choosing a module, a source and a period,
 * then pressing the button panel's do action, sends an ErrorLogList request; setDocument fills the
 * table, the page count and the module list from the reply. The constructor's first refresh runs
 * with moduleId at -1, so it sends no filters. Selecting a module then sets moduleId, drops the
 * loaded sources and refreshes again, which reloads the source list. Clicking a table row sends an
 * ErrorLogMsg request and shows the returned text in the lower pane of a vertical split.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.time.LocalDate;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGControlPanelMonthAndDays;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.model.Page;

public class ErrorLogViewerPanel extends BGUPanel {
    /**
     * Stays -1 until a module is chosen; while it is -1 the refresh request carries no module id,
     * source, period or paging.
     */
    private int moduleId = -1;

    /**
     * Module name used in the list and message requests; the constructor sets it to service before
     * the first refresh.
     */
    private String module = "";

    private BGControlPanelMonthAndDays periodPanel = new BGControlPanelMonthAndDays();

    private BGControlPanelPages pagePanel = new BGControlPanelPages();

    private ErrorLogTable errorLogTable = new ErrorLogTable();

    private JComboBox<ComboBoxItem> servicesComboBox = new JComboBox<>();

    private JTextArea messageText = new JTextArea();

    private JComboBox<ComboBoxItem> sourcesBox = new JComboBox<>();

    public ErrorLogViewerPanel()
    {
        // Must be set before the performAction call below, because the refresh request reads it.
        module = "service";
        pagePanel.setKey(getClass().getName());
        // Row clicks load that row's message text; see errorLogTable_valueChanged.
        BGSwingUtilites.handleLDMouseClicked(errorLogTable, e-> errorLogTable_valueChanged());
        performAction("refresh");
    }

    @Override
    protected void jbInit() throws Exception
    {
        // Module changes go through servicesComboBox_itemStateChanged, which re-initialises the
        // pager and reloads.
        servicesComboBox.addItemListener(e -> servicesComboBox_itemStateChanged(e));

        JPanel sourcesPanel = new JPanel(new GridBagLayout());
        sourcesPanel.setBorder(new BGTitleBorder("Источники"));
        sourcesPanel.add(sourcesBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        messageText.setBackground(UIManager.getColor("Panel.background"));
        messageText.setBorder(null);
        messageText.setEditable(false);
        messageText.setLineWrap(true);
        messageText.setWrapStyleWord(true);

        pagePanel.init();
        // Any page change in pagePanel reruns the refresh action with the new page index and size.
        pagePanel.addToHandler(event -> performAction("refresh"));

        periodPanel.setBorder(new BGTitleBorder(" Период "));

        BGButtonPanel buttonPanel = new BGButtonPanel(BGButtonPanel.GLUE, BGButtonPanel.DO_M);
        buttonPanel.addActionListener(e-> panelActionPerformed(e));

        JPanel modulePanel = new JPanel(new GridBagLayout());
        modulePanel.setBorder(new BGTitleBorder(" Модуль "));
        modulePanel.add(servicesComboBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        JPanel leftPanel = new JPanel(new GridBagLayout());
        leftPanel.add(modulePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        leftPanel.add(sourcesPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        leftPanel.add(periodPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // The glue is in row 4 and holds all the vertical weight, so rows 0 to 3 (module, sources,
        // period, buttons) stay packed at the top; the buttons go in row 3 even though they are
        // added after the glue.
        leftPanel.add(Box.createGlue(), new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER
            , GridBagConstraints.BOTH
            , new Insets(0, 0, 0, 0)
            , 0
            , 0
        ));
        leftPanel.add(buttonPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER
            , GridBagConstraints.BOTH
            , new Insets(10, 10, 10, 10)
            , 0
            , 0
        ));

        JPanel topPanel = new JPanel(new GridBagLayout());
        // leftPanel spans both rows of column 0, beside the page controls and the table in column
        // 1; only the table has weight, so it takes the spare space.
        topPanel.add(leftPanel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        topPanel.add(pagePanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(5, 0, 0, 5), 0, 0));

        topPanel.add(new JScrollPane(errorLogTable), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 5, 0, 5), 0, 0));

        JPanel messagePanel = new JPanel(new GridBagLayout());
        messagePanel.setBorder(new BGTitleBorder(" Сведения о ошибке "));
        messagePanel.add(new JScrollPane(messageText), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(JSplitPane.VERTICAL_SPLIT, topPanel, messagePanel, 200L);

        setLayout(new GridBagLayout());
        add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER
            , GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Set true only after a successful SourceList reply and cleared on every module change, so
     * setDocument fetches the list again for the new module.
     */
    private boolean sourcesLoaded = false;

    /**
     * Загрузка списка источников ошибок
     */
    private void loadSources()
    {
        // Uses the context's module id, not the moduleId field.
        Request request = new Request().setModule("load")
                .setModuleId(getContext().getModuleId()).setAction("SourceList");

        Document doc = TransferManager.getDocument(request);

        if (ClientUtils.checkStatus(doc)) {
            // The list gets a leading Любой entry ahead of the server's items; on a failed status
            // the old model stays and sourcesLoaded stays false, so the next setDocument tries
            // again.
            sourcesBox.setModel(ClientUtils.buildComboBoxWithDefault(XMLUtils.getNode(doc, "list"), "", "Любой"));
            sourcesLoaded = true;
        }
    }

    @Override
    protected void initActions() {
        new AbstractBGUPanel.BGActionRefresh(e-> {
            Request request = new Request().setModule(module).setAction("ErrorLogList");
            // Filters and paging are sent only once a module id has been chosen; the first refresh
            // only fetches the services list.
            if (moduleId > -1) {
                request.setModuleId(moduleId);
                // The source filter is skipped until the sources are loaded, and also when no item
                // is selected.
                if (sourcesLoaded) {
                    ComboBoxItem item = (ComboBoxItem) sourcesBox.getSelectedItem();
                    Optional.ofNullable(item).ifPresent(value -> request.setAttribute("sourceid", value.getObject().toString()));
                }
                request.setPeriod(periodPanel.getPeriod());
                request.setPageIndex(pagePanel.getPageIndex());
                request.setPageSize(pagePanel.getPageSize());
            }
            // The reply goes to setDocument even on failure, because setDocument checks the status
            // itself.
            setDocument(TransferManager.getDocument(request));
        });
    }

    public void setDocument(Document doc)
    {
        if (ClientUtils.checkStatus(doc))
        {
            Node n = XMLUtils.getNode(doc, "services");
            // An empty services node keeps the current combo model, so a reply without module data
            // does not reset the chosen module.
            if (n.hasChildNodes())
            {
                DefaultComboBoxModel<ComboBoxItem> model = ClientUtils.buildComboBox(n, "-1");
                // The new model's own preselected item is selected on the combo again after the
                // model is swapped.
                ComboBoxItem itemSelected = (ComboBoxItem)model.getSelectedItem();

                servicesComboBox.setModel(model);
                servicesComboBox.setSelectedItem(itemSelected);
            }
            // Sources load after the list reply, once per module choice; see sourcesLoaded.
            if (!sourcesLoaded) {
                loadSources();
            }
            // The message pane is cleared because the rows it described are being replaced.
            messageText.setText("");
            Element errorMessages = XMLUtils.getElement(doc, "errorMessages");
            errorLogTable.setData(errorMessages);
            // The page count comes from the same errorMessages element, so the pager matches the
            // rows just loaded.
            pagePanel.setPageCount(Page.getPageCount(errorMessages));
        }
    }

    private void servicesComboBox_itemStateChanged(ItemEvent e) {
        // JComboBox fires DESELECTED for the old item and SELECTED for the new one; ignoring the
        // first keeps one refresh per change.
        if (e.getStateChange() == ItemEvent.DESELECTED) return;

        ComboBoxItem item = (ComboBoxItem) e.getItem();
        // The item's object string becomes the module id, with -1 passed as the fallback; -1
        // leaves the refresh unfiltered.
        moduleId = Utils.parseInt((String) item.getObject(), -1);
        pagePanel.init();
        // Makes setDocument load the new module's source list after this refresh.
        sourcesLoaded = false;
        performAction("refresh");
    }

    private void errorLogTable_valueChanged() {
        DefaultTableModel model = (DefaultTableModel) errorLogTable.getModel();
        int pos = errorLogTable.getSelectedRow();
        // Nothing to load when no row is selected.
        if( pos < 0 ) return;
        // Column 0 holds the record id that is sent to the server.
        String id = (String)model.getValueAt(pos, 0);

        LocalDate beginDate = periodPanel.getBeginDate();
        // Sent as day.month.year text, or as null when the period has no begin date.
        String date1 = beginDate == null ? null : TimeUtils.format(beginDate, "dd.MM.yyyy");

        Request request = new Request().setModule(module).setAction("ErrorLogMsg").setModuleId(moduleId)
                .setAttribute("id", id)
                .setAttribute("date1", date1);

        Document doc = TransferManager.getDocument(request);

        // Cleared before parsing, so a reply whose message node has no children leaves the pane
        // blank.
        messageText.setText("");

        Node n = XMLUtils.getNode(doc, "message");
        if(n.hasChildNodes()) {
            NodeList nl = n.getChildNodes();
            for(int i = 0; i < nl.getLength(); i++) {
                Node nn = nl.item(i);
                // Only direct text children are appended, in order; element, comment or CDATA
                // children of message are skipped.
                if( nn.getNodeType() == Node.TEXT_NODE ) messageText.append(nn.getNodeValue());
            }
        }
    }

    private void panelActionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // Only the do command reloads; the pager is re-initialised first, as on a module change.
        if( "do".equals( actionCommand ) ) {
            pagePanel.init();
            performAction("refresh");
        }
    }
}
