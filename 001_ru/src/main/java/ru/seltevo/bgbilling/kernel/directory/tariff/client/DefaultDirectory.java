/*
 * Base for read-only directories of code and title pairs. init delegates to the subclass's
 * loadDir, which fills items, usually from a document that getDoc fetches through TransferManager.
 * Lookups scan items linearly, renameValue changes nothing, and the name comes only from setName.
 */
package ru.seltevo.bgbilling.kernel.directory.tariff.client;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.common.model.IdTitle;
import seltevo.billing.module.admin.TransferManager;

/**
 * Справочник кодов и названий, загружаемый с сервера при init; наследник загружает items в loadDir.
 */
public abstract class DefaultDirectory
	implements Directory
{
	protected List<IdTitle> items = new ArrayList<>();

	/**
	 * Starts empty, so toString and getName return "" until setName is called.
	 */
	private String name = "";

	protected abstract void loadDir( int moduleId );

	protected Document getDoc( Request request )
	{
		return TransferManager.getDocument( request );
	}

	@Override
	public void init( int moduleId )
	{
		loadDir( moduleId );
	}

	@Override
	public String getValue( int code )
	{
		// The first item with a matching code wins; an unknown code gives null.
		return items.stream().filter( item -> item.getId() == code ).map( IdTitle::getTitle ).findFirst().orElse( null );
	}

	@Override
	public int getCode( String title )
	{
		// Titles are matched with equals, so the match is exact and case-sensitive; an unknown
		// title gives -1.
		return items.stream().filter( item -> item.getTitle().equals( title ) ).mapToInt( IdTitle::getId ).findFirst().orElse( -1 );
	}

	@Override
	public List<IdTitle> getItems()
	{
		return items;
	}

	/**
	 * Переименование не поддерживается (как добавление и удаление в ModuleTariffDirectory):
	 * справочник повторяет список сервера.
	 */
	@Override
	public void renameValue( int code, String newName )
	{
	}

	@Override
	public void setName( String value )
	{
		this.name = value;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
