package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.ThrowingSupplier;
import ru.seltevo.common.model.IdTitle;

/**
 * Закладка {@link AdminPanel}: таблица записей (код и столбцы {@link #initColumns(Columns)}) с действиями
 * обновления, создания, редактирования (и двойным щелчком) и удаления с подтверждением.
 */
abstract class AdminTablePanel<T>
	extends BGUPanel
{
	protected final Columns tableModel = new Columns();
	private final String select;
	private final Function<T, String> title;

	/**
	 * @param select сообщение, если для редактирования не выбрана запись
	 * @param title название записи в вопросе об удалении
	 */
	AdminTablePanel( String select, Function<T, String> title )
	{
		this.select = select;
		this.title = title;
	}

	protected abstract List<T> items()
		throws Exception;

	/**
	 * Открывает редактор записи item (новой, если null).
	 */
	protected abstract void edit( T item )
		throws Exception;

	protected abstract void delete( T item )
		throws Exception;

	/**
	 * Столбцы после кода; по умолчанию - название.
	 */
	protected void initColumns( Columns columns )
	{
		columns.add( "Название", -1, -1, "title", HorizontalAlignmentTableCellRenderer.LEFT() );
	}

	@Override
	protected void jbInit()
		throws Exception
	{
		BGUTable table = new BGUTable( tableModel );
		// With single selection, edit and delete always act on one row.
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// щелчок и по пустой таблице передаёт ей фокус, и клавиши действий (Insert и др.) доходят до панели
		table.setFillsViewportHeight( true );
		BGSwingUtilites.handleEdit( table, this );
		setLayout( new GridBagLayout() );
		add( new JScrollPane( table ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 3, 3, 3 ), 0, 0 ) );
	}

	@Override
	protected void initActions()
	{
		new BGActionRefresh( e -> tableModel.setData( items() ) );
		new BGActionNew( e -> edit( null ) );
		// Edit without a selection shows the select message, while delete without one does
		// nothing.
		new BGActionEdit( e -> {
			T item = tableModel.getSelectedRow();
			if( item == null )
			{
				ClientUtils.showMessageDialog( select );
			}
			else
			{
				edit( item );
			}
		} );
		new BGActionDelete( e -> {
			T item = tableModel.getSelectedRow();
			// Delete runs only after confirmation, and the refresh runs only if delete returned
			// without an exception.
			if( item != null && ClientUtils.confirmDelete( title.apply( item ) ) )
			{
				delete( item );
				performAction( "refresh" );
			}
		} );
	}

	/**
	 * Модель таблицы: код и столбцы {@link AdminTablePanel#initColumns(Columns)}.
	 */
	protected class Columns
		extends BGTableModel<T>
	{
		Columns()
		{
			// getClass() gives the concrete subclass, so each tab passes its own name.
			super( AdminTablePanel.this.getClass().getName() );
		}

		@Override
		protected void initColumns()
		{
			addColumnId();
			AdminTablePanel.this.initColumns( this );
		}

		/**
		 * Столбец свойства property шириной width (-1 - любой), не шире maxWidth.
		 */
		void add( String title, int width, int maxWidth, String property, TableCellRenderer renderer )
		{
			addColumn( title, width, width, maxWidth, property, true, renderer );
		}
	}

	/**
	 * Действие над записью.
	 */
	@FunctionalInterface
	interface Call<T>
	{
		/**
		 * This works like Consumer, but may throw checked exceptions from server calls.
		 */
		void call( T item )
			throws Exception;
	}

	/**
	 * Записи из одного названия (роли, группы действий), редактор - поле "Название".
	 */
	static class Titles<T extends IdTitle>
		extends AdminTablePanel<T>
	{
		private final String newTitle;
		private final String editTitle;
		private final Supplier<T> create;
		private final ThrowingSupplier<List<T>> list;
		private final Call<T> save;
		private final Call<T> delete;

		/**
		 * @param create новая запись; list, save и delete - список, сохранение и удаление записей на сервере
		 */
		Titles( String select, String newTitle, String editTitle, Supplier<T> create, ThrowingSupplier<List<T>> list, Call<T> save, Call<T> delete )
		{
			// The delete question names the record by its title.
			super( select, IdTitle::getTitle );
			this.newTitle = newTitle;
			this.editTitle = editTitle;
			this.create = create;
			this.list = list;
			this.save = save;
			this.delete = delete;
		}

		@Override
		protected List<T> items()
			throws Exception
		{
			return list.get();
		}

		@Override
		protected void delete( T item )
			throws Exception
		{
			delete.call( item );
		}

		@Override
		protected void edit( T item )
		{
			// A null item means a new record from create, shown with the new-record caption.
			new BGEditorDialog<T>( item != null ? editTitle : newTitle, item != null ? item : create.get() )
			{
				// Inside the dialog, this text field shadows the panel's title function.
				private final BGTextField title = new BGTextField( 40 );

				@Override
				public void doDialogPanel()
				{
					addFieldV( "Название:", title );
					title.setText( data.getTitle() );
				}

				@Override
				public boolean doApply()
					throws Exception
				{
					// The refresh and return are reached only if save returned normally; an
					// exception from save skips them.
					data.setTitle( title.getText() );
					save.call( data );
					performAction( "refresh" );
					return true;
				}
			}.open();
		}
	}
}
