/*
 * Panel for editing one period of a time type: a date range plus a list of limits, each limit
 * edited in a TimeLimits panel. It converts to and from the text form "date1-date2>limit%limit",
 * where an empty date is written as "any". The owner calls setData, then startEdit to snapshot the
 * values. OK just hides the panel, Cancel restores the snapshot and hides it, and the owner reacts
 * to the hide. Inside, a CardLayout switches between the limit list and a shared limits editor,
 * whose hide event saves into the chosen limit.
 */
package seltevo.billing.module.tariff.util;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Редактор периода действия типа времени и его ограничений
 */
public class TimeLimitPeriods extends JPanel
{
    private CardLayout editorLayout = new CardLayout();
    /**
     * Cards: "list" holds the date range, the limits and OK/Cancel, and "edit" holds the single
     * limitsEditor used for every limit.
     */
    private JPanel editor = new JPanel(editorLayout);
    
    private DefaultListModel<TimeLimitsValue> limitsListModel = new DefaultListModel<TimeLimitsValue>();
    private JList<TimeLimitsValue> limitsList = new JList<TimeLimitsValue>(limitsListModel);
    
    private BGControlPanelPeriod periodPanel = new BGControlPanelPeriod();
    /**
     * One editor is shared by all limits, and editTimeLimits loads it with the chosen limit.
     */
    private TimeLimits limitsEditor = new TimeLimits();
    
    /**
     * The limit being edited. saveValues writes the editor's result into it, so editTimeLimits
     * must set it before the editor hides.
     */
    private TimeLimitsValue currentTimelLimitValue = null;
    
    //для хранения промежуточных данных редактирования
    private String b_value = "";
    /**
     * Together with b_value (the limits joined with '%'), this is the snapshot taken by startEdit
     * and put back by restoreValues.
     */
    private String b_date1 = null;
    private String b_date2 = null;
    
    public TimeLimitPeriods()
    {
        jbInit();
    }

    private void jbInit()
    {
        setLayout(new GridBagLayout());
            
        add(editor, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        JScrollPane limitsScroll = new JScrollPane(limitsList);
        
        JPanel editorListPanel = new JPanel(new GridBagLayout());
        
        // тулбар редактора списка ограничений
        BGDialogToolBar toolBar = new BGDialogToolBar();
        toolBar.setDefaultButtons(e -> toolBarAction(e));
        toolBar.setFloatable(false);
        toolBar.setOrientation(SwingConstants.VERTICAL);
        toolBar.setToolBar(new String[]{"newItem", "deleteItem", "editItem"});
        
        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        
        editorListPanel.add(periodPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        editorListPanel.add(toolBar, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        editorListPanel.add(limitsScroll, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        editorListPanel.add(okCancel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        
        editor.add(editorListPanel, "list");
        editor.add(limitsEditor, "edit");
        
        
        // The limits editor hides itself when done, and its result is saved into the current limit
        // before the list returns.
        limitsEditor.addComponentListener(new ComponentAdapter()
        {
            public void componentHidden(ComponentEvent e)
            {
                saveValues();
                editorLayout.show(editor, "list");
            }
        });
        
        okCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                String command = e.getActionCommand();
                if (command != null)
                {
                    if (command.equals("ok"))
                    {
                        // OK keeps the edits already applied; hiding the panel is the signal that
                        // tells the owner to switch back.
                        setVisible(false);
                    }
                    else if (command.equals("cancel"))
                    {
                        // Cancel reloads the startEdit snapshot before hiding.
                        restoreValues();
                        setVisible(false);
                    }
                        
                }
            }
        });
        
        limitsList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    editSelectedTl();
                }
            }
        });
        

    }
    
    public void setData(String data)
    {
        // Example: "d1-any>L1%L2" gives a period token and a limits token. With no '>' the whole
        // string is the limits list, and the dates stay as they were.
        StringTokenizer st = new StringTokenizer(data, ">");
        
        // A period part exists only when a '>' yields at least two tokens.
        if (st.countTokens() > 1)
        {
            String period = st.nextToken();

            // An empty date or "any" becomes null, so "any-any" clears the range; a token without
            // '-' clears both dates through the else branch.
            String[] s = period.split("-");

            if (s.length > 1)
            {
                if (Utils.isEmptyString(s[0]) || s[0].equals(("any")))
                    s[0] = null;
                
                if (Utils.isEmptyString(s[1]) || s[1].equals(("any")))
                    s[1] = null;
                
                periodPanel.setDateString1(s[0]);
                periodPanel.setDateString2(s[1]);
            }
            else{ // даты периода не заданы - обнулить
                periodPanel.setDateString1("");
                periodPanel.setDateString2("");
            }
            
            
        }
        
        // Reads the limits token, which is the whole input when there is only one token. Anything
        // after a second '>' is not read.
        loadData(st.nextToken());
    }
    
    private void loadData(String data)
    {
        limitsListModel.clear();

        StringTokenizer st = new StringTokenizer(data, "%");

        // One TimeLimits parser is reused for every token. Each TimeLimitsValue copies the
        // parser's data and text as strings right away, so later tokens do not change earlier
        // entries.
        TimeLimits tl = new TimeLimits();
        
        while (st.hasMoreTokens())
        {
            TimeLimitsValue limit = new TimeLimitsValue();
            
            tl.setData(st.nextToken());
            
            limit.setData(tl);
            
            limitsListModel.addElement(limit);
        }
        
    }
    
    private void toolBarAction(ActionEvent e){
        String command = e.getActionCommand();
        
        if (command != null)
        {
            if (command.equals("newItem"))
            {
                // The empty limit is added first and then opened, so it stays in the list even if
                // it is not changed.
                TimeLimitsValue tl = new TimeLimitsValue();
                limitsListModel.addElement(tl);
                
                editTimeLimits(tl);
            }
            else if (command.equals("editItem"))
            {
                editSelectedTl();
            }
            else if (command.equals("deleteItem"))
            {
                // An index of -1 means no selection and is ignored.
                int pos = limitsList.getSelectedIndex();
                if (pos >= 0)
                {
                    limitsListModel.remove(pos);
                }
            }
        }
    }
    
    private void editSelectedTl()
    {
        TimeLimitsValue timeLimitsValue = limitsList.getSelectedValue();
        
        if (timeLimitsValue != null)
        {
            editTimeLimits(timeLimitsValue);
        }
    }
    
    private void saveValues()
    {
        // Stores the editor's text form and label in the current limit. The repaint is needed to
        // show the new label, because the model gets no change event.
        currentTimelLimitValue.setData(limitsEditor);
        limitsList.repaint();
    }
    
    private void editTimeLimits(TimeLimitsValue timeLimitsValue)
    {
        // Remembered for saveValues, which runs when the editor hides.
        currentTimelLimitValue = timeLimitsValue;
        limitsEditor.setData(timeLimitsValue.getData());
        // Карточка "edit" - до startEdit: он сам показывает редактор, и show тогда не скрыл бы список
        editorLayout.show(editor, "edit");
        limitsEditor.startEdit();

    }
    
    
    public String getData()
    {
        StringBuilder data = new StringBuilder(200);
        
        String date1 = periodPanel.getDateString1();
        String date2 = periodPanel.getDateString2();

        // Example: an empty start date, end date d2 and two limits give "any-d2>L1%L2".
        data.append(
            Utils.isEmptyString(date1) ? "any" : date1);
        data.append("-");
        
        data.append(
            Utils.isEmptyString(date2) ? "any" : date2);
        
        data.append(">");

        // '%' is placed only between limits.
        boolean first = true;

        int size = limitsListModel.getSize();
                    
        for(int i = 0; i < size; i++)
        {
            TimeLimitsValue limits = limitsListModel.get(i);

            if(!first)
                data.append("%");
            else
                first = false;

            data.append(limits.getData());
        }
        
        // With no limits, the text of a new TimeLimits is written in their place.
        if (size == 0){
            TimeLimits limits = new TimeLimits();
            data.append(limits.getData());
        }
        
        

        return data.toString();
    }
    
    /**
     * Label for the owner's period list: the two dates joined by " - ", with a blank for a missing
     * date.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
           
        String date1 = periodPanel.getDateString1();
        String date2 = periodPanel.getDateString2();
        
        sb.append(Utils.isEmptyString(date1) ? " " : date1);
        sb.append(" - ");
        sb.append(Utils.isEmptyString(date2) ? " " : date2);
        
        return sb.toString();
    }
    
    
    /**
     * Сохранить данные начального значения на случай отмены редактирования
     */
    public void startEdit()
    {
        // The owner calls this right before the panel is shown, and Cancel restores exactly these
        // values.
        b_date1 = periodPanel.getDateString1();
        b_date2 = periodPanel.getDateString2();
        
        StringBuilder sb = new StringBuilder();
        
        boolean first = true;

        int size = limitsListModel.getSize();
                    
        for(int i = 0; i < size; i++)
        {
            TimeLimitsValue limits = limitsListModel.get(i);

            if(!first)
                sb.append("%");
            else
                first = false;

            // Joined the same way as in getData, but without the dates and without the default for
            // an empty list, so an empty list is restored as empty.
            sb.append(limits.getData());
        }
        b_value = sb.toString();
    }
    
    private void restoreValues(){
        periodPanel.setDateString1(b_date1);
        periodPanel.setDateString2(b_date2);
        // loadData clears the current list first, so limits added during the edit are dropped.
        loadData(b_value);
    }
    
    /**
     * List entry holding one limit as its text form, plus the label shown for it.
     */
    private class TimeLimitsValue
    {
        private String data = "";
        /**
         * A single space until setData runs, so an entry that was never saved shows as a blank
         * row.
         */
        private String text = " ";
        
        public String toString()
        {
            return text;

        }
        
        public void setData(TimeLimits tl)
        {
            this.data = tl.getData();
            this.text = tl.toString();
        }
        
        public String getData()
        {
            return data;
        }
    }

}
