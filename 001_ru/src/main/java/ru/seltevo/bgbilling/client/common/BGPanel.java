package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.admin.DialogContractAndDateSelect;
import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.Initable;
import seltevo.billing.module.common.TransferData;
import seltevo.billing.module.common.table.BGTable;

import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.help.HelpViewer;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractTabbedPane;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.DialogContractSelect;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.TryCall;
import ru.seltevo.common.function.TryClientReturn;
import ru.seltevo.common.model.ContractIdable;
import ru.seltevo.common.model.Id;

/**
 * Базовый класс для панелей в клиенте.
 */
public class BGPanel extends JPanel
	implements ActionListener, ContractIdable
{
	/**
	 *  id модуля
	 *  @see #getModuleId()
	 */
	private int moduleId = -1;

	/**
	 *  id контракта
	 *  @see #getContractId()
	 */
	private int contractId = -1;

	/**
	 *  контекст в котором компонента выполняется(может быть null)
	 *  если не задан, то определяется в {@link #getContext()}.
	 */
	private ClientContext context = null;

	/**
	 *  признак инициализации
	 */
	protected boolean init = false;

	/**
	 *  служебный признак
	 */
	protected boolean fl = false;

	/**
	 *  дополнительный произвольный id
	 */
	protected int id = 0;

	/**
	 * дополнительные произвольные атрибуты
	 */
	protected Map<String, Object> attrs = null;

	/**
	 *  диалоговое окно, в котором располагается данная панель
	 */
	protected JDialog parentDialog = null;

	/**
	 *  ссылка на объект настроек
	 */
	protected ClientSetup setup = null;

	/**
	 *  код модуля, с которым связана данная панель
	 */
	protected String module = null;

	/**
	 *  имя локализации
	 */
	protected String rb_name = null;

    /**
     * Кешированное XML описание модуля.
     */
    protected Document moduleDoc = null;

	/**
	 *  компоненты, ожидающие инициализации модулем
	 */
	protected HashSet<Initable> initable = null;

	private Directory<UserInfo> userInfoDirectory;

	public BGPanel()
	{
		super();

		// rb_name must be set first because getModuleDoc uses it as the cache key.
		rb_name = ClientUtils.getRBName(this);
		setup = ClientSetup.getInstance();
        // This runs inside the superclass constructor, so subclass field initializers have not run
        // yet. getClass() still returns the runtime subclass, so the document is looked up for the
        // concrete panel.
        getModuleDoc(getClass());
	}

	public BGPanel(LayoutManager layout)
	{
		super(layout);

		rb_name = ClientUtils.getRBName(this);
		setup = ClientSetup.getInstance();
        getModuleDoc(getClass());
	}

    protected Directory<UserInfo> getUserInfoDirectory() throws BGException
    {
        // The directory comes from module 0 and the result is kept in userInfoDirectory.
        return Optional.ofNullable(userInfoDirectory)
            .orElse(userInfoDirectory = getDirectory(UserInfo.class, 0));
    }

    public String getUserName(int id)
        throws Exception
    {
        // The fallback text embeds the id, for example id 5 gives "??? [ID#5]".
        return getUserName(id, "??? [ID#" + id + "]");
    }

	public String getUserName(int id, String defaultValue)
		throws Exception
	{
        // An id with no directory item yields defaultValue instead of throwing.
        return Optional.ofNullable(getUserInfoDirectory().getDirectoryItem(id))
            .map(a -> a.getName())
            .orElse(defaultValue);
	}

	/**
	 *  устанавливает код модуля с которым связана данная компонента
	 */
	public void init(String module, int moduleId)
	{
		this.module = module;
		setModuleId(moduleId);

		// Components queued by addInitable before the module was known are initialised here, and
		// null entries are skipped. The set is not cleared, so calling init again re-initialises
		// them.
		if(initable != null)
			for(Initable c : initable)
				if(c != null)
					c.init(module, moduleId);
	}

	/**
	 *  загружает XML описание для модуля
	 */
	protected void getModuleDoc(Class<?> clazz)
	{
		// The document cache is shared through ClientSetup and keyed by rb_name. A null result is
		// never cached, so a panel without a document repeats the lookup on each construction.
		moduleDoc = (Document)ClientSetup.getInstance().getObject(rb_name);
		if(moduleDoc == null)
		{
			moduleDoc = ClientUtils.getModuleDoc(clazz);
			if(moduleDoc != null)
				ClientSetup.getInstance().putObject(rb_name, moduleDoc);
		}
	}

	public Document getDocument(Request req)
	{
		return TransferManager.getDocument(req);
	}

	protected byte[] getBytes(Request req)
	{
		return TransferManager.getBytes(req);
	}

	protected InputStream getInputStream(Request req)
	{
		return TransferManager.getInputStream(req);
	}

	protected TransferData.HTTPDataSource getDataSource(Request req)
	{
		return TransferManager.getDataSource(req);
	}

	/**
	 *  устанавливает произвольный id
	 *  @param id id
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 *  возвращает установленный для панели id
	 *  @return id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 *  устанавливает атрибут
	 *  @param name имя атрибута
	 *  @param value значение атрибута
	 */
	public void setAttr(String name, Object value)
	{
		getAttrs().put(name, value);
	}

	/**
	 *  возвращает карту сохраняемых атрибутов.
	 *  @return карта атрибутов
	 */
	public Map<String, Object> getAttrs()
	{
		if(attrs == null)
			attrs = new HashMap<String, Object>();

		return attrs;
	}

	/**
	 * Устанавливает id договора.
	 * @param id id договора
	 */
	public void setContractId(int id)
	{
		contractId = id;
	}

	/**
	 *  возвращает id например договора, лицевого счета и пр. (контекст связи компоненты с модулем).
	 */
	@Override
	public int getContractId()
	{
		return contractId;
	}

	/**
	 *  возвращает объект настроек
	 */
	public ClientSetup getSetup()
	{
		return setup;
	}

	/**
	 *  устанавливает объект настроек
	 */
	public void setSetup(ClientSetup setup)
	{
		this.setup = setup;
	}

	/**
	 *  возвращает код модуля, с которым связана компонента, или null, если такой код не определен
	 */
	public String getModule()
	{
		return module;
	}

	public void setData()
		throws Exception
	{}

	/**
	 * Errors from setData are shown in a dialog instead of propagating to the caller.
	 */
	public void trySetData()
	{
		try
		{
			setData();
		}
		catch(Exception ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}
	}

	public void setDocument(Document doc)
		throws Exception
	{}

	/**
	 * Same as trySetData: exceptions from setDocument end in an error dialog.
	 */
	public void trySetDocument(Document doc)
	{
		try
		{
			setDocument(doc);
		}
		catch(Exception ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}
	}

	public void tryCall(TryCall tryCall)
	{
		tryCall.call();
	}

	public <T> T tryReturn(TryClientReturn<T> tryCall, T t)
	{
		return tryCall.call(t);
	}

	/**
	 * Открыть поисковик помощи.
	 */
	protected void openHelp(String searchId)
	{
		new HelpViewer(BGClientBase.getFrame(), searchId).setVisible(true);
	}

	/**
	 *  загружает в список открытые договора
	 *  @param contract список открытых договоров
	 */
	protected void setOpenContractsToList(JList<BGUListItem> contract)
	{
		ContractTabbedPane jTabbedPane = BGClientBase.getFrame().getTabbedPane();
		BGTabPanel tabPanel;
		String tabID;

		DefaultListModel<BGUListItem> listModel = new DefaultListModel<BGUListItem>();

		int count = jTabbedPane.getComponentCount();
		for (int i = 0; i<count; i++)
		{
			// Every tab component is cast to BGTabPanel, so any other component type in the pane
			// throws ClassCastException.
			tabPanel = (BGTabPanel)jTabbedPane.getComponent(i);
			tabID = tabPanel.getTabId();
			if (tabID.startsWith("contract_"))
			{
				// The length of "contract_" is 9, so the substring is the contract id. For example
				// "contract_123" gives "123", which is used as both the item id and the "cid"
				// attribute.
				BGUListItem li = new BGUListItem(tabID.substring(9), tabPanel.getTabTitle());
				li.setAttribute("cid", tabID.substring(9));
				listModel.addElement(li);
			}
		}

        // The list model is replaced, not appended to.
        contract.setModel(listModel);
	}

	/**
	 * Создание нового элемента.
	 * Переопределяется в дочерних классах.
	 */
	public void newItem()
	{
		ClientUtils.showErrorMessageDialog("Операция недоступна");
	}

	/**
	 * Копирование выбранного элемента.
	 * Переопределяется в дочерних классах.
	 */
	public void copyItem()
	{
		ClientUtils.showErrorMessageDialog("Операция недоступна");
	}

	/**
	 * Редактирование выбранного элемента.
	 * Переопределяется в дочерних классах.
	 */
	public void editItem()
	{
		ClientUtils.showErrorMessageDialog("Операция недоступна");
	}

	/**
	 * Удаление выбранного элемента.
	 * Переопределяется в дочерних классах.
	 */
	public void deleteItem()
	{
		ClientUtils.showErrorMessageDialog("Операция недоступна");
	}

    @Override
	public void actionPerformed(ActionEvent event)
	{
		final String actionCommand = event.getActionCommand();

		// Unrecognised action commands are ignored. "refresh" reloads through trySetData, so its
		// failures show a dialog.
		if("newItem".equals(actionCommand))
			newItem();
		else if("copyItem".equals(actionCommand))
			copyItem();
		else if("editItem".equals(actionCommand))
			editItem();
		else if("deleteItem".equals(actionCommand))
			deleteItem();
		else if("refresh".equals(actionCommand))
			trySetData();
	}

	public void addInitable(Initable c)
	{
		// Once a module code is known, the component is initialised at once. Otherwise it is
		// queued until init runs. Being a HashSet, the queue holds an equal component only once.
		if(setup != null && module != null)
			c.init(module, getModuleId());
		else
		{
			if(initable == null)
				initable = new HashSet<Initable>();

			initable.add(c);
		}
	}

	/**
	 *  Производит перенос объекта на другой договор,
	 *  запрашивая код нового договора в диалоговом окне и вызывая для переноса указанный метод.
	 *  По завершении вызывает метод {@link #trySetData()} для обновления данных.
	 *  @param method метод, который будет вызываться для переноса объекта.
	 *         Дополнительно передаётся параметр
	 *         <br><code>cid_to</code> = код договора на который будет выполнен перенос
	 *  @param tid имя параметра с идентификатором переносимых данных
	 *  @param param значение этого параметра
	 */
	public void transferToContract(final String method, final String tid, final String param)
	{
		DialogContractSelect contractSelect = new DialogContractSelect(true, true, getContractId());
		contractSelect.setTitle("Выберите договор для переноса");
		if(contractSelect.showDialog() == "ok")
		{
			String cid = contractSelect.getSingleId();

			if(Utils.isBlankString(cid))
			{
				ClientUtils.showErrorMessageDialog("Не выбран договор");
			}
			else
			{
				// The request carries both the current contract and the target in cid_to. The tid
				// attribute is set last, so a tid named "cid_to" would replace the target.
				Request req = new Request()
					.setModule(module)
					.setAction(method)
					.setModuleId(getModuleId())
					.setContractId(getContractId())
					.setAttribute("cid_to", cid)
					.setAttribute(tid, param);

				Document doc = getDocument(req);

				// Data is reloaded only when the response status is OK. A failed status leaves the
				// panel unchanged.
				boolean ok = ClientUtils.checkStatus(doc);

				if(ok)
				{
					trySetData();
				}
			}
		}
		// The dialog is disposed on every path that does not throw, including cancel and a blank
		// selection.
		contractSelect.dispose();
	}

	/**
	 * Интерфейс для переноса объектов между договорами включая указание
	 * даты начала использования.
	 * @param method метод, вызываемый для переноса
	 * @param tid имя параметра с идентификатором переносимых данных
	 * @param param значение этого параметра
	 */
	public void wrapToContract(final String method, final String tid, final String param)
	{
		DialogContractAndDateSelect contractSelect = new DialogContractAndDateSelect(getContractId());
		contractSelect.setTitle("Выберите договор и дату для переноса");
		if(contractSelect.showDialog() == "ok")
		{
			String cid = contractSelect.getSingleId();

			String date = contractSelect.getDateString();

			// Both a contract and a start date are required. The contract is checked first, so
			// only one error is shown per attempt.
			if(Utils.isBlankString(cid))
			{
				ClientUtils.showErrorMessageDialog("Не выбран договор");
			}
			else if(Utils.isBlankString(date))
			{
				ClientUtils.showErrorMessageDialog("Не выбрана дата");
			}
			else
			{
				// The same as transferToContract, plus from_date as the date string taken from the
				// dialog.
				Request req = new Request()
					.setModule(module)
					.setAction(method)
					.setModuleId(getModuleId())
					.setContractId(getContractId())
					.setAttribute("cid_to", cid)
					.setAttribute("from_date", date)
					.setAttribute(tid, param);

				Document doc = getDocument(req);

				boolean ok = ClientUtils.checkStatus(doc);

				if(ok)
				{
					trySetData();
				}
			}
		}
		contractSelect.dispose();
	}

	protected JPopupMenu createPopupMenu(final BGTable table)
	{
		final JPopupMenu result = new JPopupMenu();

		// Each call adds another listener to the table. The menu is returned empty for the caller
		// to fill.
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a single right click opens the menu, and it opens at the click point.
				// Double clicks do not open it.
				if(SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1)
				{
					result.show(table, e.getX(), e.getY());
				}
			}
		});

		return result;
	}

	protected void initTransferContractPopup(final JPopupMenu popupMenu, final BGUTable table, final String action,
		final String tableId, final String param)
	{
		final JMenuItem transferItem = new JMenuItem("Перенести на другой договор");
		popupMenu.add(transferItem);

		transferItem.addActionListener( e -> {
				// tableId names the column read from the selected row. Null means no row is
				// selected, so nothing happens.
				final String id = ((BGTableModel)table.getModel()).getValueFromSelectedRow(tableId);
				if(id != null)
				{
					// Here param is the request parameter name and id is its value, which matches
					// transferToContract(method, tid, param).
					transferToContract(action, param, id);
				}
			});
	}

	protected void initTransferContractPopup(final JPopupMenu popupMenu, final BGTable table, final String action,
		final String tableId, final String param)
	{
		final JMenuItem transferItem = new JMenuItem("Перенести на другой договор");
		popupMenu.add(transferItem);

		transferItem.addActionListener( e -> {
				// getRowId gives null when there is no selected row. In that case no dialog is
				// opened.
				final String id = ClientUtils.getRowId(table, null, tableId);
				if(id != null)
				{
					transferToContract(action, param, id);
				}
			});
	}

	protected void initWrapContractPopup(final JPopupMenu popupMenu, final BGTable table, final String action,
	final String tableId, final String param)
	{
		final JMenuItem transferItem = new JMenuItem("Перенести на другой договор с даты");
		popupMenu.add(transferItem);

		transferItem.addActionListener( e -> {
				final String id = ClientUtils.getRowId(table, null, tableId);
				if(id != null)
				{
					wrapToContract(action, param, id);
				}
			});
	}

	protected void initWrapContractPopup(final JPopupMenu popupMenu, final BGUTable table, final String action,
	final String tableId, final String param)
	{
		final JMenuItem transferItem = new JMenuItem("Перенести на другой договор с даты");
		popupMenu.add(transferItem);

		transferItem.addActionListener( e -> {
				final String id = ((BGTableModel)table.getModel()).getValueFromSelectedRow(tableId);
				if(id != null)
				{
					wrapToContract(action, param, id);
				}
			});
	}

	/**
	 * Возвращает справочник для типа.
	 * @param clazz Тип.
	 */
	public <K extends Id> Directory<K> getDirectory(Class<K> clazz)
		throws BGException
	{
		return getContext().getDirectory(clazz);
	}

	/**
	 * Возвращает справочник для типа из указанного модуля.
	 * @param clazz Тип.
	 * @param moduleId Модуль справочника.
	 */
	public <K extends Id> Directory<K> getDirectory(Class<K> clazz, int moduleId)
		throws BGException
	{
		return getContext().getDirectory(clazz, moduleId);
	}

	/**
	 * Возвращает веб сервис.
	 */
	public <T> T getWebService(Class<T> clazz)
	{
		return getContext().getWebService(clazz);
	}

	/**
	 * Возвращает веб сервис для указанного модуля.
	 */
	public <T> T getWebService(Class<T> clazz, int moduleId)
	{
		return getContext().getWebService(clazz, moduleId);
	}

	/**
	 * Возвращает контекст ядра.
	 */
	public ClientContext getKernelContext()
	{
		// The kernel context always uses module id 0 and no resource bundle name, but keeps the
		// current contract id.
		return new ClientContext("kernel", 0, getContractId(), null);
	}

	/**
	 * Возвращает контекст в котором работает компонента.
	 */
	public ClientContext getContext()
	{
		// Resolution order is: a context set explicitly, then the nearest enclosing
		// AbstractBGUPanel or BGPanel, then the global ClientContext, then a new context from this
		// panel's own module. The first one found is kept in the field, so later reparenting does
		// not change it.
		if(context != null)
			return context;

		Container c = this;
		while((c = c.getParent()) != null)
		{
			if(c instanceof AbstractBGUPanel)
				return context = (ClientContext)((AbstractBGUPanel)c).getContext();
			if(c instanceof BGPanel)
				return context = ((BGPanel)c).getContext();
		}

		// Creating a context from this panel uses the module and ids current at the time of the
		// first call.
		if((context = ClientContext.get()) == null)
			context = new ClientContext(module, getModuleId(), getContractId(), rb_name, moduleDoc);

		return context;
	}

	protected String getUserEmail(String key)
	{
		final List<String> email = setup.getUserEmail(key);
		// Multiple stored addresses are joined with commas.
		return Utils.toString(email, ",");
	}

	protected void saveUserEmail(String key, String userEmailLast)
	{
		setup.saveUserEmail(key, Utils.toList(userEmailLast));
	}

	/**
	 * Установить контекст.
	 * Становится приоритетным над контекстом заданным на уровне контейнера.
	 */
	public void setContext(ClientContext context)
	{
		// Setting null makes the next getContext call resolve through the container hierarchy
		// again.
		this.context  = context;
	}

	/**
	 *  Возвращает код модуля, с котоым связана данная компонента
	 */
	public int getModuleId()
	{
		return moduleId;
	}

	/**
	 *  Устанавливает модуль, с которым связана данная компонента
	 */
	public void setModuleId(int moduleId)
	{
		this.moduleId = moduleId;
	}

	/**
	 * @return the rb_name
	 */
	public String getRbName()
	{
		return rb_name;
	}
}
