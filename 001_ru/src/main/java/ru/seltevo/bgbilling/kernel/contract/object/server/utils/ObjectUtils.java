package ru.seltevo.bgbilling.kernel.contract.object.server.utils;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;

/**
 * Преобразование параметра объектов между видом сервера ({@link ObjectParam}) и видом справочника
 * ({@link ObjectParameterGroupAttr}); тип в обоих - код EntitySpecAttrType.
 */
public class ObjectUtils
{
	/**
	 * null - для null.
	 */
	public static ObjectParameterGroupAttr convertObjectParamToContractObjectParam( ObjectParam param )
	{
		return param == null ? null
			: new ObjectParameterGroupAttr().setId( param.getId() ).setTitle( param.getTitle() ).setType( param.getTypeId() ).setComment( param.getComment() )
				.setHistory( param.isHistory() );
	}

	/**
	 * Returns null for null. The fields are the same as in the reverse conversion, and the type
	 * code passes unchanged.
	 */
	public static ObjectParam convertContractObjectParamToObjectParam( ObjectParameterGroupAttr attr )
	{
		return attr == null ? null
			: new ObjectParam().setId( attr.getId() ).setTitle( attr.getTitle() ).setTypeId( attr.getType() ).setComment( attr.getComment() )
				.setHistory( attr.isHistory() );
	}
}
