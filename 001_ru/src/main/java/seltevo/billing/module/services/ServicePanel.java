/*
 * A base panel for service modules that takes its resource bundle name and module id from its own
 * package. It builds a tabbed editor whose tabs are classes named in that bundle and passes
 * contract, module and object ids, ids and params down to child ServicePanel tabs. actionPerformed
 * switches between editor and table cards: "ok" asks each tab to save through updateData and stops
 * at the first refusal, "reset" reloads ServicePanel tabs, and "cancel" returns to the table. A
 * ClientContext is built lazily with customer data copied from the parent context.
 * isAllowedServiceAvaliable reads a boolean flag from the module document.
 */
package seltevo.billing.module.services;

import seltevo.billing.module.common.ComboBoxItem;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.GroupParent;

public class ServicePanel extends BGPanel implements GroupParent {

	protected JTabbedPane editorsTabbedPane;
	protected CardLayout cardLayout1;
	protected int objectId;
	protected Map<String, Object> params;

	public ServicePanel() {
		super();
		setLayout(new GridBagLayout());
		init();
	}

	public ServicePanel(ClientContext clientContext) {
		super();
		setLayout(new GridBagLayout());
		// A context given here is returned as is by getContext, skipping the lazy construction.
		this.context = clientContext;
		init();
	}

	private void init() {
		// For this package the bundle name is "seltevo.billing.module.services.setup"; the module
		// id read from it falls back to the current module value.
		rb_name = getClass().getPackage().getName() + ".setup";
		module = ClientUtils.getValueFromResourceBundle(rb_name, "module.id", module);
	}

	public void init(int contractId, int moduleId) {
		setContractId(contractId);
		setModuleId(moduleId);
	}

	/**
	 * objectId is stored before the contract and module ids are set.
	 */
	public void init(int contractId, int moduleId, int objectId) {
		this.objectId = objectId;
		init(contractId, moduleId);
	}

	private ClientContext context = null;

	@Override
	public ClientContext getContext() {
		// Built once, on the first call, from the module and ids current at that moment; later
		// init calls do not rebuild it, because only this class assigns the private field.
		if (context == null) {
			ClientContext parentContext = super.getContext();
			context = new ClientContext(module, getModuleId(), getContractId(), rb_name);
			context.setCustomer(parentContext.getCustomer());
			context.setCustomerId(parentContext.getCustomerId());
			context.setCustomerAccount(parentContext.getCustomerAccount());
		}
		return context;
	}

	/**
	 * For each ServicePanel tab, ids are set before trySetData so that the data loads for the
	 * right contract, module, object and id; other tab types are skipped.
	 */
	protected void initServiceSubPanel(JTabbedPane tabbedPane, int id) {
		Component panel = null;

		for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
			panel = tabbedPane.getComponentAt(i);
			if (panel instanceof ServicePanel) {
				ServicePanel sp = (ServicePanel) panel;
				sp.init(getContractId(), getModuleId(), objectId);
				sp.setId(id);
				sp.trySetData();
			}
		}
	}

	protected void setTabbedPanel() {
		setTabbedPanel("module.contract.tab");
	}

	/**
	 * If the bundle has a value for pref, such as "1 3", only tabs pref.1.* and pref.3.* are
	 * added. Otherwise pref.1, pref.2 and so on are tried until addTab returns false, and a
	 * trailing dot is stripped so the prefix becomes, for example, "module.contract.tab.1.".
	 */
	protected void setTabbedPanel(String pref) {
		editorsTabbedPane = new JTabbedPane();
		cardLayout1 = new CardLayout();
		String moduleTab = ClientUtils.getValueFromResourceBundle(rb_name, pref);
		if (moduleTab != null) {
			for (String tabIndex : moduleTab.split(" ")) {
				addTab(pref, tabIndex);
			}
		} else {
			if (pref.endsWith(".")) {
				pref = pref.substring(0, pref.length() - 1);
			}
			int i = 1;
			while (addTab(pref, String.valueOf(i++))) {
				;
			}
		}
	}

	/**
	 * Returns true only when both the title and class keys exist and the class was created. A
	 * missing key returns false quietly, which ends the numbered scan. An exception shows an error
	 * dialog and also returns false. The class needs a public no-argument constructor and must be
	 * a JPanel.
	 */
	private boolean addTab(String pref, String tabIndex) {
		boolean flag = false;
		String prefix = pref + "." + tabIndex + ".";
		try {
			String title = ClientUtils.getValueFromResourceBundle(rb_name, prefix.concat("title"));
			String className = ClientUtils.getValueFromResourceBundle(rb_name, prefix.concat("class"));
			if (title != null && className != null) {
				Class<?> clazz = Class.forName(className);
				JPanel panel = (JPanel) clazz.getConstructor().newInstance();
				editorsTabbedPane.add(panel, title);
				if (panel instanceof BGUPanel) {
					((BGUPanel) panel).getContext().setObjectId(ClientContext.get().getObjectId());
				}
				flag = true;
			}
		} catch (Exception ex) {
			ClientUtils.showErrorMessageDialog(ex);
		}
		return flag;
	}

	public void initModuleToollBar(BGDialogToolBar toolBar) {
		toolBar.removeAll();
	}

	/**
	 * @param object_CB
	 *            заполняемый список объектов договора
	 */
	protected void buildObjectCombo(JComboBox<ComboBoxItem> object_CB, boolean showAll, String selected) {

		// A blank selection becomes "0", the same id as the "-----" placeholder inserted below.
		if (Utils.isBlankString(selected)) {
			selected = "0";
		}

		Request req = new Request().setModule("contract.object").setAction("ContractObjectList")
				.setAttribute("showAll", showAll).setAttribute("currentObjectId", selected)
				.setContractId(getContractId());
		Document doc = getDocument(req);

		if (ClientUtils.checkStatus(doc)) {
			tryCall(() -> {
				ClientUtils.buildComboBox(object_CB, XMLUtils.selectElement(doc, "/data/list"), "");
			});
		}

		// The placeholder is inserted even when the status check fails, so the combo always holds
		// at least this item.
		object_CB.insertItemAt(new ComboBoxItem("0", "-----"), 0);

		// A positive objectId locks the combo on that object; otherwise the requested selection is
		// applied and the user may change it.
		if (objectId > 0) {
			ClientUtils.setComboBoxSelection(object_CB, String.valueOf(objectId));
			object_CB.setEnabled(false);
		} else {
			ClientUtils.setComboBoxSelection(object_CB, selected);
			object_CB.setEnabled(true);
		}
	}

	protected void showMessageDialog() {
		ClientUtils.showErrorMessageDialog("Операция недоступна. Не закрыт редактор.");
	}

	public final boolean isAllowedServiceAvaliable() {
		return isAllowedServiceAvaliable(getClass());
	}

	/**
	 * Returns false for a null class, no module document, no AllowedServiceAvaliable element or an
	 * unparsable value; it returns true only when the value attribute parses to true.
	 */
	public static boolean isAllowedServiceAvaliable(Class<?> clazz) {
		boolean isAval = false;
		if (clazz != null) {
			Document mDoc = ClientUtils.getModuleDoc(clazz);
			if (mDoc != null) {
				Element serviceAvaliable = XMLUtils.getElement(mDoc, "AllowedServiceAvaliable");
				if (serviceAvaliable != null) {
					String isAvaliable = serviceAvaliable.getAttribute("value");
					if (isAvaliable != null) {
						Boolean b = Utils.parseBoolean(isAvaliable);
						if (b != null) {
							isAval = b;
						}
					}
				}
			}
		}
		return isAval;
	}

	/**
	 * The default refuses to save, so "ok" stops at any ServicePanel tab that does not override
	 * this method to return true.
	 */
	public boolean updateData() {
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String actionCommand = e.getActionCommand();

		if ("reset".equals(actionCommand)) {
			// Only ServicePanel tabs are reloaded here; unlike "ok", this branch has no reflection
			// fallback.
			for (int i = 0; i < editorsTabbedPane.getTabCount(); i++) {
				Component tab = editorsTabbedPane.getComponentAt(i);
				if (tab instanceof ServicePanel) {
					((ServicePanel) tab).trySetData();
				}
			}
		} else if ("ok".equals(actionCommand)) {
			// Tabs are saved in order, and the first refusal returns with later tabs unsaved and
			// the current card still shown. Other tabs are called through a public no-argument
			// updateData by reflection; a missing method, a null result or a non-Boolean result
			// ends in the catch, which shows an error and stops.
			for (int i = 0; i < editorsTabbedPane.getTabCount(); i++) {
				Component comp = editorsTabbedPane.getComponentAt(i);
				if (comp != null) {
					if (comp instanceof ServicePanel) {
						ServicePanel servicePanel = (ServicePanel) comp;
						if (!servicePanel.updateData()) {
							return;
						}
					} else {
						try {
							Method method = comp.getClass().getMethod("updateData");
							Object obj = method.invoke(comp);
							if ((Boolean) obj) {
								continue;
							} else {
								return;
							}
						} catch (Exception ex) {
							ClientUtils.showErrorMessageDialog(ex);
							return;
						}
					}
				}
			}
			// This runs only after every tab saved: the panel reloads and then switches to the
			// "table" card.
			trySetData();
			cardLayout1.show(this, "table");
		} else if ("cancel".equals(actionCommand)) {
			cardLayout1.show(this, "table");
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Like the two-argument version, but it only sets ids and does not call setId or load data.
	 */
	protected void initServiceSubPanel(JTabbedPane jTabbedPane) {
		Component panel = null;

		for (int i = 0; i < jTabbedPane.getComponentCount(); i++) {
			panel = jTabbedPane.getComponentAt(i);
			if (panel instanceof ServicePanel) {
				ServicePanel servicePanel = (ServicePanel) panel;
				servicePanel.init(getContractId(), getModuleId(), objectId);
			}
		}
	}

	protected void setId(JTabbedPane jTabbedPane, int id) {
		Component panel = null;

		for (int i = 0; i < jTabbedPane.getComponentCount(); i++) {
			panel = jTabbedPane.getComponentAt(i);
			if (panel instanceof ServicePanel) {
				ServicePanel servicePanel = (ServicePanel) panel;
				servicePanel.setId(id);
			}
		}
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * The same map reference is handed to each ServicePanel tab; other tab types are skipped.
	 */
	protected void setParams(JTabbedPane jTabbedPane, Map<String, Object> params) {
		Component panel = null;
		for (int i = 0; i < jTabbedPane.getComponentCount(); i++) {
			panel = jTabbedPane.getComponentAt(i);
			if (panel instanceof ServicePanel) {
				ServicePanel servicePanel = (ServicePanel) panel;
				servicePanel.setParams(params);
			}
		}

	}

}
