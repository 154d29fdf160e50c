package ru.seltevo.bgbilling.client.common;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * JCheckBox with constructors that also set the action command and listener.
 */
public class BGCheckBox
    extends JCheckBox
{
    /**
     * Creates an initially unselected <code>JCheckBox</code> instance
     * with no text, no icon, and no <code>Action</code> assigned.
     */
    public BGCheckBox()
    {
    }

    /**
     * Creates an <code>JCheckBox</code> instance with the specified text.
     *
     * @param text the text of the check box.
     */
    public BGCheckBox(final String text)
    {
        super(text);
    }

    /**
     * Creates an <code>JCheckBox</code> instance with the specified text.
     *
     * @param text the text of the check box.
     */
    public BGCheckBox(final String text, final String actionCommand)
    {
        super(text);
        setActionCommand(actionCommand);
    }

    /**
     * Creates an <code>JCheckBox</code> instance with the specified text.
     *
     * @param text the text of the check box.
     */
    public BGCheckBox(final String text, final String actionCommand, final ActionListener l)
    {
        this(text, null, actionCommand, l);
    }

    /**
     * Creates an <code>JCheckBox</code> instance with the specified text.
     *
     * @param text the text of the check box.
     */
    public BGCheckBox(final String text, final Icon icon, final String actionCommand, final ActionListener l)
    {
        super(text, icon);
        setActionCommand(actionCommand);
        addActionListener(l);
    }

    /**
     * Creates an <code>JCheckBox</code> instance specified by
     * the <code>Action</code>.
     * If the <code>Action</code> is previously connected to a
     * <code>JCheckBox</code> instance, that connection is severed
     * before the new connection is made.  The <code>JCheckBox</code>
     * instance is configured from the properties on the <code>Action</code>;
     * see <code>configurePropertiesFromAction</code> for more
     * details.
     *
     * @param a the <code>Action</code> for the <code>JCheckBox</code>
     * @see Action
     * @see JCheckBox#configurePropertiesFromAction
     */
    public BGCheckBox(Action a)
    {
        super(a);
    }
}
