/*
 * Swing tab that lists contract sequences in a single-selection table and lets the user reload,
 * create, edit and delete them through ContractPatternService. The shared tableModel holds the
 * rows: the refresh action fills it, and the edit and delete actions read its selected row. When
 * the inner editor dialog opens on a stored sequence, it fetches that sequence again from the
 * server. It then fills its fields, checks the counter on apply, saves, and fires the refresh
 * command so the table reloads.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.BGSequence;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.enums.BGSequenceMode;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;

public class PatternSequenceTab extends BGUPanel {

	private PatternSequenceTableModel tableModel;

	public PatternSequenceTab() {
		tableModel = new PatternSequenceTableModel();
	}

	@Override
	protected void jbInit() throws Exception {
		BGUTable table = new BGUTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		BGSwingUtilites.handleEdit(table, this);
		setLayout(new GridBagLayout());
		add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
	}

	@Override
	protected void initActions() {
		new BGActionRefresh(e -> {
			// The "refreshTab" command reloads only while the table is empty, so coming back to
			// the tab keeps the rows already shown. Any other command, such as the editor's
			// "refresh", always fetches the list again.
			if("refreshTab".equals(e.getActionCommand()) && !tableModel.getRows().isEmpty()){
				return;
			}
			tableModel.setData(getWebService(ContractPatternService.class, 0).patternSequenceList());
		});

		// The blank bean goes through the same editor, and its id decides whether doDialogPanel
		// loads it from the server and whether the counter field is editable.
		new BGActionNew(e -> new PatternSequenceEditor("Новая последовательность", new BGSequence()).open());

		// optSelectedRow gives an empty Optional when no row is selected, and then a prompt is
		// shown instead of the editor.
		new BGActionEdit(e -> tableModel.optSelectedRow()
				.ifPresentOrElse(s -> new PatternSequenceEditor("Редактор последовательности", s).open(),
						() -> ClientUtils.showMessageDialog("Выберите последовательность для редактирования")));

		new BGActionDelete(e -> {
			BGSequence sequence = tableModel.getSelectedRow();
			if(sequence != null) {
                if(ClientUtils.confirmDelete(sequence.getTitle())) {
                	getWebService(ContractPatternService.class, 0).patternSequenceDelete(sequence.getId());
                }
			} else {
				ClientUtils.showMessageDialog("Выберите последовательность для удаления");
			}
		});
	}

	class PatternSequenceEditor extends BGEditorDialog<BGSequence> {

		private BGTextField title;
		private BGTextField counter;
		private BGUComboBox<KeyValue> mode;
		private BGTextField resetDate;

		public PatternSequenceEditor(String title, BGSequence data) {
			super(title, data);

			this.title = new BGTextField(40);
			this.counter = new BGTextField(40);
			this.mode = new BGUComboBox<>();
			this.resetDate = new BGTextField(40);
		}

		@Override
		public void doDialogPanel() {
			addFieldV("Название:", title);
			addFieldV("Счетчик:", counter);
			addFieldV("Режим сброса:", mode);
			addFieldV("Время сброса:", resetDate);

			// A stored sequence is read again by id and replaces data, so the fields show the
			// server's current state rather than the copy held by the table row.
			if(data.getId() > 0) {
				tryCall(() -> {
					data = getWebService(ContractPatternService.class, 0).patternSequenceGet(data.getId());
				});
			}

			// Each item uses the enum constant's name as both key and value, so the selection
			// below can match by key and doApply can turn the key back into the enum with valueOf.
			List<KeyValue> modeItems = Arrays.asList(BGSequenceMode.values()).stream()
												.map(a -> new KeyValue(a.name(), a.name()))
												.toList();
			mode.setData(modeItems);

			counter.setHorizontalAlignment(BGTextField.CENTER);
			// The counter can be typed only for a new sequence: id 0 is editable, id 5 is
			// read-only.
			counter.setEditable(data.getId() < 1);

			resetDate.setHorizontalAlignment(BGTextField.CENTER);
			// The reset time is only displayed, and doApply never writes it back to the bean.
			resetDate.setEditable(false);

			title.setText(data.getTitle());
			counter.setText(String.valueOf(data.getCounter()));
			// If no item's key equals the name of the sequence's mode, orElse(null) leaves the
			// combo box with no selection.
			mode.setSelectedItem(modeItems.stream()
											.filter(a -> a.getKey().equals(data.getSequenceMode().name()))
											.findFirst()
											.orElse(null));
			resetDate.setText(TimeUtils.format(data.getResetDate(), "dd.MM.yyyy HH:mm:ss"));
		}

		@Override
		public boolean doApply() throws Exception {
			// Only one or more ASCII digits pass, so "42" is saved while "", "-1" and " 42" are
			// rejected and nothing is sent to the server.
			if(!counter.getText().matches("^\\d+$")) {
				ClientUtils.showErrorMessageDialog("Значение счетчика должно быть числом");
				return false;
			}

			data.setTitle(title.getText());
			data.setCounter(Utils.parseLong(counter.getText()));
			data.setSequenceMode(BGSequenceMode.valueOf(mode.getSelectedItem().getKey()));
			getWebService(ContractPatternService.class, 0).patternSequenceUpdate(data);
			// The "refresh" command is not "refreshTab", so the refresh handler's guard for a
			// non-empty table does not skip the reload.
			performAction("refresh");
			return true;
		}
	}

	class PatternSequenceTableModel extends BGTableModel<BGSequence> {

		public PatternSequenceTableModel() {
			super(PatternSequenceTableModel.class.getName());
		}

		@Override
		protected void initColumns() {
			// The columns after the id bind by name to the bean properties title, counter,
			// sequenceMode and resetDate.
			addColumnId();
			addColumn("Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Счетчик", 150, 150, 150, "counter", true, DecimalTableCellRenderer.INTEGER());
			addColumn("Режим сброса", 150, 150, 150, "sequenceMode", true, DecimalTableCellRenderer.INTEGER());
			addColumn("Время сброса", 150, 150, 150, "resetDate", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
		}
	}
}
