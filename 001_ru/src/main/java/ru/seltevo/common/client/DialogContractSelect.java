/*
 * Shows a modal dialog that lists the contracts open in the main frame's tabbed pane as checkbox
 * rows and lets the user pick one or several of them. The constructor builds the list panel and a
 * button row, then setData fills the list, leaving out the contract whose id equals
 * withoutContract. Button presses go to actionPerformed, which stores the command in result and
 * hides the dialog; callers then read the choice through getId, getSingleId or getSelected. Ctrl+O
 * in the list replaces its content with contract ids pasted from the clipboard, and the nested
 * renderer draws each item with its comment and id.
 */
package ru.seltevo.common.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGControlPanelListSelect;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.TryCall;

/*
 * Диалоговое окно выбора договоров.
 */
public class DialogContractSelect
	extends BGDialog
	implements ActionListener
{
	private BGControlPanelListSelect selectPanel;

	/**
	 * Id of the one contract to leave out of the list; the shorter constructors pass -1.
	 */
	private int withoutContract;

	public DialogContractSelect()
	{
		this(false, false, -1);
	}

	public DialogContractSelect(boolean singleSelect)
	{
		this(false, singleSelect, -1);
	}

	public DialogContractSelect(boolean okCancel, boolean singleSelect, int withoutContract)
	{
		this.withoutContract = withoutContract;

		setModal(true);
		setTitle(singleSelect ? " Выбор договора " : " Выбор договоров ");
		jbInit(singleSelect, okCancel);
		pack();
		moveWindowToCenterScreen();
		// The list is filled last, after layout and centering, when the list panel already exists.
		setData();
	}

	/**
	 * Иницализация компонентов.
	 */
	protected void jbInit(boolean singleSelect, boolean okCancel)
	{
		selectPanel = new BGControlPanelListSelect(singleSelect);
		selectPanel.setBorder(BorderFactory.createCompoundBorder(new BGTitleBorder(singleSelect ? " Договор " : " Договоры "), new EmptyBorder(0, 5, 5, 5)));
		selectPanel.setPreferredSize(new Dimension(650, 200));
		selectPanel.getList().setCellRenderer(new BGCheckListCellRenderer<BGUListItem>());

		JComponent ctrlPanel;
		// With okCancel the row offers OK and Cancel buttons, otherwise only a close button pushed
		// right by glue; in both cases the dialog itself handles the presses.
		if (okCancel)
		{
			BGButtonPanelOkCancel panel = new BGButtonPanelOkCancel();
			panel.addActionListener(this);

			ctrlPanel = panel;
		}
		else
		{
			BGButtonPanel panel = new BGButtonPanel(BGButtonPanel.GLUE, BGButtonPanel.CLOSE);
			panel.addActionListener(this);

			ctrlPanel = panel;
		}

		this.setLayout(new GridBagLayout());
		// The list fills row 0 and takes all spare height, while the buttons in row 2 only stretch
		// sideways.
		add(selectPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		add(ctrlPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

		JList<BGUListItem> list = selectPanel.getList();

		list.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent event)
			{
				int onmask = KeyEvent.CTRL_DOWN_MASK;
				int offmask = 64;

				// вставка списка id договоров из буфера обмена
				if ((event.getModifiersEx() & (onmask | offmask)) == onmask && event.getKeyCode() == KeyEvent.VK_O)
				{
					// The clipboard text is split at commas, semicolons or line breaks along with
					// the whitespace around them, and each piece that parses to a positive number
					// becomes an item titled with that number; for example, "12, 7;abc" gives
					// items 12 and 7, because "abc" parses to 0 and is skipped. The items replace
					// the whole list, and the key is consumed only if the earlier steps did not
					// throw.
					TryCall.call(() -> {
                        String data = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
                        List<BGUListItem> items = new ArrayList<>();
                        for (String s : Utils.toList(data, "\\s*[,;\n]\\s*")) {
                            int id = Utils.parseInt(s, 0);
                            if (id <= 0)
                                continue;
                            items.add(new BGUListItem(id, String.valueOf(Utils.parseInt(s, 0))));
                        }
                        selectPanel.getList().setData(items);
                        event.consume();
                    });
				}
			}
		});
	}

	@Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        String cmd = actionEvent.getActionCommand();

        // The "help" command opens the help keyed by this class name and leaves the dialog open.
        if ("help".equals(cmd))
        {
            openHelp(getClass().getName());
        }
        else
        {
            // Any other command is stored as the result and the dialog is hidden, which ends a
            // modal show call in the caller.
            result = cmd;
            setVisible(false);
        }
    }

	/**
	 * Установка данных.
	 */
	@Override
    public void setData()
    {
		List<BGUListItem> listItems = new ArrayList<>();

		for (ContractIdTitleComment contract : BGClientBase.getFrame().getTabbedPane().getContracts())
		{
			// Only the contract matching withoutContract is skipped; each comment is kept as an
			// attribute for the renderer.
			if (withoutContract != contract.getId())
			{
				BGUListItem item = new BGUListItem(contract.getId(), contract.getTitle());
				item.setAttribute("comment", contract.getComment());
				listItems.add(item);
			}
		}

		selectPanel.getList().setData(listItems);
	}

	/**
	 * Получение идентификатора и отображаемого значения договоров.
	 */
	public List<BGUListItem> getId()
	{
		// Returns the list selection as JList reports it, which is empty when nothing is selected.
		return selectPanel.getList().getSelectedValuesList();
	}

	/**
	 * Получение выбранного идентификатора.
	 * @return id или null
	 */
	public String getSingleId()
	{
		String result = null;

		List<BGUListItem> idList = getId();
		// Only the first selected item counts, so when several are selected the rest are ignored.
		if (idList.size() > 0)
			result = idList.get(0).getIdStr();

		return result;
	}

	/**
	 * Получение выбранных значений (id, title) перечисленные через запятую.
	 */
	public String[] getSelected()
	{
		StringBuilder conTitle = new StringBuilder();
		StringBuilder listId = new StringBuilder();

		for (BGUListItem item : getId())
		{
			int contractId = item.getId();
			String title = item.toString();

			// Items with a non-positive id or a null title are left out of both strings; for
			// example, selected items 5 "A" and 9 "B" give {"5,9", "A, B"}.
			if (contractId > 0 && title != null)
			{
				if (conTitle.length() > 0)
					conTitle.append(", ");
				conTitle.append(title);
				if (listId.length() > 0)
					listId.append(",");
				listId.append(contractId);
			}
		}
		return new String[] { listId.toString(), conTitle.toString() };
	}

    public BGControlPanelListSelect getSelectPanel() {
        return selectPanel;
    }

    /**
     * One checkbox instance is reused for every row, while each call builds a new panel holding
     * the checkbox and an id label.
     */
    public static class BGCheckListCellRenderer<T extends BGUListItem> extends JCheckBox implements ListCellRenderer<T> {
        Border m_noFocusBorder = new EmptyBorder(1, 5, 1, 5);

        public BGCheckListCellRenderer()
        {
            setOpaque(true);
            setBorder(m_noFocusBorder);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus)
        {
            setFont(list.getFont());
            setText("<html>" + value.getGuiTitle() + getComment(value) + "</html>");

            BGUListItem item = value;
            // The tick follows the item's own selected flag, but the colours follow the list
            // selection, so the two can differ.
            setSelected(item.isSelected());
            setEnabled(list.isEnabled());

            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

            JLabel idLabel = new JLabel("ID# " + value.getId());
            idLabel.setForeground(new Color(13421772));

            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());

            panel.add(this, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 10, 0));

            panel.add(idLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 5, 0));

            return panel;
        }

        private String getComment(T value)
        {
            Object obj = value.getAttribute("comment");
            if (obj instanceof String) {
                String comment = (String) obj;
                // A comment longer than 60 characters is cut to its first 60 plus "..."; a
                // 75-character comment shows 60 characters and the ellipsis.
                comment = comment.length() > 60 ? comment.substring(0, 60) + "..." : comment;
                return " <span style='color: #888;'><i>(" + comment + ")</i></span>";
            }
            // A missing or non-string comment adds nothing to the label.
            return "";
        }

        public String getId(T value)
        {
            return value.getId() > -1 ? " <span style='color: #ccc;'>[<i>#" + value.getId() + "</i>]</span>" : "";
        }
    }
}
