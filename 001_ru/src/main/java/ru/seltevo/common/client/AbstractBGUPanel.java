/*
 * A base Swing panel that registers named actions and resolves a server context for them. The
 * constructor sets the layout, stores the context, runs init (which calls initActions by default)
 * and defers building components through invokeLater. build runs jbInit at most once, and
 * performAction forces the build early if an action arrives first. getContext tries the explicit
 * context, then the nearest ancestor that supplies one, then the context captured at construction.
 * Each DefaultAction registers itself in its panel's action map and key list, and setEdit enables
 * or disables them by key.
 */
package ru.seltevo.common.client;

import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.common.function.TryCall;

/**
 * Панель клиента с действиями (refresh, new, edit, delete и свои), которые вызываются
 * по имени через {@link #performAction(String)}, и контекстом сервера C.
 * Действия создаются в конструкторе ({@link #initActions()}), компоненты - после
 * конструктора ({@link #jbInit()}), с контекстом, текущим на момент создания панели.
 *
 * @param <C> тип контекста
 * @param <P> базовый тип панелей
 */
public abstract class AbstractBGUPanel<C extends WSLinkedClient, P extends AbstractBGUPanel<C, P>>
	extends JPanel
{
	/**
	 * Can be null and can be changed by setContext. getContext checks it first.
	 */
	private C context;
	/** Контекст, текущий на момент создания панели. */
	private final C initContext;
	/**
	 * Makes sure jbInit runs once, whether the deferred build or an early performAction gets there
	 * first.
	 */
	private boolean built = false;
	private boolean edit = false;
	/**
	 * Holds the keys in creation order, each only once, because DefaultAction adds a key only if
	 * it is absent. setEdit walks this list.
	 */
	private final List<String> actionKeys = new ArrayList<>();

	protected JPopupMenu popupMenu = null;

	public AbstractBGUPanel()
	{
		this( null, null );
	}

	public AbstractBGUPanel( C context )
	{
		this( null, context );
	}

	public AbstractBGUPanel( LayoutManager layout )
	{
		this( layout, null );
	}

	public AbstractBGUPanel( LayoutManager layout, C context )
	{
		if( layout != null )
		{
			setLayout( layout );
		}
		this.context = context;
		// With no context passed, innerGetContext(null) runs here, during the superclass
		// constructor. A subclass override therefore runs before the subclass's own fields are
		// initialised.
		this.initContext = context != null ? context : innerGetContext( null );

		// Actions are created here, before any component and before subclass field initialisers
		// have run.
		init();

		// Calls shownNotify each time the panel becomes visible. The flag check filters out other
		// hierarchy changes, and isShowing filters out the hide transition.
		addHierarchyListener( e -> {
			if( (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() )
			{
				shownNotify();
			}
		} );

		// When the panel is created on the event thread, this lets the subclass constructor finish
		// before jbInit runs.
		SwingUtilities.invokeLater( this::buildInContext );
	}

	/**
	 * Создаёт компоненты, если они ещё не созданы, с контекстом, текущим на момент создания панели.
	 */
	private void buildInContext()
	{
		if( !built )
		{
			// The hooks bracket the build with the context captured at construction. The finally
			// block runs the after hook even if build throws.
			beforeAsyncJbInit( initContext );
			try
			{
				build();
			}
			finally
			{
				afterAsyncJbInit();
			}
		}
	}

	protected abstract void jbInit()
		throws Exception;

	protected void initActions()
	{}

	protected void init()
	{
		initActions();
	}

	/**
	 * Создаёт компоненты панели (один раз).
	 */
	public void build()
	{
		if( built )
		{
			return;
		}
		// Set before jbInit runs, so a failing jbInit is not retried: its error is shown once, and
		// whatever was built stays.
		built = true;
		try
		{
			jbInit();
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
		}
		// Lays out and redraws the new components, even if the panel is already showing.
		revalidate();
		repaint();
	}

	protected void beforeAsyncJbInit( C initContext )
	{}

	protected void afterAsyncJbInit()
	{}

	/**
	 * Контекст, который даёт родитель parent, или (parent == null) текущий контекст;
	 * по умолчанию родители контекст не дают.
	 */
	@SuppressWarnings("unchecked")
	protected C innerGetContext( Container parent )
	{
		// By default only the null-parent case returns a context. Subclasses may override this to
		// return a context for particular containers.
		return parent == null ? (C)ClientContext.get() : null;
	}

	/**
	 * Вызывается при каждом показе панели.
	 */
	protected void shownNotify()
	{}

	/**
	 * Дополнительная настройка действия command (иконка и пр.).
	 */
	protected void initAction( DefaultAction result, String command, KeyStroke keyStroke )
	{}

	/**
	 * Контекст: заданный явно, родителя, текущий на момент создания панели, текущий.
	 */
	@SuppressWarnings("unchecked")
	public C getContext()
	{
		if( context != null )
		{
			return context;
		}
		// Walks the ancestors outward. An ancestor AbstractBGUPanel answers through its own
		// getContext chain, and any other container through innerGetContext. Example: a panel with
		// no context inside a panel with context X returns X.
		for( Container parent = getParent(); parent != null; parent = parent.getParent() )
		{
			C result = parent instanceof AbstractBGUPanel ? ((AbstractBGUPanel<C, ?>)parent).getContext() : innerGetContext( parent );
			if( result != null )
			{
				return result;
			}
		}
		// initContext is null only if ClientContext.get() returned null at construction; in that
		// case the current context is asked again.
		return initContext != null ? initContext : innerGetContext( null );
	}

	public void setContext( C context )
	{
		this.context = context;
	}

	public <T> T getWebService( Class<T> clazz, int moduleId )
	{
		return getContext().getPort( clazz, moduleId );
	}

	/**
	 * Выполняет действие с именем command; неизвестное имя игнорируется.
	 */
	public void performAction( String command )
	{
		// действие может прийти раньше отложенного создания компонентов
		buildInContext();
		// An unknown command gives a null action, so nothing happens.
		Action action = getActionMap().get( command );
		if( action != null )
		{
			action.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, command ) );
		}
	}

	/**
	 * Открывает эту панель (форму) в редакторе, в котором она лежит.
	 */
	public void performActionOpen()
	{
		BGEditor editor = getEditor();
		if( editor != null )
		{
			editor.showForm( getName() );
		}
		// Edit mode is turned on even when no enclosing BGEditor exists.
		setEdit( true );
	}

	/**
	 * Закрывает форму: редактор возвращается к основной форме.
	 */
	public void performActionClose()
	{
		BGEditor editor = getEditor();
		if( editor != null )
		{
			editor.showMainForm();
		}
		setEdit( false );
	}

	private BGEditor getEditor()
	{
		// Returns the nearest enclosing BGEditor, or null when the panel is not inside one.
		return (BGEditor)SwingUtilities.getAncestorOfClass( BGEditor.class, this );
	}

	/**
	 * Режим редактирования (свойство "edit"): действия панели, кроме ok и cancel, недоступны.
	 */
	protected void setEdit( boolean edit )
	{
		boolean old = this.edit;
		this.edit = edit;
		for( String key : actionKeys )
		{
			// Keys are matched by suffix, so prefixed keys such as "x.ok" also stay enabled. By
			// contrast, "refresh" and "x.delete" are disabled while editing.
			if( !key.endsWith( "ok" ) && !key.endsWith( "cancel" ) )
			{
				getActionMap().get( key ).setEnabled( !edit );
			}
		}
		// firePropertyChange notifies listeners only if the old and new values differ.
		firePropertyChange( "edit", old, edit );
	}

	/**
	 * Имена действий панели в порядке создания.
	 */
	public List<String> getActionKeys()
	{
		return actionKeys;
	}

	public void tryCall( TryCall call )
	{
		try
		{
			// Exceptions are shown in an error dialog and are not rethrown.
			call.callThrows();
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
		}
	}

	/**
	 * Обработчик действия.
	 */
	@FunctionalInterface
	public interface ActionHandler
	{
		void actionPerformed( ActionEvent e )
			throws Exception;
	}

	/**
	 * Действие панели: регистрируется в панели под именем [prefix.]command,
	 * ошибка выполнения показывается пользователю.
	 */
	public abstract class DefaultAction
		extends AbstractAction
	{
		public DefaultAction( String command, String title )
		{
			this( AbstractBGUPanel.this, null, command, title, null, null );
		}

		public DefaultAction( String command, String title, Icon icon )
		{
			this( AbstractBGUPanel.this, null, command, title, icon, null );
		}

		protected DefaultAction( AbstractBGUPanel<C, P> panel, String prefix, String command, String title, Icon icon, KeyStroke keyStroke )
		{
			super( title );
			// Example: prefix "tariff" and command "refresh" give the key "tariff.refresh". A null
			// or empty prefix gives "refresh".
			String key = prefix != null && prefix.length() > 0 ? prefix + "." + command : command;
			putValue( ACTION_COMMAND_KEY, key );
			putValue( SHORT_DESCRIPTION, title );
			if( icon != null )
			{
				putValue( SMALL_ICON, icon );
			}
			// The panel's hook runs before the accelerator is set and before the action is
			// registered.
			panel.initAction( this, command, keyStroke );
			// Only unprefixed keys get an accelerator and an input-map binding, so a prefixed
			// action has no keyboard shortcut.
			if( keyStroke != null && key.equals( command ) )
			{
				putValue( ACCELERATOR_KEY, keyStroke );
				// With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, the key works while focus is anywhere
				// inside the panel. The input map maps the stroke to the key, and the action map
				// maps the key to this action.
				panel.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( keyStroke, key );
			}
			// A second action with the same key replaces the first in the action map but stays
			// listed once.
			if( !panel.actionKeys.contains( key ) )
			{
				panel.actionKeys.add( key );
			}
			panel.getActionMap().put( key, this );
		}

		public abstract void actionPerformedImpl( ActionEvent e )
			throws Exception;

		/**
		 * Во время выполнения контекст панели - текущий.
		 */
		@Override
		public void actionPerformed( ActionEvent e )
		{
			// Each run is bracketed with the context that is current when it runs, unlike the
			// deferred build. Any error goes to a dialog.
			beforeAsyncJbInit( getContext() );
			try
			{
				actionPerformedImpl( e );
			}
			catch( Exception ex )
			{
				ClientUtils.showErrorMessageDialog( ex );
			}
			finally
			{
				afterAsyncJbInit();
			}
		}

		public DefaultAction setIcon( Icon icon )
		{
			putValue( SMALL_ICON, icon );
			return this;
		}
	}

	/**
	 * Действие с обработчиком.
	 */
	public class BGDefaultAction
		extends DefaultAction
	{
		private final ActionHandler handler;

		public BGDefaultAction( AbstractBGUPanel<C, P> panel, String command, String title, ActionHandler handler )
		{
			this( panel, null, command, title, null, handler );
		}

		protected BGDefaultAction( AbstractBGUPanel<C, P> panel, String prefix, String command, String title, KeyStroke keyStroke, ActionHandler handler )
		{
			super( panel, prefix, command, title, null, keyStroke );
			this.handler = handler;
		}

		@Override
		public void actionPerformedImpl( ActionEvent e )
			throws Exception
		{
			// A null handler causes a NullPointerException, which actionPerformed shows in its
			// error dialog.
			handler.actionPerformed( e );
		}
	}

	/**
	 * Обновление (F5).
	 */
	public class BGActionRefresh
		extends BGDefaultAction
	{
		public BGActionRefresh( ActionHandler handler )
		{
			this( AbstractBGUPanel.this, null, "Обновить", handler );
		}

		public BGActionRefresh( AbstractBGUPanel<C, P> panel, ActionHandler handler )
		{
			this( panel, null, "Обновить", handler );
		}

		public BGActionRefresh( String prefix, String title, ActionHandler handler )
		{
			this( AbstractBGUPanel.this, prefix, title, handler );
		}

		private BGActionRefresh( AbstractBGUPanel<C, P> panel, String prefix, String title, ActionHandler handler )
		{
			// The command is always "refresh", and the title is only the displayed name. F5 is
			// bound only when there is no prefix.
			super( panel, prefix, "refresh", title, KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0 ), handler );
		}
	}

	/**
	 * Создание (Insert).
	 */
	public class BGActionNew
		extends BGDefaultAction
	{
		public BGActionNew( ActionHandler handler )
		{
			this( AbstractBGUPanel.this, null, "Добавить", handler );
		}

		public BGActionNew( AbstractBGUPanel<C, P> panel, ActionHandler handler )
		{
			this( panel, null, "Добавить", handler );
		}

		public BGActionNew( String prefix, String title, ActionHandler handler )
		{
			this( AbstractBGUPanel.this, prefix, title, handler );
		}

		private BGActionNew( AbstractBGUPanel<C, P> panel, String prefix, String title, ActionHandler handler )
		{
			// The command is always "new". Insert is bound only when there is no prefix.
			super( panel, prefix, "new", title, KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, 0 ), handler );
		}
	}

	/**
	 * Редактирование (F4).
	 */
	public class BGActionEdit
		extends BGDefaultAction
	{
		public BGActionEdit( ActionHandler handler )
		{
			this( AbstractBGUPanel.this, null, "Редактировать", handler );
		}

		public BGActionEdit( AbstractBGUPanel<C, P> panel, ActionHandler handler )
		{
			this( panel, null, "Редактировать", handler );
		}

		public BGActionEdit( String prefix, String title, ActionHandler handler )
		{
			this( AbstractBGUPanel.this, prefix, title, handler );
		}

		private BGActionEdit( AbstractBGUPanel<C, P> panel, String prefix, String title, ActionHandler handler )
		{
			// The command is always "edit". F4 is bound only when there is no prefix.
			super( panel, prefix, "edit", title, KeyStroke.getKeyStroke( KeyEvent.VK_F4, 0 ), handler );
		}
	}

	/**
	 * Удаление (Delete).
	 */
	public class BGActionDelete
		extends BGDefaultAction
	{
		public BGActionDelete( ActionHandler handler )
		{
			this( AbstractBGUPanel.this, null, "Удалить", handler );
		}

		public BGActionDelete( AbstractBGUPanel<C, P> panel, ActionHandler handler )
		{
			this( panel, null, "Удалить", handler );
		}

		public BGActionDelete( String prefix, String title, ActionHandler handler )
		{
			this( AbstractBGUPanel.this, prefix, title, handler );
		}

		private BGActionDelete( AbstractBGUPanel<C, P> panel, String prefix, String title, ActionHandler handler )
		{
			// The command is always "delete". The Delete key is bound only when there is no
			// prefix.
			super( panel, prefix, "delete", title, KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), handler );
		}
	}
}
