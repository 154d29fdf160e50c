package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.status.server.ContractStatusList;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList.OptionItem;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffVarRuntimeMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.oss.systems.inventory.product.server.ProductPeriodRuntimeList;

/**
 * Абстрактный класс для определения параметров услуг.
 *
 * Для определения списка услуг, доступных договору и их параметров
 * проваливается по дереву тарифа начиная с корня и собирает
 * список услуг - {@link ServiceCost},
 * удовлетворящий всем условиям тарифной карты.
 *
 */
public abstract class AbstractTariffRequest<S extends ServiceCost>
{
	protected ConnectionSet connectionSet;
	public final int moduleId;
	public final long sessionId;
	public final List<Integer> contractLabelIds;

	private final int contractId;
	private final int domainId;
	private byte faceType = 0;
	private int objectId = 0;
	private Period contractPeriod;
	private List<ContractTariffVar> contractTariffVars = Collections.emptyList(); // параметры тарифа

	// карта: ключ - serviceId, значение - список услуг с такой serviceId
	protected Map<Integer, List<S>> serviceCostMap = new HashMap<>( 8 );

	public S serviceCost = null; // услуга для расчета стоимости

	private int accountingMonthDays; // количество дней в расчетном месяце

	private Calendar time;
	private int timeRangeId;
	private boolean accepted;

	private boolean infoEnable = true; // маркер включения записи в буфер информации
	private StringBuilder errors = null; // буфер для ошибок
	private StringBuilder info = null; // буфер для сообщений

	protected ProductPeriodRuntimeList contractProductPeriodRuntimeList;
	protected ProductPeriodRuntimeList productPeriodRuntimeList;

	/** ИД учетного периода */
	public final int accountingPeriodId;

	/** Начало учетного периода 00:00 */
	public final long accountingPeriodMillisFrom;

	/** Конец учетного периода 23:59:59 */
	public final long accountingPeriodMillisTo;

	public final ContractStatusList suspendedPeriodList;
	private ContractTariffOptionList contractTariffOptions;

	private Map<Integer, OptionItem> currentTariffOptionMap = null;
	private long currentTariffOptionMapMillis;

	/**
	 * Опции на текущую дату
	 */
	@Deprecated
	public Map<Integer, OptionItem> tariffOptionMap = null;

	private TariffModuleTreeSet.Entry tariffTreeSetEntry;

	// карта: ключ - класс, значение - набор уникальных ключей
	private Map<Class<?>, Set<Long>> acceptedSetMap;

	/**
	 * Создание запроса для учетного периода без учета подключенных продуктов.
	 *
	 * @param domainId домен
	 * @param moduleId модуль
	 * @param contractId договор
	 * @param contractLabelIds метки договора
	 */
	public AbstractTariffRequest( int domainId, int moduleId, int contractId, List<Integer> contractLabelIds )
	{
		this( domainId, moduleId, contractId, contractLabelIds, 0, null, 0, 0, 0, null );
	}

	/**
	 * Создание запроса для учетного периода с учетом подключенных продуктов.
	 *
	 * @param domainId домен
	 * @param moduleId модуль
	 * @param contractId договор
	 * @param contractLabelIds метки договора
	 * @param sessionId ид сессии
	 * @param productPeriodRuntimeList список подключений на договор
	 */
	public AbstractTariffRequest( int domainId, int moduleId, int contractId, List<Integer> contractLabelIds, long sessionId,
			ProductPeriodRuntimeList productPeriodRuntimeList )
	{
		this( domainId, moduleId, contractId, contractLabelIds, sessionId, productPeriodRuntimeList, 0, 0, 0, null );
	}

	/**
	 * Создание запроса для расчетного периода.
	 *
	 * @param domainId домен.
	 * @param moduleId модуль.
	 * @param contractId договор.
	 * @param contractLabelIds метки договора.
	 * @param sessionId ид сессии.
	 * @param productPeriodRuntimeList подключения на договор.
	 * @param accountingPeriodId ид учетного периода.
	 * @param accountingPeriodMillisFrom начало учетного периода 00:00:00.
	 * @param accountingPeriodMillisTo конец учетного периода 23:59:59.
	 * @param suspendedPeriodList период приостановки договора.
	 */
	public AbstractTariffRequest( int domainId, int moduleId, int contractId, List<Integer> contractLabelIds, long sessionId,
			ProductPeriodRuntimeList productPeriodRuntimeList,
			int accountingPeriodId, long accountingPeriodMillisFrom, long accountingPeriodMillisTo, ContractStatusList suspendedPeriodList )
	{
		this.domainId = domainId;
		this.moduleId = moduleId;
		this.contractId = contractId;
		this.contractLabelIds = contractLabelIds;
		this.sessionId = sessionId;
		this.productPeriodRuntimeList = productPeriodRuntimeList;
		this.suspendedPeriodList = suspendedPeriodList;
		this.accountingPeriodId = accountingPeriodId;
		this.accountingPeriodMillisFrom = accountingPeriodMillisFrom;
		this.accountingPeriodMillisTo = accountingPeriodMillisTo;
	}

	/**
	 * Создается запрос со списком услуг.
	 *
	 * @param moduleId ИД модуля
	 * @param contractId ИД договора
	 * @param sessionId ИД сессии
	 */
	public AbstractTariffRequest( int moduleId, int contractId, long sessionId )
	{
		this( 0, moduleId, contractId, new ArrayList<Integer>(), sessionId, null, 0, 0, 0, null );
	}

	/**
	 * Очистка каждого набора (Set) от ранее использованных уникальных значений.
	 */
	public final void acceptedSetClear()
	{
		if (acceptedSetMap != null)
		{
			for (Set<Long> set : acceptedSetMap.values())
			{
				set.clear();
			}
		}
	}

	/**
	 * Установка переданной карты с классами и уникальными ключами (массив услуг).
	 *
	 * @param newAcceptedSetMap переданная карта с классами и уникальными ключами
	 */
	public final void acceptedSetPop( Map<Class<?>, Set<Long>> newAcceptedSetMap )
	{
		acceptedSetMap = newAcceptedSetMap;
	}

	/**
	 * Возвращение установленной карты с классами и уникальными ключами (массив услуг).
	 *
	 * Предварительно ранее установленная карта заносится во временную переменную, а текущая ссылается на null.
	 *
	 * @return ранее установленная карта с классами и уникальными ключами
	 */
	public final Map<Class<?>, Set<Long>> acceptedSetPush()
	{
		// Hands over the current map and nulls the field, so the next getAcceptedSet call starts
		// an empty map instead of reusing these keys.
		Map<Class<?>, Set<Long>> result = acceptedSetMap;
		acceptedSetMap = null;
		return result;
	}

	/**
	 * Запись ошибки в коллекцию.
	 *
	 * @param error ошибка для записи
	 */
	public void addError( String error )
	{
		if( this.errors == null )
			this.errors = new StringBuilder();
		this.errors.append( error ).append( "; " );
	}

	/**
	 * Запись сообщения в коллекцию информации.
	 *
	 * @param info сообщение для записи в коллекцию информации
	 */
	public void addInfo( String info )
	{
		if( this.info == null )
			this.info = new StringBuilder();
		this.info.append( info ).append( "\n" );
	}

	/**
	 * Добавление в список (массив) определенных услуг текущую услугу.
	 *
	 * Если список с определенным ID услуги уже существует в карте
	 * услуг, то текущая услуга добавляется в конец списка.
	 * Иначе в карту услуг заносится новая запись с новым списком
	 * услуг. В этот список заносится текущая услуга.
	 *
	 * @param serviceCost текущая услуга
	 */
	public void addServiceCost(S serviceCost)
	{
		List<S> serviceCostList = getServiceCost().get( serviceCost.serviceId );
		if( serviceCostList == null )
			setServiceCost( serviceCost.serviceId, serviceCostList = new ArrayList<>() );
		serviceCostList.add( serviceCost );
	}

	/**
	 * Получение конкретного набора (Set) уникальных значений по классу.
	 *
	 * @return набор уникальных значений
	 */
	public final Set<Long> getAcceptedSet(Class<?> clazz )
	{
		// The map and each per-class set are created lazily on first use, so a request that never
		// asks for an accepted set allocates nothing.
		if( acceptedSetMap == null )
			acceptedSetMap = new HashMap<>( 8 );
		Map<Class<?>, Set<Long>> acceptedSetMap = this.acceptedSetMap;
		Set<Long> acceptedSet = acceptedSetMap.get( clazz );
		if( acceptedSet == null )
			acceptedSetMap.put( clazz, acceptedSet = new HashSet<>( 8 ) );
		return acceptedSet;
	}

	public int getAccountingMonthDays() {
		return accountingMonthDays;
	}

	private long activeProductIdsMillis;
	private Set<Integer> activeProductIds;

	/**
	 * Возвращает набор идентификаторов продуктов, актуальных на текущие дату/время.
	 *
	 * @return набор идентификаторов продуктов, актуальных на текущие дату/время.
	 */
	private Set<Integer> getActiveProductSpecIds()
	{
		// Cached by the exact millisecond of the request time; any change to time rebuilds the
		// set, the same time reuses it. Requires time to be set, or this throws.
		long time = getTime().getTimeInMillis();
		if( activeProductIdsMillis != time )
		{
			Set<Integer> result = new HashSet<>();
			if( contractProductPeriodRuntimeList != null )
			{
				contractProductPeriodRuntimeList.activeProductSpecIds( time, result, null );
			}
			if( productPeriodRuntimeList != null )
			{
				productPeriodRuntimeList.activeProductSpecIds( time, result, null );
			}
			// An empty result is swapped for the shared immutable empty set, so callers must not
			// add to the returned set.
			if( result.size() > 0 )
				activeProductIds = result;
			else
				activeProductIds = Collections.emptySet();
			// The cache key starts at 0, so a request whose time is exactly epoch 0 would return
			// the still-null set on first call.
			activeProductIdsMillis = time;
		}
		return activeProductIds;
	}

	/**
	 * Возвращает набор идентификаторов продуктов, которые удовлетворяют условию predicate, активных на заданную дату/время millis.
	 *
	 * @param millis момент времени на который выполняется фильтрация.
	 * @param predicate выражение для фильтрации подключений.
	 *
	 * @return набор идентификаторов продуктов, которые удовлетворяют условию predicate, активных на заданную дату/время millis.
	 */
	public Set<Integer> getActiveProductSpecIds( final long millis, Predicate<ProductPeriodRuntimeList.ProductPeriodItem> predicate )
	{
		// Without a predicate and with millis equal to the request time the cached set is
		// returned.
		if( predicate == null && millis == getTime().getTimeInMillis() )
			return getActiveProductSpecIds();
		// Otherwise nothing is cached: a new set is built on every call from both the
		// contract and the request product lists.
		Set<Integer> result = new HashSet<>();
		if( contractProductPeriodRuntimeList != null )
		{
			contractProductPeriodRuntimeList.activeProductSpecIds( millis, result, predicate );
		}
		if( productPeriodRuntimeList != null )
		{
			productPeriodRuntimeList.activeProductSpecIds( millis, result, predicate );
		}
		return result;
	}

	/**
	 * <p>Returns the connection of the field <code>connectionSet</code>.</p>
	 *
	 * @return a {@link Connection} object.
	 */
	public Connection getConnection()
	{
		return connectionSet.getConnection();
	}

	/**
	 * <p>Getter for the field <code>connectionSet</code>.</p>
	 *
	 * @return a {@link ConnectionSet} object.
	 */
	public ConnectionSet getConnectionSet()
	{
		return connectionSet;
	}

	/**
	 * <p>Getter for the field <code>contractId</code>.</p>
	 *
	 * @return a int.
	 */
	public int getContractId()
	{
		return contractId;
	}

	protected Period getContractPeriod()
	{
		return contractPeriod;
	}

	/**
	 * <p>getContractTariffOptions.</p>
	 *
	 * @return a {@link ContractTariffOptionList} object.
	 */
	public ContractTariffOptionList getContractTariffOptions()
	{
		return contractTariffOptions;
	}

	/**
	 * <p>Getter for the field <code>contractTariffVars</code>.</p>
	 *
	 * @return a {@link List} object.
	 */
	public List<ContractTariffVar> getContractTariffVars()
	{
		return contractTariffVars;
	}

	/**
	 * <p>getContractTariffVarValue.</p>
	 *
	 * @param tariffVarId a int.
	 * @return a {@link String} object.
	 */
	public String getContractTariffVarValue( int tariffVarId)
	{
		ContractTariffVar contractTariffVar = null;
		if (contractTariffVars != null)
			contractTariffVar = contractTariffVars.stream().filter( item -> item.getTariffVar().getId() == tariffVarId ).findFirst().orElse( null );
		// A contract variable with a null value falls through to the tariff variable default at
		// the request date; the result is null when neither exists.
		if( contractTariffVar != null && contractTariffVar.getValue() != null )
		{
			return contractTariffVar.getValue();
		}
		return TariffVarRuntimeMap.getInstance().opt(tariffVarId, getLocalTime()).map( TariffVar::getDefaultValue )
				.orElse( null );
	}
	/**
	 * <p>Getter for the field <code>domainId</code>.</p>
	 *
	 * @return a int.
	 */
	public int getDomainId()
	{
		return domainId;
	}

	/**
	 * <p>Getter for the field <code>errors</code>.</p>
	 *
	 * @return a {@link String} object.
	 */
	public String getErrors()
	{
		// Drops the trailing "; " added by addError, so "a; b; " is returned as "a; b".
		return (errors != null && errors.length() > 0) ? errors.substring( 0, errors.length() - 2 ) : "";
	}

	/**
	 * <p>Getter for the field <code>faceType</code>.</p>
	 *
	 * @return a byte.
	 */
	public byte getFaceType()
	{
		return faceType;
	}

	/**
	 * Возвращает заполненный список информации.
	 *
	 * @return список информации.
	 */
	private CharSequence getInfo()
	{
		// Drops the final newline added by addInfo.
		return (info != null && info.length() > 0) ? info.subSequence( 0, info.length() - 1 ) : "";
	}

	/**
	 * Возвращает {@link LocalDate} текущего времени в зависимости от часового пояса.
	 *
	 * @return экземпляр {@link LocalDate} с текущим временем.
	 */
	public LocalDate getLocalTime() {
		// Throws if time has not been set yet.
		return TimeUtils.convertDateToLocalDate(time.getTime());
	}

	/**
	 * <p>Getter for the field <code>objectId</code>.</p>
	 *
	 * @return a int.
	 */
	public int getObjectId()
	{
		return objectId;
	}

	/**
	 * <p>Getter for the field <code>serviceCost</code>.</p>
	 *
	 * @return a {@link Map} object.
	 */
	public Map<Integer, List<S>> getServiceCost()
	{
		return serviceCostMap;
	}

	/**
	 * Получение полного массива услуг по договору.
	 *
	 * Массив услуг созается заново на основании карты услуг.
	 * При переносе элементов из карты по ключу в связанном списке вызывается
	 * {@link java.util.List#addAll(java.util.Collection)}
	 * для корректного перемещения элементов искомых услуг.
	 *
	 * @return полный список услуг
	 */
	public Collection<S> getServiceCostList()
	{
		Collection<S> result = new ArrayList<>();
		for( List<S> me : serviceCostMap.values() )
		{
			result.addAll( me );
		}
		return result;
	}

	/**
	 * <p>Опции договора на текущее время запроса.</p>
	 *
	 * @return a {@link Map} object.
	 */
	public Map<Integer, OptionItem> getTariffOptionMap()
	{
		return getTariffOptionMap( time.getTimeInMillis() );
	}

	/**
	 * <p>Опции договора на заданное время (результат кешируется по времени).</p>
	 *
	 * @param millis дата и время для определения опций
	 * @return a {@link Map} object.
	 */
	public Map<Integer, OptionItem> getTariffOptionMap( final long millis )
	{
		// Same caching rule as the product set: keyed by millis, rebuilt when it changes, and the
		// initial key of 0 leaves a null map for a request at epoch 0.
		if( currentTariffOptionMapMillis != millis )
		{
			if( contractTariffOptions != null )
			{
				// Both period bounds are the same instant, so this asks for options in force at
				// that moment.
				Map<Integer, OptionItem> result = contractTariffOptions.map( millis, millis );
				// A null or empty result becomes the immutable empty map; callers must not modify
				// the returned map.
				if( result != null && result.size() > 0 )
					currentTariffOptionMap = result;
				else
					currentTariffOptionMap = Collections.emptyMap();
			}
			else
			{
				currentTariffOptionMap = Collections.emptyMap();
			}
			currentTariffOptionMapMillis = millis;
		}
		return currentTariffOptionMap;
	}

	/**
	 * Возврат текущей записи дерева вариантов тарифного плана.
	 *
	 * @return текущий узел тарифного плана
	 */
	public TariffModuleTreeSet.Entry getTariffTreeSetEntry()
	{
		return tariffTreeSetEntry;
	}

	/**
	 * <p>Getter for the field <code>time</code>.</p>
	 *
	 * @return a {@link Calendar} object.
	 */
	public Calendar getTime()
	{
		return time;
	}

	/**
	 * <p>Getter for the field <code>timeRangeId</code>.</p>
	 *
	 * @return a int.
	 */
	public int getTimeRangeId()
	{
		return timeRangeId;
	}

	/**
	 * Возвращает маркер, разрешающий перемещение к следующему листу.
	 *
	 * @return истина - переходим к следующему листу
	 */
	public boolean isAccepted()
	{
		return accepted;
	}

	/**
	 * <p>Getter for the field <code>infoEnable</code>.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isInfoEnabled()
	{
		return infoEnable;
	}

	/**
	 * Установка возврата текущего узла, разрешающей перемещение к следующему
	 * узлу в дереве.
	 *
	 * Текущему маркеру присваивается переданное значение. Возвращает текущий запрос.
	 *
	 * @param accepted новый статус возврата
	 * @return текущий запрос
	 */
	public AbstractTariffRequest<S> setAccepted(boolean accepted)
	{
		this.accepted = accepted;
		return this;
	}

	/**
	 * Установка количества дней в расчетном месяце.
	 *
	 * Текущей переменной присваивается переданное значение.
	 *
	 * @param accountingMonthDays количество дней расчетного месяца
	 * @return текущий запрос
	 */
	public AbstractTariffRequest<S> setAccountingMonthDays(int accountingMonthDays)
	{
		this.accountingMonthDays = accountingMonthDays;
		return this;
	}

	/**
	 * <p>Setter for the field <code>connectionSet</code>.</p>
	 */
	public AbstractTariffRequest<S> setConnectionSet( ConnectionSet connectionSet )
	{
		this.connectionSet = connectionSet;
		return this;
	}

	protected AbstractTariffRequest<S> setContractPeriod( Period contractPeriod){
		this.contractPeriod = contractPeriod;
		return this;
	}

	/**
	 * <p>setContractTariffOptions.</p>
	 */
	public AbstractTariffRequest<S> setContractTariffOptions( ContractTariffOptionList contractTariffOptions )
	{
		this.contractTariffOptions = contractTariffOptions;
		return this;
	}

	/**
	 * <p>Setter for the field <code>contractTariffVars</code>.</p>
	 */
	public AbstractTariffRequest<S> setContractTariffVars( List<ContractTariffVar> contractTariffVars )
	{
		this.contractTariffVars = contractTariffVars;
		return this;
	}

	/**
	 * Установка в текущую переменную нового значения из параметра.
	 *
	 * @param faceType a byte
	 * @return текущий запрос
	 */
	public AbstractTariffRequest<S> setFaceType( byte faceType )
	{
		this.faceType = faceType;
		return this;
	}

	/**
	 * Обновление переменной активности ведения журнала.
	 *
	 * Текущей переменной присваивается новое значение истинности и
	 * возвращается текущий запрос.
	 *
	 * @param value новое значение активности ведения журнала
	 * @return текущий запрос
	 */
	public AbstractTariffRequest<S> setInfoEnable(boolean value)
	{
		infoEnable = value;
		return this;
	}

	/**
	 * Записывает в карту услуг список услуг по соответствующему идентификатору.
	 *
	 * @param serviceCostList список услуг
	 * @return текущий запрос
	 */
	public AbstractTariffRequest<S> setServiceCost( Integer serviceId, List<S> serviceCostList )
	{
		serviceCostMap.put( serviceId, serviceCostList );
		return this;
	}

	/**
	 * <p>setTariffTreeSetEntry.</p>
	 *
	 * @throws SQLException if any.
	 */
	public AbstractTariffRequest<S> setTariffTreeSetEntry( TariffModuleTreeSet.Entry tariffTreeSetEntry ) throws SQLException
	{
		this.tariffTreeSetEntry = tariffTreeSetEntry;
		// Also reloads contractTariffVars for the entry's contract tariff, overwriting any list
		// set earlier; with no connection set or a null entry the old list is kept.
		if( connectionSet != null && tariffTreeSetEntry != null )
		{
			ContractTariffDao contractTariffDao = new ContractTariffDao( connectionSet.getConnection() );
			contractTariffVars = contractTariffDao.getContractTariffVars( tariffTreeSetEntry.getContractTariffId() );
		}
		return this;
	}

	/**
	 * <p>Setter for the field <code>time</code>.</p>
	 */
	public AbstractTariffRequest<S> setTime( Calendar time )
	{
		this.time = time;
		return this;
	}

	/**
	 * <p>Setter for the field <code>timeRangeId</code>.</p>
	 */
	public AbstractTariffRequest<S> setTimeRangeId( int timeRangeId )
	{
		this.timeRangeId = timeRangeId;
		return this;
	}

	/**
	 * Unchecked cast: a wrong class is not detected here but fails with ClassCastException where
	 * the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T> T to( Class<T> clazz )
	{
		return (T) this;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// The parameters block already ends with a newline, so HIST starts on its own line.
		sb.append( "PARAMS: " ).append( toStringRequestParams() );
		sb.append( "HIST: " ).append( getInfo() );
		return sb.toString();
	}

	protected CharSequence toStringRequestParams()
	{
		StringBuilder result = new StringBuilder( 200 ).append("moduleId: ").append(moduleId).append("; contractId: ").append(contractId).append("\n");
		for( List<S> me : serviceCostMap.values() )
		{
			for( S serviceCost : me )
			{
				result.append( serviceCost.toString() ).append( "\n" );
			}
		}

		return result.toString();
	}
}
