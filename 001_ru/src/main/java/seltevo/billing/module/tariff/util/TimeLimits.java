/*
 * Edits a time restriction held as a list of Condition objects and converts it to and from a text
 * form where conditions are separated by ";" and each one is written by Condition.getData. A
 * CardLayout switches one panel between the list card, which has a toolbar and OK/Cancel, and the
 * ConditionEditor card. startEdit saves the current text so that Cancel can restore it through
 * setData, and the panel hides itself on either button.
 */
package seltevo.billing.module.tariff.util;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Редактор ограничения типа времени - списка условий (Condition), из которых подходит любое.
 * Данные - условия через ";". Закрывается (скрывается) по OK или Отмена; Отмена возвращает данные,
 * бывшие при startEdit.
 */
public class TimeLimits extends JPanel
{
	private CardLayout editorLayout = new CardLayout();
	private JPanel editor = new JPanel(editorLayout);

	private DefaultListModel<Condition> conditionListModel = new DefaultListModel<Condition>();
	private JList<Condition> conditionList = new JList<Condition>(conditionListModel);

	private ConditionEditor conditionEditor = new ConditionEditor();

	/**
	 * Saved by startEdit; while it is null, Cancel only hides the panel and restores nothing.
	 */
	private String b_value = null;

	public TimeLimits()
	{
		jbInit();
		// A new panel starts with one Condition whose masks cover all hours, weekdays, month days
		// and months, so getData returns one unrestricted condition until setData replaces the
		// list.
		conditionListModel.addElement(new Condition());
	}

	private void jbInit()
	{
		setLayout(new GridBagLayout());
		add(editor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		BGDialogToolBar toolBar = new BGDialogToolBar();
		toolBar.setDefaultButtons(e -> toolBarAction(e));
		toolBar.setFloatable(false);
		toolBar.setOrientation(SwingConstants.VERTICAL);
		toolBar.setToolBar(new String[]{"newItem", "deleteItem", "editItem"});

		BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
		okCancel.addActionListener(e ->
		{
			// Any action command other than "cancel" keeps the edited list; both paths end by
			// hiding the panel.
			if ("cancel".equals(e.getActionCommand()) && b_value != null)
				setData(b_value);
			setVisible(false);
		});

		JPanel listPanel = new JPanel(new GridBagLayout());
		listPanel.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		listPanel.add(new JScrollPane(conditionList), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		listPanel.add(okCancel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

		editor.add(listPanel, "list");
		// ConditionEditor сам возвращает родителя на карточку "list"
		editor.add(conditionEditor, "edit");

		conditionList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					editSelected();
			}
		});
	}

	private void toolBarAction(ActionEvent e)
	{
		String command = e.getActionCommand();
		if ("newItem".equals(command))
		{
			Condition condition = new Condition();
			conditionListModel.addElement(condition);
			// The new condition is added to the list before the editor opens.
			editCondition(condition);
		}
		else if ("editItem".equals(command))
		{
			editSelected();
		}
		else if ("deleteItem".equals(command))
		{
			// getSelectedIndex is -1 when nothing is selected, so nothing is deleted then.
			int pos = conditionList.getSelectedIndex();
			if (pos >= 0)
				conditionListModel.remove(pos);
		}
	}

	private void editSelected()
	{
		Condition condition = conditionList.getSelectedValue();
		if (condition != null)
			editCondition(condition);
	}

	private void editCondition(Condition condition)
	{
		conditionEditor.setData(condition);
		editorLayout.show(editor, "edit");
	}

	/**
	 * Сохраняет данные на случай отмены редактирования и показывает список условий.
	 */
	public void startEdit()
	{
		b_value = getData();
		// Always opens on the list card, even if the editor card was left showing.
		editorLayout.show(editor, "list");
		setVisible(true);
	}

	public void setData(String data)
	{
		conditionListModel.clear();
		// Blank segments are skipped, so "" gives an empty list and "x;;y" gives two conditions. A
		// segment that does not split into exactly four comma parts becomes a Condition with the
		// default all-inclusive masks. A non-numeric part makes Condition throw
		// NumberFormatException.
		for (String condition : data.split(";"))
		{
			if (!condition.isBlank())
				conditionListModel.addElement(new Condition(condition));
		}
	}

	public String getData()
	{
		StringBuilder data = new StringBuilder();
		// An empty list yields "", which setData turns back into an empty list.
		for (int i = 0; i < conditionListModel.getSize(); i++)
		{
			if (data.length() > 0)
				data.append(";");
			data.append(conditionListModel.get(i).getData());
		}
		return data.toString();
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < conditionListModel.getSize(); i++)
		{
			if (text.length() > 0)
				text.append(" или ");
			text.append(conditionListModel.get(i));
		}
		return text.toString();
	}
}
