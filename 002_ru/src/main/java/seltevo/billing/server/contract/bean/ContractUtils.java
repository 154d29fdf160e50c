/*
 * Writes contract data as XML through a StAX writer and formats contract titles. The full
 * addContractXML writes the contract's attributes, then the optional parts in a fixed order: super
 * contract, sub contracts, customer, modules, plugins. writeContract is shared by the contract,
 * its super contract and its sub contracts, so each gets the same attributes and, when asked, its
 * parameters. Each method closes every element it opens, so the writer must be at a point where a
 * contract element may start.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.json.JSONObject;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractParameterValueDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractModuleDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.CustomerDao;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * Данные договора для вывода: его номер и XML договора (карточка договора, выгрузка).
 */
public class ContractUtils
{
	/** Элемент состава XML договора: контрагент договора. */
	public static final int CONSIST_CUSTOMER = 10;

	private final Connection con;

	public ContractUtils( Connection con )
	{
		this.con = con;
	}

	/**
	 * Номер договора (с комментарием в скобках, если withComment), defaultTitle - нет такого договора.
	 */
	public String getContractTitle( int contractId, boolean withComment, String defaultTitle )
		throws Exception
	{
		// A code of 0 or below skips the lookup and gives defaultTitle, as does a contract that is
		// not found.
		Contract contract = contractId > 0 ? ContractDao.getContract( con, contractId ) : null;
		if( contract == null )
		{
			return defaultTitle;
		}
		// A blank comment is left out: title A with comment B gives "A [B]", and with a blank
		// comment just "A".
		return withComment && Utils.notBlankString( contract.getComment() ) ? contract.getTitle() + " [" + contract.getComment() + "]" : contract.getTitle();
	}

	/**
	 * Элемент contract с данными договора и, если withParams, его параметрами.
	 */
	public void addContractXML( int contractId, XMLStreamWriter writer, boolean withParams )
		throws Exception
	{
		// Short form with no sub or super contracts and empty sets, so no customer, modules or
		// plugins are written.
		addContractXML( contractId, writer, withParams, false, false, Collections.emptySet(), Collections.emptySet(), Collections.emptySet() );
	}

	/**
	 * Элемент contract: данные договора; withParams - параметры (parameters/parameter), addSub -
	 * субдоговоры (sub/contract), addSuper - супердоговор (super/contract); contractConsist -
	 * дополнительные части ({@link #CONSIST_CUSTOMER} - контрагент), modulesConsist - модули договора
	 * с этими кодами (modules/module); pluginsConsist - плагины с этими кодами (данных договора у
	 * плагинов нет, выводятся только их коды).
	 */
	public void addContractXML( int contractId, XMLStreamWriter writer, boolean withParams, boolean addSub, boolean addSuper, Set<Integer> contractConsist,
		Set<Integer> modulesConsist, Set<Integer> pluginsConsist )
		throws Exception
	{
		ContractDao contractDao = new ContractDao( con, 0 );
		Contract contract = contractDao.get( contractId );
		// An unknown contract writes nothing at all, not even an empty element.
		if( contract == null )
		{
			return;
		}
		writer.writeStartElement( "contract" );
		writeContract( writer, contract, withParams );

		// The super contract is written only when its code is positive and it loads. Its own super
		// and sub contracts are not nested, because writeContract does not recurse.
		if( addSuper && contract.getSuperContractId() > 0 )
		{
			Contract superContract = contractDao.get( contract.getSuperContractId() );
			if( superContract != null )
			{
				writer.writeStartElement( "super" );
				writer.writeStartElement( "contract" );
				writeContract( writer, superContract, withParams );
				writer.writeEndElement();
				writer.writeEndElement();
			}
		}
		// The sub element is written even when the contract has no sub contracts, which leaves it
		// empty.
		if( addSub )
		{
			writer.writeStartElement( "sub" );
			for( Contract sub : contractDao.getSubContracts( contractId, -1 ) )
			{
				writer.writeStartElement( "contract" );
				writeContract( writer, sub, withParams );
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
		// A null contractConsist is allowed here and means no customer element.
		if( contractConsist != null && contractConsist.contains( CONSIST_CUSTOMER ) )
		{
			writeCustomer( writer, contractId );
		}
		if( Utils.notEmptyCollection( modulesConsist ) )
		{
			writer.writeStartElement( "modules" );
			// Only modules that are both attached to the contract and listed in modulesConsist are
			// written. Codes in the set with no matching contract module are ignored, and modules
			// may stay empty.
			for( BGModule module : new ContractModuleDao( con ).getContractModules( contractId ) )
			{
				if( modulesConsist.contains( module.getId() ) )
				{
					writer.writeStartElement( "module" );
					writer.writeAttribute( "id", String.valueOf( module.getId() ) );
					writer.writeAttribute( "title", Utils.maskNull( module.getTitle() ) );
					writer.writeAttribute( "name", Utils.maskNull( module.getName() ) );
					writer.writeEndElement();
				}
			}
			writer.writeEndElement();
		}
		if( Utils.notEmptyCollection( pluginsConsist ) )
		{
			writer.writeStartElement( "plugins" );
			// Plugin codes are written straight from the set, in its iteration order, with no
			// lookup.
			for( int pluginId : pluginsConsist )
			{
				writer.writeStartElement( "plugin" );
				writer.writeAttribute( "id", String.valueOf( pluginId ) );
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}

	/**
	 * Writes attributes on the element just started, so it must run right after writeStartElement
	 * and before any child. StAX accepts attributes only there, and the parameters child is
	 * written after them.
	 */
	private void writeContract( XMLStreamWriter writer, Contract contract, boolean withParams )
		throws Exception
	{
		writer.writeAttribute( "id", String.valueOf( contract.getId() ) );
		writer.writeAttribute( "title", Utils.maskNull( contract.getTitle() ) );
		writer.writeAttribute( "comment", Utils.maskNull( contract.getComment() ) );
		writer.writeAttribute( "date1", Utils.maskNull( TimeUtils.formatDate( contract.getDateFrom() ) ) );
		writer.writeAttribute( "date2", Utils.maskNull( TimeUtils.formatDate( contract.getDateTo() ) ) );
		// getFace() is used without a null check, so every contract passed here must have a face.
		writer.writeAttribute( "face", contract.getFace().getTitle() );
		writer.writeAttribute( "fc", String.valueOf( contract.getPersonType() ) );
		writer.writeAttribute( "mode", String.valueOf( contract.getBalanceMode() ) );
		writer.writeAttribute( "status", String.valueOf( contract.getStatus() ) );
		writer.writeAttribute( "scid", String.valueOf( contract.getSuperContractId() ) );
		if( withParams )
		{
			ContractParameterValueDao parameterDao = new ContractParameterValueDao( con, 0 );
			ContractParameterGroupAttrDao attrDao = new ContractParameterGroupAttrDao( con );
			writer.writeStartElement( "parameters" );
			// With a parameter group above 0, only that group's attributes are listed; otherwise
			// directoryItems supplies the list.
			for( ContractParameterGroupAttr attr : contract.getParamGroupId() > 0 ? attrDao.list( contract.getParamGroupId() ) : attrDao.directoryItems() )
			{
				EntityAttr value = parameterDao.get( contract.getId(), attr );
				writer.writeStartElement( "parameter" );
				writer.writeAttribute( "id", String.valueOf( attr.getId() ) );
				writer.writeAttribute( "title", Utils.maskNull( attr.getTitle() ) );
				writer.writeAttribute( "type", String.valueOf( attr.getType() ) );
				// A missing value gives an empty value attribute, so every listed parameter
				// appears even when it is unset.
				writer.writeAttribute( "value", value != null ? Utils.maskNull( value.toString() ) : "" );
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}

	/**
	 * Элемент customer: код, вид (f/u), имя и поля данных привязанного сейчас контрагента.
	 */
	private void writeCustomer( XMLStreamWriter writer, int contractId )
		throws Exception
	{
		CustomerDao customerDao = new CustomerDao( con );
		// Only the customer link valid at this moment counts. With no link, or no customer behind
		// it, no customer element is written.
		Optional<CustomerLink> link = customerDao.getCustomerLink( contractId, LocalDateTime.now() );
		Customer customer = link.isPresent() ? customerDao.getCustomer( link.get().getCustomerId() ) : null;
		if( customer == null )
		{
			return;
		}
		writer.writeStartElement( "customer" );
		writer.writeAttribute( "id", String.valueOf( customer.getId() ) );
		writer.writeAttribute( "type", customer.getCustomerType().getType() );
		writer.writeAttribute( "title", CustomerDao.getTitle( customer ) );
		// account is read from the link, not from the customer.
		writer.writeAttribute( "account", String.valueOf( link.get().getCustomerAccount() ) );
		// Only the nested customer object of the JSON data is written. When it is missing,
		// writeJson adds nothing more.
		writeJson( writer, customerDao.getCustomerDataJson( customer.getId() ).optJSONObject( "customer" ) );
		writer.writeEndElement();
	}

	/**
	 * Вложенные объекты - элементами, значения - атрибутами (массивы - строкой JSON).
	 */
	private static void writeJson( XMLStreamWriter writer, JSONObject json )
		throws XMLStreamException
	{
		if( json == null )
		{
			return;
		}
		// Two passes are needed because all attributes must be written before any child element
		// opens. For example, {"a":1,"b":{"c":2}} gives attribute a="1" and a child element b with
		// c="2".
		for( Iterator<String> it = json.keys(); it.hasNext(); )
		{
			String key = it.next();
			if( !(json.get( key ) instanceof JSONObject) )
			{
				// Every value that is not an object is written through String.valueOf; org.json's
				// NULL becomes the text "null".
				writer.writeAttribute( key, String.valueOf( json.get( key ) ) );
			}
		}
		for( Iterator<String> it = json.keys(); it.hasNext(); )
		{
			String key = it.next();
			// Each nested object becomes a child element named by its key, filled by a recursive
			// call with the same two-pass order.
			if( json.get( key ) instanceof JSONObject child )
			{
				writer.writeStartElement( key );
				writeJson( writer, child );
				writer.writeEndElement();
			}
		}
	}
}
