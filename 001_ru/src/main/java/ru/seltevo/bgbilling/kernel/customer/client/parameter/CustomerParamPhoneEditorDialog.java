/*
 * Edits a customer's list of phone numbers in a dialog. doDialogPanel lays out a title, a toolbar
 * and a scrollable table, then fills the shared table model from the editor data and adds one
 * blank row. doApply commits the cell being edited, rejects any non-empty phone that does not have
 * 11 digits, and hands the non-empty rows as a JSON array to the customer parameter panel under
 * the data's contact type.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamPhoneData;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamPhoneTableCellEditor;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamPhoneTableModel;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamPhoneToolBar;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGTitleLabel;

public class CustomerParamPhoneEditorDialog extends BGEditorDialog<CustomerParamEditorData> {

	private static final int FONT_SIZE = 14;

	private ParamPhoneTableModel tableModel = new ParamPhoneTableModel();
	private BGUTable table = new BGUTable(tableModel);
	private ParamPhoneToolBar toolBar = new ParamPhoneToolBar(table, tableModel);

	private ParamPhoneTableCellEditor cellEditor;

	public CustomerParamPhoneEditorDialog(String title, CustomerParamEditorData data, String formats) {
		super(title, data);
		// The cell editor needs the formats argument, so it is built here after super rather than
		// in a field initializer like the table and toolbar.
		this.cellEditor = new ParamPhoneTableCellEditor(table, FONT_SIZE, 11, formats);
	}

	@Override
	public void doDialogPanel() {
		table.setDefaultEditor(table.getColumnClass(0),	cellEditor);
		table.setRowHeight(22);
		table.setFont(new Font(Font.DIALOG, Font.PLAIN, FONT_SIZE));
		table.setAutoResizeMode(BGUTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		panel.add( new BGTitleLabel(data.parameterTitle), new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 1., 0.,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		panel.add(toolBar, new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 0., 1.,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(BGSwingUtilites.wrapScrollPane(table, 700, 300), new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 1., 1.,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		// Clears the model first so that rows are not added twice if the panel is built again.
		tableModel.deleteRows();
		data.getData().forEach(item->tableModel.addRow(ParamPhoneData.from((JSONObject)item)));
		// The trailing blank row gives the user a place to type a new number; doApply drops it if
		// it stays empty.
		tableModel.addRow(new ParamPhoneData());
	}

	@Override
	public boolean doApply() throws Exception {
		// Stopping the edit first writes the text still in the editor into the model; without it
		// the last typed number would be missed by the check and the save.
		cellEditor.stopCellEditing();
		// Digits are counted after stripping everything else, so "+7 (912) 345-67-89" gives
		// 79123456789 and passes, while "123" fails; empty phones are skipped here.
		if (tableModel.getRows().stream().anyMatch(row->row.getPhone().replaceAll("[^0-9]", "").length() != 11 && !row.getPhone().isEmpty())) {
			ClientUtils.showErrorMessageDialog("Длина номера должна быть 11 цифр");
			return false;
		}
		final JSONArray phones = new JSONArray();
		// Empty rows, including the blank trailing one, are not sent.
		tableModel.getRows().stream().filter(row->!row.getPhone().isEmpty()).forEach(row->phones.put(row.toJson()));
		data.customerParamPanel.updateCustomerContact(data.contactType, phones);
		return true;
	}
}
