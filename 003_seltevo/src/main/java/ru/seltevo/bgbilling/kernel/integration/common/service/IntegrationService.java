package ru.seltevo.bgbilling.kernel.integration.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.integration.common.bean.Register;
import ru.seltevo.bgbilling.kernel.integration.common.bean.RegisterItem;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.model.SearchResult;

/**
 * XmlSeeAlso makes JAXB bind these types when they appear inside generic results such as
 * SearchResult and Result.
 */
@WebService
@XmlSeeAlso( { KeyValue.class, RegisterItem.class, Register.class, Result.class } )
public interface IntegrationService
{
	/**
	 * Возвращает список признаков доступности шаблонов загрузки
	 *
	 * @param registerType тип реестра
	 * @return список шаблонов загрузки
	 * @throws BGException
	 */
	@WebMethod
	public List<KeyValue> getLoadPatternList( @WebParam( name = "registerType" ) int registerType )
		throws BGException;

	/**
	 * Возвращает список загруженных реестров в заданом интервале
	 *
	 * @param registerType тип реестра
	 * @param period период выборки
	 * @return список реестров
	 * @throws BGException
	 */
	@WebMethod
	public SearchResult<Register> searchRegistersRowList( @WebParam( name = "registerType" ) int registerType, @WebParam( name = "period" ) Period period )
		throws BGException;

	/**
	 * Загрузить и обработать реестр
	 *
	 * @param patternId идентификатор шаблона загрузки. Если <code>null</code>, то будет запрошен у пользователя
	 * @param registerType тип реестра
	 * @param file файл реестра
	 * @param regDate дата реестра
	 * @param regTitle номер реестра
	 * @return идентификатор загруженного реестра
	 * @throws BGException
	 */
	@WebMethod
	public int loadRegister( @WebParam( name = "patternId" ) String patternId, @WebParam( name = "registerType" ) int registerType, @WebParam( name = "file" ) String file, @WebParam( name = "date" ) Date regDate, @WebParam( name = "title" ) String regTitle )
		throws BGException;

	/**
	 * Удалить реестр
	 * @param id идентификатор реестра
	 * @param registerType тип реестра
	 * @throws BGException
	 */
	@WebMethod
	public void deleteRegister( @WebParam( name = "registerType" ) int registerType, @WebParam( name = "registerId" ) int id )
		throws BGException;

	/**
	 * Возвращает список обработанных записей заданого реестра
	 * @param registerId идентификатор реестра
	 * @return список обработанных записей
	 * @throws BGException
	 */
	@WebMethod
	public Result<RegisterItem> registerItems( @WebParam( name = "registerId" ) int registerId )
		throws BGException;

	/**
	 * Очистить результаты обработки реестра
	 * @param registerId идентификатор реестра
	 * @throws BGException
	 */
	@WebMethod
	void rollbackRegister( @WebParam( name = "registerType" ) int registerType, @WebParam( name = "registerId" ) int registerId )
		throws BGException;

	/**
	 * Обработка поступивших реестров
	 * @param registerId идентификатор реестра
	 * @throws BGException
	 */
	@WebMethod
	public void processRegister( @WebParam( name = "registerType" ) int registerType, @WebParam( name = "registerId" ) int registerId )
		throws BGException;
}
