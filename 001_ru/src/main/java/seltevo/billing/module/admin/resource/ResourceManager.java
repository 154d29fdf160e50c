package seltevo.billing.module.admin.resource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;

/**
 * Основа экранов ресурсов: дерево категорий слева, таблица ресурсов выбранной категории
 * (действие &lt;actionPrefix&gt;List) и история использования. Наследник задаёт дерево, историю и
 * actionPrefix в init() и строит свою часть экрана в initManager(); оба вызываются один раз,
 * при первой привязке экрана к модулю.
 */
public abstract class ResourceManager
	extends BGPanel
{
	protected NumberResourceCategoriesTreePanel categoriesTree;
	protected NumberResourceUseHistory historyPanel;
	protected String actionPrefix;
	protected ResourceTable table = new ResourceTable();

	public ResourceManager()
	{
		super( new GridBagLayout() );
	}

	protected abstract void init();

	protected abstract void initManager();

	@Override
	public void init( String module, int moduleId )
	{
		// Guards the one-time build, so binding to another module does not add the tree again.
		if( !init )
		{
			init = true;
			// Must run first: it sets categoriesTree, which the next line adds to the layout.
			init();
			// Column 0, full height, with 200 pixels of extra width.
			add( new JScrollPane( categoriesTree ), new GridBagConstraints( 0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 200, 0 ) );
			initManager();
		}
		// Runs on every binding, so the panel and the tree always get the current module.
		super.init( module, moduleId );
		categoriesTree.init( module, moduleId );
	}

	/**
	 * Ресурсы выбранной категории с отбором наследника; без категории таблица пуста.
	 */
	protected void showForCategory()
	{
		String categoryId = categoriesTree.getSelectedId();
		if( categoryId == null )
		{
			table.setData( (Document)null );
			return;
		}
		// For actionPrefix "X" the action is "XList".
		Request request = new Request().setModule( module ).setModuleId( getModuleId() ).setAction( actionPrefix + "List" )
			.setAttribute( "category_id", categoryId );
		// When addFilterParams returns false, nothing is sent and the table keeps its rows.
		if( addFilterParams( request ) )
		{
			Document doc = getDocument( request );
			if( ClientUtils.checkStatus( doc ) )
			{
				table.setData( doc );
			}
		}
	}

	/**
	 * Параметры отбора ресурсов; false - запрос не выполняется.
	 */
	protected boolean addFilterParams( Request request )
	{
		return true;
	}

	/**
	 * Кнопка перечитывания дерева категорий и таблицы с сервера.
	 */
	protected JButton createSyncButton()
	{
		JButton button = new JButton( "Обновить" );
		button.addActionListener( e -> trySetData() );
		return button;
	}
}
