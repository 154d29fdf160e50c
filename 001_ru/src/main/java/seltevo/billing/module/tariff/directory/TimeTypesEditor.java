/*
 * Swing panel for maintaining the time types of the tariff module. It shows a list of types loaded
 * from the server and, below it, a hidden editor for one type's title and its list of
 * TimeLimitPeriods panels. newItem or editItem set the shared id field (0 for a new type) and open
 * the editor through startEdit. stopEdit joins the periods into one text and sends it back, then
 * reloads the list. Inside the editor a CardLayout swaps between the period list and the panel of
 * the period being edited, and returns to the list when that panel hides itself.
 */
package seltevo.billing.module.tariff.directory;

import seltevo.billing.module.tariff.util.TimeLimitPeriods;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.list.BGUList;

public class TimeTypesEditor extends BGPanel
{
    private static final String module = "tariff";

    /**
     * Cards: "list" holds the title, the period list and OK/Cancel; "edit" is whichever period
     * panel editTimeLimitPeriods last opened.
     */
    private CardLayout editorLayout = new CardLayout();
    private JPanel editor = new JPanel(editorLayout);
    
    private BGTextField titleTf = new BGTextField();
    
    private BGUList<BGUListItem> typeList = new BGUList<BGUListItem>();
    /**
     * Each element is a period panel that also serves as its own list entry, and its toString
     * gives the text shown in the list.
     */
    private DefaultListModel<TimeLimitPeriods> periodListModel = new DefaultListModel<TimeLimitPeriods>();
    private JList<TimeLimitPeriods> periodList = new JList<TimeLimitPeriods>(periodListModel);
        
    public TimeTypesEditor()
    {
        jbInit();
        
        // The editor stays hidden until startEdit opens it, so at first only the type list is
        // visible.
        editor.setVisible(false);
    }

    private void jbInit()
    {
        editor.setBorder(new BGTitleBorder(" Редактор "));
        // Компоновка основного окна модуля
        setLayout(new GridBagLayout());        
        // The type list takes all spare height in row 0, while the editor in row 1 only stretches
        // horizontally.
        add(new JScrollPane(typeList), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));        
        add(editor, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        // тулбар редактора списка периодов
        BGDialogToolBar toolBar = new BGDialogToolBar();
        toolBar.setDefaultButtons(e -> toolBarAction(e));
        toolBar.setFloatable(false);
        toolBar.setOrientation(SwingConstants.VERTICAL);
        // These action commands must match the names tested in toolBarAction.
        toolBar.setToolBar(new String[]{"newItem", "deleteItem", "editItem"});
        
        // панель названия типа времени
        JPanel titlePanel = new JPanel(new GridBagLayout());
        
        titlePanel.add(new JLabel("Название:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        titlePanel.add(titleTf, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        
        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        
        // компановка окна редактора списка периодов
        JPanel editorListPanel = new JPanel(new GridBagLayout());
        
        editorListPanel.add(new JScrollPane(periodList), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        editorListPanel.add(toolBar, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        editorListPanel.add(titlePanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        editorListPanel.add(okCancel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        
        editor.add(editorListPanel, "list");
        
        // обработчики действий для компонентов редактора
        okCancel.addActionListener(e -> stopEdit(e.getActionCommand().equals("ok")));
        
        periodList.addMouseListener( new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double-click opens the selected period, the same as the toolbar edit button.
                if (e.getClickCount() == 2)
                {
                    editSelectedTl();
                }
            }
        });
        
        typeList.addMouseListener( new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    editItem();
                }
            }
        });
    }

    public void setData() throws Exception
    {
        Request request = new Request()
            .setModule(module)
            .setAction("TimeTypeList");
        
        // Replaces the type list with the item elements under list in the TimeTypeList response.
        typeList.setData(ClientUtils.toBGUListItemList(XMLUtils.selectElements(getDocument(request), "//list/item")));
    }
    
    /**
     * Открывает окно редактора
     */
    private void startEdit()
    {
        // id 0 means a new type, so the form is just cleared and no request is made.
        if(id == 0)
        {
            titleTf.setText("");
            periodListModel.clear();
        }
        else
        {
            Request req = new Request();
            req.setModule(module);
            req.setAction("TimeTypeGet");
            req.setAttribute("id", id);
                        
            Document doc = getDocument(req);
            // When the status check fails the fields keep their previous contents, but the editor
            // is still shown.
            if(ClientUtils.checkStatus(doc))
            {
                Element type = XMLUtils.getElement(doc, "type");
                
                titleTf.setText(type.getAttribute("title"));
                // The data attribute holds all periods of the type separated by '#', and loadData
                // rebuilds one panel per period.
                loadData(type.getAttribute("data"));
            }
        }
        editor.setVisible(true);
    }
    
    private void loadData(String data)
    {
        periodListModel.clear();

        // StringTokenizer skips empty tokens, so "a##b" gives two periods and an empty string
        // leaves the list empty.
        StringTokenizer st = new StringTokenizer(data, "#");

        while (st.hasMoreTokens())
        {
            TimeLimitPeriods limit = new TimeLimitPeriods();
            // Each token is one period in the text form produced by TimeLimitPeriods.getData.
            limit.setData(st.nextToken());
            periodListModel.addElement(limit);
        }
        
    }
    
    public void deleteItem()
    {
        // This is a local id, so the id of an open edit is left untouched; 0 is treated as no
        // selected row.
        int id = Utils.parseInt(ClientUtils.getIdFromList(typeList));
        if(id == 0)
        {
            ClientUtils.showErrorMessageDialog("Выберите строку!");
            return;
        }

        if(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить тип времени?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            Request request = new Request()
                .setModule(module)
                .setAction("TimeTypeDelete")
                .setAttribute("id", id);
            
            // The list is reloaded only when the server reports success.
            if(ClientUtils.checkStatus(getDocument(request)))
                trySetData();
        }
    }

    public void editItem()
    {
        // Sets the shared id that both startEdit and stopEdit read.
        id = Utils.parseInt(ClientUtils.getIdFromList(typeList));
        if(id == 0)
        {
            ClientUtils.showErrorMessageDialog("Выберите строку!");
            return;
        }

        startEdit();
    }
    
    public void newItem()
    {
        // With 0, startEdit clears the form and stopEdit sends id 0 to the update action.
        id = 0;
        startEdit();
    }
    
    /**
     * Закрывает редактор c сохранением данных или без
     * @param save - сохранить данные
     */
    private void stopEdit(boolean save)
    {
        if(save)
        {
            String title = titleTf.getText();
            
            // With a blank title nothing is sent and the editor stays open with its contents.
            if(Utils.isBlankString(title))
            {
                ClientUtils.showErrorMessageDialog("Введите название");
                return;
            }
            
            StringBuilder data = new StringBuilder(200);
            
            int size = periodListModel.getSize();
                        
            for(int i = 0; i < size; i++)
            {
                TimeLimitPeriods limits = periodListModel.get(i);
                
                // '#' goes only between entries. Three periods give "p1#p2#p3", and no periods
                // give an empty string, which loadData reads back as an empty list.
                if(data.length() != 0)
                    data.append("#");
                
                data.append(limits.getData());
            }
            
            // One action serves both new types (id 0) and existing ones.
            Request req = new Request()
                .setModule(module)
                .setAction("TimeTypeUpdate")
                .setAttribute("id", id)
                .setAttribute("title", title)
                .setAttribute("data", data.toString());
            
            // On failure the editor stays open, so the input is kept.
            if(ClientUtils.checkStatus(getDocument(req)))
            {
                editor.setVisible(false);
                trySetData();
            }
        }
        else
        {
            // Cancel only hides the editor; the next startEdit reloads or clears its contents.
            editor.setVisible(false);
        }
    }
    
    private void toolBarAction(ActionEvent e){
        String command = e.getActionCommand();
        
        if (command != null)
        {
            if (command.equals("newItem"))
            {
                // The new period is added to the list before it is edited, so it stays there even
                // if its editor is closed with Cancel.
                TimeLimitPeriods period = new TimeLimitPeriods();
                periodListModel.addElement(period);
                
                editTimeLimitPeriods(period);
            }
            else if (command.equals("editItem"))
            {
                editSelectedTl();
            }
            else if (command.equals("deleteItem"))
            {
                int pos = periodList.getSelectedIndex();
                // With no selection the index is -1, which is ignored.
                if (pos >= 0)
                {
                    periodListModel.remove(pos);
                }
            }
        }
    }
    
    private void editSelectedTl()
    {
        TimeLimitPeriods period = periodList.getSelectedValue();
        
        if (period != null)
        {
            editTimeLimitPeriods(period);
        }
    }
    
    private void editTimeLimitPeriods(TimeLimitPeriods period)
    {
        // Snapshots the period's current values so that its own Cancel can restore them.
        period.startEdit();
        
        // Registers the period panel under the "edit" name and shows it in place of the list card.
        editor.add(period, "edit");
        editorLayout.show(editor, "edit");
        
        // The period panel hides itself on OK or Cancel, and this listener then brings back the
        // list card. A new listener is added on every call.
        period.addComponentListener(new ComponentAdapter()
        {
            public void componentHidden(ComponentEvent e)
            {
                editorLayout.show(editor, "list");
            }
        });
    }
}
