/*
 * Exposes operations on entity specs, spec attributes and attribute list items as a web service,
 * each wrapped in the base service's tryReturn or tryCall. Specs and single attributes go through
 * directories from the service context, held in fields. Attribute listings instead build an
 * EntitySpecAttrDao directly on the service connection. List items use a directory obtained on
 * each call, with the given id as its second argument. Deleting an attribute first checks that no
 * entity spec links it and that ProductSpecDao reports no related values, and only then deletes
 * it.
 */
package ru.seltevo.oss.kernel.entity.server.service;

import jakarta.jws.WebService;

import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.dto.EntitySpecDTO;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecType;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;
import ru.seltevo.oss.kernel.entity.server.bean.EntitySpecAttrDao;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductSpecDao;

@WebService( endpointInterface = "ru.seltevo.oss.kernel.entity.common.service.EntityService" )
public class EntityServiceImpl
	extends AbstractService
	implements EntityService
{
	private Directory<EntitySpec> entitySpecDirectory;
	private Directory<EntitySpecAttr> entitySpecAttrDirectory;

	private Directory<EntitySpec> getEntitySpecDirectory() throws BGException {
		return Optional.ofNullable(entitySpecDirectory)
				.orElse(entitySpecDirectory = context.getDirectory(EntitySpec.class, 0));
	}

	private Directory<EntitySpecAttr> getEntitySpecAttrDirectory() throws BGException {
		return Optional.ofNullable(entitySpecAttrDirectory)
				.orElse(entitySpecAttrDirectory = context.newDirectory(EntitySpecAttr.class, 0));
	}

	@Override
	public EntitySpec entitySpecGet(int id) throws BGException {
		return tryReturn( () ->
			getEntitySpecDirectory().getDirectoryItem(id) );
	}

	@Override
	public List<EntitySpec> entitySpecList() throws BGException {
		return tryReturn( () ->
			getEntitySpecDirectory().directoryItems() );
	}

	@Override
	public List<EntitySpecDTO> entitySpecDtoList() throws BGException {
		// Maps each spec from the directory to its DTO, keeping the directory's order.
		return tryReturn(() ->
			getEntitySpecDirectory().directoryItems().stream()
					.map(EntitySpec::toEntitySpecDTO)
					.toList() );
	}

	@Override
	public int entitySpecUpdate(EntitySpec entitySpec) throws BGException {
		return tryReturn( () ->
			getEntitySpecDirectory().updateDirectoryItem(entitySpec).getId() );
	}

	@Override
	public EntitySpecAttr entitySpecAttrGet(int id) throws BGException {
		return tryReturn( () ->
			getEntitySpecAttrDirectory().getDirectoryItem(id) );
	}

	@Override
	public List<EntitySpecAttr> entitySpecAttrList() throws BGException {
		// Listing uses a fresh DAO on the service connection rather than the attribute directory.
		return tryReturn( () ->
			new EntitySpecAttrDao(getConnection()).directoryItems() );
	}

	@Override
	public List<EntitySpecAttr> entitySpecAttrListByType( int type ) throws BGException {
		return tryReturn( () ->
			new EntitySpecAttrDao(getConnection()).listByType(type) );
	}

	@Override
	public int entitySpecAttrUpdate(EntitySpecAttr entitySpecAttr) throws BGException {
		return tryReturn( () ->
			getEntitySpecAttrDirectory().updateDirectoryItem(entitySpecAttr).getId() );
	}

	@Override
	public List<EntitySpecAttrListItem> entitySpecAttrListItemList(int entitySpecId ) throws BGException {
		// The entitySpecId argument serves as the directory key here. Each call asks the context
		// for the directory again rather than keeping it in a field.
		return tryReturn( () ->
			context.getDirectory(EntitySpecAttrListItem.class, entitySpecId ).directoryItems() );
	}

	@Override
	public int entitySpecAttrListItemUpdate(int entitySpecId, EntitySpecAttrListItem item ) throws BGException {
		return tryReturn( () ->
			context.getDirectory(EntitySpecAttrListItem.class, entitySpecId).updateDirectoryItem(item).getId() );
	}

	@Override
	public void entitySpecAttrListItemDelete( int entitySpecId, int id ) throws BGException {
		tryCall( () ->
			context.getDirectory(EntitySpecAttrListItem.class, entitySpecId).deleteDirectoryItem(id) );
	}

	@Override
	public void entitySpecAttrDelete( int id ) throws BGException {
		// Both checks run before the delete, and if either fails it throws a BGMessageException
		// with a user-facing message, so nothing is deleted.
		tryCall( () -> {
			// an attribute linked to an entity spec can't be deleted
			for( EntitySpec s : entitySpecList() ) {
				for( AbstractSpecAttr a : s.getAttributeList() ) {
					if( a.getId() == id )
						throw new BGMessageException("Невозможно удалить, т.к. атрибут привязан к сущности.");
				}
			}

			// The DAO is opened in try-with-resources and closed after the delete, whether the
			// delete succeeds or throws.
			try(var productSpecDao = new ProductSpecDao(getConnection()) ) {
				if ( !productSpecDao.checkEntitySpecAttrDelete(id) )
					throw new BGMessageException("Невозможно удалить, т.к. существуют связанные значения.");

				getEntitySpecAttrDirectory().deleteDirectoryItem(id);
			}
		});
	}

	@Override
	public EntityAttrAddress entityAttrAddressGet(int entityId, int entitySpecId, EntitySpecType entitySpecType, int moduleId) throws BGException {
		return null;
	}
}
