/*
 * Form for editing one Condition as four masks: hour, weekday, day of month and month. setData
 * copies the condition's four values into the fields. OK writes them back into that same object
 * and switches the parent's CardLayout back to its "list" card, so the panel must sit in a JPanel
 * whose CardLayout has such a card. Cancel returns to the list without touching the condition.
 */
package seltevo.billing.module.tariff.util;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.field.BGMaskInputTextField;
import ru.seltevo.bgbilling.client.help.HelpViewer;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.function.TryCall;

public class ConditionEditor extends JPanel
{
    private Condition condition = null;
    
    private BGMaskInputTextField  hourMask = new BGMaskInputTextField(0,24,20);
    private BGMaskInputTextField  weekdayMask = new BGMaskInputTextField(1,7,20);
    private BGMaskInputTextField  dayOfMonthMask = new BGMaskInputTextField(1,31,20);
    private BGMaskInputTextField  monthMask = new BGMaskInputTextField(1,12,20);
    
    private JPanel jPanel1 = new JPanel(new GridBagLayout());
    
    public ConditionEditor()
    {
        // jbInit declares Exception, so it is run through TryCall here.
        TryCall.call(() -> jbInit());
    }

    private void jbInit() throws Exception
    {
        // Only OK and Cancel buttons are created.
        BGButtonPanel controlPanel = new BGButtonPanel(BGButtonPanel.GLUE, BGButtonPanel.OK, BGButtonPanel.CANCEL);
        controlPanel.addActionListener(e -> controlPanel_actionPerformed(e));

        // Labels sit right-aligned in column 0 and each mask fills column 1 of the same row. Rows
        // 0 to 3 are hour, weekday, day of month and month.
        jPanel1.add(new JLabel("час = "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
               jPanel1.add(hourMask, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(new JLabel("день недели = "), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
               jPanel1.add(weekdayMask, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
        jPanel1.add(new JLabel("день месяца = "), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(new JLabel("месяц = "), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
               jPanel1.add(dayOfMonthMask, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
               jPanel1.add(monthMask,  new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
        
        setLayout(new GridBagLayout());
        add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(controlPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }
    
    /**
     * The values array needs at least four entries, in the order hour, weekday, day of month,
     * month. A null condition fails at getValues with a NullPointerException.
     */
    public void setData(Condition condition)
    {
        this.condition = condition;
        int[] values = condition.getValues();
        hourMask.setLong(values[0]);
        weekdayMask.setLong(values[1]);
        dayOfMonthMask.setLong(values[2]);
        monthMask.setLong(values[3]);
    }
    
    /**
     * Returns the object given to setData, which OK has updated in place.
     */
    public Condition getData()
    {
        return condition;
    }
    
    private void controlPanel_actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        
        if (BGButtonPanel.OK.getActionCommand().equals(actionCommand))
        {
            // A new array is built and handed to setValues, in the same order that setData reads
            // it.
            int values[] = new int[4];
    
            // The masks hold long values, and each one is narrowed to int for the condition.
            values[0] = (int)hourMask.getLong();
            values[1] = (int)weekdayMask.getLong();
            values[2] = (int)dayOfMonthMask.getLong();
            values[3] = (int)monthMask.getLong();
    
            condition.setValues(values);
        
            // Switching back needs the parent to be a JPanel with a CardLayout that has a "list"
            // card; otherwise the casts throw ClassCastException.
            JPanel panel = (JPanel)getParent();
            ((CardLayout)panel.getLayout()).show(panel, "list");
        
        }
        
        // This is a separate if, not an else-if. After OK this test fails and the help test runs
        // too, which matches nothing for the OK command.
        if(BGButtonPanel.CANCEL.getActionCommand().equals(actionCommand))
        {
            JPanel panel = (JPanel)getParent();
            ((CardLayout)panel.getLayout()).show(panel, "list");
        }
        else if(BGButtonPanel.HELP.getActionCommand().equals(actionCommand))
        {
            // The help page is looked up by this class's full name, and the top-level window must
            // be a JFrame for the cast.
            HelpViewer viewer = new HelpViewer((JFrame)getTopLevelAncestor(), ConditionEditor.class.getName());
            viewer.setVisible(true);
        }
    }
}
