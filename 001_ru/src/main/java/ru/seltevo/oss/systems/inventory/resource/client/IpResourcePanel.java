/*
 * Swing panel for managing IP resources grouped into categories: a category tree on the left and,
 * on the right, a table of the resources in the selected category plus a subscription form.
 * Choosing a category fires list.refresh, which loads that category's resources from
 * ResourceService into the table model. The editor dialogs write their changes back through the
 * same service and then refresh the tree or the list. The six ParamRowData fields belong to the
 * outer panel and are shared by every IpResourceEditor: each editor loads them from its resource
 * in doDialogPanel and reads them back in doApply.
 */
package ru.seltevo.oss.systems.inventory.resource.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGToolTip;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.field.BGTextArea;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.table.client.ParamRowData;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.inet.IpNet;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;

public class IpResourcePanel extends BGUPanel {

	/**
	 * Дополнительные параметры IP pecypca.
	 */
	private ParamRowData paramGateway = new ParamRowData("gateway", "Роутер", "");
	private ParamRowData paramNetmask = new ParamRowData("netmask", "Маска подсети", "");
	private ParamRowData paramDns = new ParamRowData("dns", "DNS", "");
	private ParamRowData paramIPv6PrefixLength = new ParamRowData("IPv6PrefixLength", "Длина префикса (IPv6)", "");
	private ParamRowData paramReserveStart = new ParamRowData("reserveStart", "Резерв. первого адреса", "");
	private ParamRowData paramReserveEnd = new ParamRowData("reserveEnd", "Резерв. последнего адреса", "");

	/**
	 * Order of the rows in the parameter table. The two reserve rows are removed and re-added by
	 * selectMode, so they appear only in network mode and always after the other four.
	 */
	private List<ParamRowData> params = Arrays.asList(paramIPv6PrefixLength, paramGateway, paramNetmask, paramDns,
			paramReserveStart, paramReserveEnd);

	/**
	 * Model of the right-hand resource table; the list action fills it, and the resource edit and
	 * delete actions read its selected row.
	 */
	private IpResourceTableModel model = new IpResourceTableModel();
	private InetIpCategoryTreePanel categoryPanel;

	private ResourceService resourceService = null;

	public IpResourcePanel() {
		super(new BorderLayout());
	}

	/**
	 * Registers the panel's actions by name. A named action such as "list" is reached as
	 * "list.refresh", and the toolbar and popup use names like "resource.new". getLeftPanel looks
	 * up the two link actions by name, so they must be registered before it runs.
	 */
	@Override
	protected void initActions() {
		// Unnamed refresh reloads only the category tree; the resource list is reloaded through
		// the tree's selection callback.
		new BGActionRefresh(
				e -> {
					categoryPanel.performAction("refresh");
				});

		new BGActionRefresh("list", "", e ->
		{
			// With no category selected the service is asked for category id -1, a singleton set
			// holding -1.
			IpCategory category = categoryPanel.getSelectedCategory();

			model.setData(getResourceService()
					.ipResourceList(
							Collections.singleton((category != null ? category.getId() : -1))));
		});

		new BGActionNew(
				e -> {
					// A new category becomes a child of the selected category, or has no parent
					// set when nothing is selected.
					IpCategory ipCategory = new IpCategory();

					IpCategory category = categoryPanel.getSelectedCategory();
					if (category != null)
						ipCategory.setParentId(category.getId());

					new IpCategoryEditorDialog("Новая категория", ipCategory).open();
					categoryPanel.performAction("refresh");
				});


		new BGActionNew("resource", "Добавить ресурс",
				e -> {
					IpCategory category = categoryPanel.getSelectedCategory();
					// Resources can only be added to a selected category with a positive id.
					if (category == null || category.getId() <= 0)
						return;

					IpResource ipResource = new IpResource().setCategoryId(category.getId());

					new IpResourceEditor("Добавление ресурса", ipResource).open();
				})
				.setIcon(ClientUtils.getIcon("item_add"));

		// Also reached from the tree's "ip.category.edit" callback, through performAction("edit").
		new BGActionEdit(e -> {
			IpCategory ipCategory = categoryPanel.getSelectedCategory();
			if (ipCategory == null) {
				ClientUtils.showMessageDialog("Выберите категорию");
				return;
			}

			new IpCategoryEditorDialog("Редактор категории", ipCategory).open();
		});


		new BGActionEdit("resource", "Редактирование ресурса",
				e -> {
					IpResource ipResource = model.getSelectedRow();
					if (ipResource == null)
						return;

					new IpResourceEditor("Редактор ресурса", ipResource).open();

				}).setIcon(ClientUtils.getIcon("item_edit"));

		// Deletes the selected category after confirmation and reloads the tree.
		new BGActionDelete(e -> {
			IpCategory category = categoryPanel.getSelectedCategory();
			if (category != null && ClientUtils.confirmDelete(category.getGuiTitle())) {
				getResourceService().ipCategoryDelete(category.getId());
				categoryPanel.performAction("refresh");
			}
		});

		new BGActionDelete("resource", "Удалить", e ->
		{
			IpResource resource = model.getSelectedRow();
			if (resource != null && BGSwingUtilites.confirmDelete("IP-ресурс", resource)) {
				// Requests a single one-row page of subscriptions and checks only whether it is
				// non-empty, asking again before deleting a resource that still has subscribers.
				if (getResourceService().ipSubscriptionList(resource.getId(), null, null, new Page(1, 1)).getList().size() > 0) {
					if (!BGSwingUtilites.confirm("На IP-ресурс есть подписки. Продолжить", null))
						return;
				}

				// After deleting, the list is reloaded and the relink action runs, which asks its
				// own confirmation before calling the server.
				getResourceService().ipResourceDelete(resource.getId(), true);
				performAction("list.refresh");
				getActionMap().get("ipResourceLinkSet").actionPerformed(e);
			}
		}).setIcon(ClientUtils.getIcon("item_delete"));

		new DefaultAction("ipResourceLinkCheck", "Проверить привязки IP-ресурсов") {

			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception {
				// The server returns a text listing the services whose links are broken; a blank
				// string means none were found.
				String errorServs = getContext().getPort(InetServService.class).ipResourceLinkCheck();

				if (Utils.notBlankString(errorServs)) {
					ClientUtils.showErrorMessageDialog("Найдены ошибки в привязке сервисов к IP-ресурсам!\n" + errorServs);
				} else {
					ClientUtils.showMessageDialog("Ошибок в привязке IP-ресурсов не найдено.");
				}
			}
		};

		new DefaultAction("ipResourceLinkSet", "Обновить привязки IP-ресурсов") {

			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception {
				if (BGSwingUtilites.confirm("Вы действительно хотите запустить обновление привязок сервисов к IP-ресурсам", null))
					getContext().getPort(InetServService.class).ipResourceLinkSet();
			}
		};
	}

	/**
	 * Builds the right side as a BGEditor with two forms: the toolbar and table panel named
	 * "table", and the subscription panel. The editor is placed next to the category tree in a
	 * horizontal split pane; the 400 is passed to BGSplitPaneNoBorder with the two sides.
	 */
	@Override
	protected void jbInit() {
		BGDialogToolBar toolBar = new BGDialogToolBar();

		BGUTable table = new BGUTable(model);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setName("table");

		panel.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 0), 0, 0));

		panel.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 3, 3), 0, 0));

		BGSwingUtilites.buildToolBar(toolBar, this, "resource.new",
				"resource.edit", "resource.delete");
		toolBar.compact();

		// Ties table editing to the "resource" actions, so opening a row uses the resource editor
		// and not the category editor.
		BGSwingUtilites.handleEdit("resource", table, this);

		BGEditor mainEditor = new BGEditor("table");
		mainEditor.addForm(panel);
		mainEditor.addForm(new IPResourceSubcriptionPanel());

		BGSwingUtilites.buildPopupMenu(table, mainEditor, "ipResource");
		add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getLeftPanel(), mainEditor, 400), BorderLayout.CENTER);
	}

	private JPanel getLeftPanel() {
		// Maps the tree's callbacks to panel actions: a selection reloads the resource list, and
		// an edit request opens the category editor.
		categoryPanel = new InetIpCategoryTreePanel(e -> {
			if (e.getActionCommand().equals("ip.category.selected"))
				performAction("list.refresh");
			else if (e.getActionCommand().equals("ip.category.edit"))
				performAction("edit");
		}, true, getContext());

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(categoryPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		// getActionMap().get returns null for a name that is not registered, so both buttons
		// depend on initActions having run first.
		panel.add(new BGButton(getActionMap().get("ipResourceLinkCheck")),
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 3, 3, 3), 0, 0));

		panel.add(new BGButton(getActionMap().get("ipResourceLinkSet")),
				new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 3, 3, 3), 0, 0));

		return panel;
	}

	private ResourceService getResourceService(){
		return Optional.ofNullable(resourceService).orElse(
				resourceService = getContext().getPort(ResourceService.class));
	}

	/**
	 * Modal-style editor for a category's title and comment, laid out as label and field pairs
	 * stacked one per row through GridBagConstraints.RELATIVE.
	 */
	class IpCategoryEditorDialog extends BGEditorDialog<IpCategory> {

		private BGTextField title = new BGTextField(30);
		private BGTextField comment = new BGTextField(30);

		public IpCategoryEditorDialog(String title, IpCategory data) {
			super(title, data);
		}

		@Override
		public void doDialogPanel() {
			panel.add(new JLabel("Название:"),
					new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
			panel.add(title,
					new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
			panel.add(new JLabel("Комментарий:"),
					new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 0, 0), 0, 0));
			panel.add(comment,
					new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

			title.setText(data.getTitle());
			comment.setText(data.getComment());
		}

		/**
		 * Copies the fields into the category, saves it, reloads the resource list and selects the
		 * returned id in the tree; a new category gets its id from the server.
		 */
		@Override
		public boolean doApply() throws Exception {
			data.setTitle(title.getText());
			data.setComment(comment.getText());

			return tryCallBoolean(() -> {
				int id = getResourceService().ipCategoryUpdate(data);
				performAction("list.refresh");
				categoryPanel.getTreeModel().setSelectedRow(id);
			});
		}
	}

	/**
	 * Editor for one IP resource. The address can be entered as a from-to range or as a network
	 * address with a mask length. It also edits the validity period, the shared parameter rows, a
	 * config text and a comment.
	 */
	class IpResourceEditor extends BGEditorDialog<IpResource> {
		private BGTextField addressFrom = new BGTextField(20);
		private BGTextField addressTo = new BGTextField(20);
		private BGTextField mask = new BGTextField();
		private JLabel addressDash = new JLabel(" - ");
		private JLabel netSlash = new JLabel(" / ");
		private JTabbedPane tabPane = new JTabbedPane();
		private BGControlPanelPeriodNoB period = new BGControlPanelPeriod();
		private BGTextArea comment = new BGTextArea();
		private BGConfigEditorPane config = new BGConfigEditorPane();
		private IpResourceParamTableModel ipResourceParamTableModel = new IpResourceParamTableModel();

		/**
		 * Index 0 is range mode and index 1 is network mode; selectMode and doApply test the
		 * selected index, not the key.
		 */
		private KeyValue[] modeValues = { new KeyValue("range", "Диапазон"),
				new KeyValue("net", "Сеть")
		};
		private JComboBox<KeyValue> mode = new JComboBox<>(modeValues);


		public IpResourceEditor(String title, IpResource data) {
			super(title, data);
		}

		@Override
		public void doDialogPanel() {
			// getParamPanel runs here and registers the mode item listener, so the setSelectedItem
			// call below already triggers selectMode when the mode changes.
			tabPane.addTab("Параметры", getParamPanel());
			tabPane.addTab("Конфигурация", BGSwingUtilites.wrapScrollPane(config, 700, 300));
			tabPane.addTab("Комментарий", BGSwingUtilites.wrapScrollPane(comment, 700, 300));

			panel.add(tabPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));

			// A stored range that forms an exact network opens in network mode; any other range,
			// including a new empty resource, opens in range mode.
			if (IPUtils.isRangeValidNet(data.getAddressFrom(), data.getAddressTo()))
				mode.setSelectedItem(modeValues[1]);
			else
				mode.setSelectedItem(modeValues[0]);

			// Needed even after setSelectedItem, because selecting the item already selected
			// (range, index 0) raises no item event, and the field visibility and reserve rows
			// would otherwise stay unset.
			selectMode();

			addressFrom.setText(Optional.ofNullable(data.getAddressFrom()).map(a -> IpAddress.toRFCString(a)).orElse(""));
			addressTo.setText(Optional.ofNullable(data.getAddressTo()).map(a -> IpAddress.toRFCString(a)).orElse(""));

			// Repeated after the address fields are filled, since the selectMode call above ran
			// while they were still empty.
			setMask();

			// The start date can be edited only for a new resource (id 0); doApply also sets
			// dateFrom only for new ones.
			period.setFromEnabled(data.getId() == 0);
			period.setDateCalendar1(TimeUtils.convertDateToCalendar(data.getDateFrom()));
			period.setDateCalendar2(TimeUtils.convertDateToCalendar(data.getDateTo()));

			// A prefix length of 0 counts as unset and is shown as an empty cell.
			paramIPv6PrefixLength
					.setValue(data.getPrefixLength() > 0 ? String.valueOf(data.getPrefixLength()) : "");
			paramGateway.setValue(data.getRouter());
			paramNetmask.setValue(data.getSubnetMask());
			paramDns.setValue(data.getDns());
			paramReserveStart.setValue(String.valueOf(data.isReserveStart()));
			paramReserveEnd.setValue(String.valueOf(data.isReserveEnd()));

			config.setText(data.getConfig());
			comment.setText(data.getComment());
		}

		/**
		 * Parameter table with a double-click toggle for the two reserve rows. Those rows are not
		 * editable through isCellEditable, so a left double click on the value column flips their
		 * text between "true" and "false". Any other stored text becomes "true".
		 */
		private JPanel getParamPanel() {
			BGUTable table = new BGUTable(ipResourceParamTableModel);
			// Commits a cell edit when the table loses focus, so a value typed just before
			// pressing OK reaches the ParamRowData.
			table.putClientProperty("terminateEditOnFocusLost", true);

			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int row = table.convertRowIndexToModel(table.rowAtPoint(e.getPoint()));
					int column = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2  && column == 1) {
						ParamRowData paramRowData = ipResourceParamTableModel.getSelectedRow();

						if (paramReserveStart == paramRowData || paramReserveEnd == paramRowData) {
							paramRowData.setValue("true".equals(paramRowData.getValue()) ? "false" : "true");
							ipResourceParamTableModel.fireTableCellUpdated(row, column);
						}
					}
				}
			});

			ipResourceParamTableModel.setData(params);

			JPanel panel = new JPanel(new GridBagLayout());
			addFieldV("", getNetRangePanel(), panel);
			addFieldV("", period, panel);
			addFieldV("", BGSwingUtilites.wrapScrollPane(table, 100, 200), panel);

			return panel;
		}

		/**
		 * One row holding the mode combo, the from field, the dash, the slash, the mask and the to
		 * field. selectMode shows either the dash and to field (range) or the slash and mask
		 * (network).
		 */
		private JPanel getNetRangePanel() {
			addressFrom.setHorizontalAlignment(JTextField.CENTER);
			addressTo.setHorizontalAlignment(JTextField.CENTER);

			mask.setPreferredSize(new Dimension(100, (int) mask.getPreferredSize().getHeight()));

			mode.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					selectMode();
				}
			});
			JPanel panel = BGSwingUtilites.wrapBorder(new JPanel(new GridBagLayout()), "Диапазон адресов / сеть");
			panel.add(mode,
					new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			panel.add(addressFrom, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.5, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			panel.add(addressDash, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			panel.add(netSlash, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			panel.add(mask, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			panel.add(addressTo, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.5, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

			return panel;
		}

		/**
		 * Switches the dialog between range and network mode. The reserve rows are always removed
		 * first, so calling it again never adds them twice. They are re-added only in network
		 * mode. Removed rows keep their values in the shared ParamRowData fields.
		 */
		private void selectMode() {
			int index = mode.getSelectedIndex();
			ipResourceParamTableModel.getRows().remove(paramReserveStart);
			ipResourceParamTableModel.getRows().remove(paramReserveEnd);

			boolean rangeSelect = index == 0;

			// Zero columns in network mode stops the field from asking for the fixed 20-column
			// width it has in range mode.
			addressFrom.setColumns(rangeSelect ? 20 : 0);
			addressTo.setVisible(rangeSelect);
			addressDash.setVisible(rangeSelect);
			netSlash.setVisible(!rangeSelect);
			mask.setVisible(!rangeSelect);

			if (!rangeSelect) {
				ipResourceParamTableModel.getRows().add(paramReserveStart);
				ipResourceParamTableModel.getRows().add(paramReserveEnd);

				setMask();
			}

			ipResourceParamTableModel.fireTableDataChanged();
		}

		/**
		 * Fills the mask field only when both address fields parse and the range is an exact
		 * network. Any parse failure returns early and leaves the mask text as it was.
		 */
		private void setMask() {
			try {
				byte[] from = InetAddress.getByName(addressFrom.getText()).getAddress();
				byte[] to = InetAddress.getByName(addressTo.getText()).getAddress();

				mask.setText(IPUtils.isRangeValidNet(from, to) ? String.valueOf(IpNet.getMask(from, to)) : "");
			} catch (Exception e) {
				return;
			}

		}

		/**
		 * Validates the input, fills the resource and saves it, returning false to keep the dialog
		 * open. Range mode needs both addresses. Network mode needs the address and a mask, and
		 * derives the end address as the network's broadcast.
		 */
		@Override
		public boolean doApply() throws Exception {
			try {
				if (mode.getSelectedIndex() == 0) {
					if (Utils.isBlankString(addressFrom.getText())) {
						BGToolTip.showErrorMessage(addressFrom, "Укажите начало диапазона");
						return false;
					}

					if (Utils.isBlankString(addressTo.getText())) {
						BGToolTip.showErrorMessage(addressTo, "Укажите окончание диапазона");
						return false;
					}
				} else if (mode.getSelectedIndex() == 1) {
					if (Utils.isBlankString(addressFrom.getText())) {
						BGToolTip.showErrorMessage(addressFrom, "Укажите сеть");
						return false;
					}

					if (Utils.isBlankString(mask.getText())) {
						BGToolTip.showErrorMessage(mask, "Укажите маску сети");
						return false;
					}
				}

				// InetAddress.getByName accepts literal IPv4 or IPv6 text and also host names; an
				// unresolvable name throws UnknownHostException, which is rethrown as BGException
				// at the end.
				data.setAddressFrom(InetAddress.getByName(addressFrom.getText()).getAddress());
				if (mode.getSelectedItem().equals(modeValues[0])) {
					data.setAddressTo(InetAddress.getByName(addressTo.getText()).getAddress());
				} else {
					// The default passed for the mask is the full address length in bits: 4 bytes
					// × 8 = 32 for IPv4, 16 × 8 = 128 for IPv6.
					IpNet net = new IpNet(data.getAddressFrom(), Utils.parseInt(mask.getText(), data.getAddressFrom().length * 8));
					data.setAddressTo(net.getBroadcast());
				}

				// Only a new resource (id below 1) needs a start date, and it must be today or
				// later; an existing resource keeps its stored start.
				if (data.getId() < 1) {
					if (period.getDateFrom() == null) {
						period.showErrorToolTipFrom("Укажите начало периода");
						return false;
					}

					if (period.getLocalDateFrom().isBefore(LocalDate.now())) {
						ClientUtils.showErrorMessageDialog("Начало периода должно быть сегодня или позже");
						return false;
					}

					data.setDateFrom(period.getDateFrom());
				}

				// An end date is optional, but if given it may not precede the start or today.
				if (period.getDateTo() != null) {
					if (period.getLocalDateFrom() != null && period.getLocalDateTo().isBefore(period.getLocalDateFrom())) {
						ClientUtils.showErrorMessageDialog("Окончание периода раньше начала периода");
						return false;
					}

					if (period.getLocalDateTo().isBefore(LocalDate.now())) {
						ClientUtils.showErrorMessageDialog("Окончание периода должно быть сегодня или позже");
						return false;
					}
				}

				data.setDateTo(period.getDateTo());

				data.setRouter(paramGateway.getValue());
				data.setSubnetMask(paramNetmask.getValue());
				data.setDns(paramDns.getValue());

				// Boolean.valueOf gives true only for "true" in any letter case, so empty or other
				// text saves as false.
				data.setReserveStart(Boolean.valueOf(paramReserveStart.getValue()));
				data.setReserveEnd(Boolean.valueOf(paramReserveEnd.getValue()));

				data.setConfig(config.getText());
				data.setComment(comment.getText());

				// An empty or unparsable prefix length is passed a default of 0, the same value
				// the dialog shows as empty.
				data.setPrefixLength((short) Utils.parseInt(paramIPv6PrefixLength.getValue(), 0));

				// Saving a resource that already has subscriptions needs confirmation; after
				// saving, the link check runs so broken service links are reported.
				if (data.getId() > 0
						&& getResourceService().ipSubscriptionList(data.getId(), null, null, new Page(1, 1)).getList().size() > 0) {
					if (BGSwingUtilites.confirm("На IP-ресурс есть подписки. Продолжить", null)) {
						int id = getResourceService().ipResourceUpdate(data, true);
						performAction("list.refresh");
						model.setSelectedRow(id);

						getActionMap().get("ipResourceLinkCheck").actionPerformed(new ActionEvent(this, 1, ""));
					} else {
						return false;
					}
				} else {
					int id = getResourceService().ipResourceUpdate(data, true);
					performAction("list.refresh");
					model.setSelectedRow(id);
				}

			} catch (UnknownHostException e) {
				throw new BGException(e);
			}
			// Reached only after a successful save; every validation failure returns false above.
			return super.doApply();
		}
	}

    /**
     * Two-column model for the parameter rows: the title, and a value the user can edit except on
     * the reserve rows.
     */
    class IpResourceParamTableModel extends BGTableModel<ParamRowData> {
		public IpResourceParamTableModel() {
			super(IpResourceParamTableModel.class.getName());
		}

		@Override
		protected void initColumns() {
			addColumn("Название", 100, 300, 400, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Значение", 100, 400, -1, "value", false, new IpResourceParamTableCellRenderer());
		}

		@Override
		public Object getValue(ParamRowData paramRowData, int column) throws Exception {
			String identifier = getIdentifier(column);

			if ("value".equals(identifier)
					&& (paramRowData == paramReserveStart || paramRowData == paramReserveEnd)) {

				return Boolean.valueOf(paramRowData.getValue());
			}

			return super.getValue(paramRowData, column);
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// The row index is converted from view to model before picking the row; every value is
			// stored back as its string form.
			ParamRowData paramRowData = getRows().get(table.convertRowIndexToModel(rowIndex));

			if ("value".equals(getIdentifier(columnIndex)))
				paramRowData.setValue(String.valueOf(value));
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			ParamRowData paramRowData = getRows().get(rowIndex);

			// Only the value column (index 1) is editable, and never for the reserve rows, which
			// are toggled by double click instead.
			return columnIndex == 1
					&& paramRowData != paramReserveEnd && paramRowData != paramReserveStart;
		}
	}

	/**
	 * Draws Boolean cells as a new checkbox for each call, using the table's selection colours
	 * when selected and its normal colours otherwise; other values use the default label renderer.
	 */
	class IpResourceParamTableCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent( JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

			if (value instanceof Boolean) {
				Boolean val = (Boolean) value;

				Color fg = null;
		         Color bg = null;

		         JCheckBox checkBox = new JCheckBox();
		         checkBox.setSelected(val);

		         if ( isSelected ) {
		             checkBox.setForeground( (fg == null) ? table.getSelectionForeground() : fg);
		             checkBox.setBackground( (bg == null) ? table.getSelectionBackground() : bg);
		         }
		         else {
		             checkBox.setForeground((fg == null) ? table.getForeground() : fg);
		             checkBox.setBackground((bg == null) ? table.getBackground() : bg);
		         }
		         return checkBox;
			}

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

    }


	/**
	 * Model of the resource list with columns for the id, the address range or network, the period
	 * and the comment.
	 */
	class IpResourceTableModel extends BGTableModel<IpResource> {
		public IpResourceTableModel() {
			super(IpResourceTableModel.class.getName());
		}

		@Override
		protected void initColumns() {
			addColumnId();
			addColumn("Диапазон/сеть", 200, 300, 400, null, true, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Период", 150, 180, 200, null, true, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Комментарий", 100, 300, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
		}

		@Override
		public Object getValue(IpResource val, int column) throws Exception {
			// Column 1 shows "from/mask" when the range is an exact network and "from-to"
			// otherwise. Column 2 formats the validity period. The remaining columns use the
			// default lookup.
			switch (column) {
				case 1:
					return IPUtils.isRangeValidNet(val.getAddressFrom(), val.getAddressTo()) ? IpAddress.toRFCString(val.getAddressFrom()) + "/" + IpNet.getMask(val.getAddressFrom(), val.getAddressTo()) :
						IpAddress.toString(val.getAddressFrom()) + "-" + IpAddress.toString(val.getAddressTo());
				case 2:
					return TimeUtils.formatPeriod(val.getDateFrom(), val.getDateTo());
			}

			return super.getValue(val, column);
		}
	}
}
