/*
 * Runs the contract features of one billing server, started once for the whole class, through its
 * service ports, XML actions, HTTP form posts and direct SQL. All tests share that server and its
 * database. Each test creates its own contracts under a distinct title prefix, so searches in one
 * test do not pick up rows made by another, whatever order JUnit runs them in. Tables without a
 * service call are seeded with raw SQL through server.sql. Results are read back through the ports
 * and through a few private helpers: form and post drive the web actions, items reads XML answers,
 * queryString reads the database and titles orders search results.
 */
package ru.seltevo.bgbilling.kernel.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractSearchParam;
import ru.seltevo.bgbilling.kernel.contract.api.common.dto.ContractSearchDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.config.common.bean.ContractModuleConfig;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.ContractModuleConfigService;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.DialogConfigService;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectParameterDTO;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.BGSequence;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Договоры на сервере, запущенном своим кодом запуска на новой БД: поиск и открытие, примечания,
 * объекты, контрагенты, шаблоны, настройки модулей, пароль в личном кабинете - через
 * опубликованные веб-сервисы, XML-действия (/executer) и веб-действия (/webexecuter).
 */
public class ContractTest
{
	/**
	 * Shared by every test method, set in start and released in stop, so state written by one test
	 * stays visible to the next.
	 */
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		// The name identifies the database this server runs on; every SQL statement and port call
		// below goes against it.
		server = TestServer.start( "bgb_test_contract" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		// Runs once after the last test, so the server and its connections live for the whole
		// class.
		server.close();
	}

	/**
	 * Builds an application/x-www-form-urlencoded body from alternating name and value arguments,
	 * for example ("module", "contract", "action", "Password") becomes
	 * module=contract&action=Password. The count must be even, or reading params[i + 1] for the
	 * last name throws ArrayIndexOutOfBoundsException. Only values are URL-encoded in UTF-8, so
	 * names must already be safe; a null value becomes the text "null" through String.valueOf.
	 */
	private static String form( Object... params )
	{
		StringBuilder form = new StringBuilder();
		for( int i = 0; i < params.length; i += 2 )
		{
			// The ampersand goes before every pair except the first, which is what the length
			// check on the builder decides.
			form.append( form.length() > 0 ? "&" : "" ).append( params[i] ).append( '=' )
				.append( URLEncoder.encode( String.valueOf( params[i + 1] ), StandardCharsets.UTF_8 ) );
		}
		return form.toString();
	}

	/**
	 * POST формы на адрес url от имени login:password; ответ - код и тело.
	 */
	private static Object[] post( String url, String login, String password, String form )
		throws Exception
	{
		// A new connection per call, so each post carries only its own credentials and no session
		// state.
		HttpURLConnection http = (HttpURLConnection)new URL( url ).openConnection();
		http.setRequestMethod( "POST" );
		http.setDoOutput( true );
		// HTTP Basic authentication: login and password joined by a colon, UTF-8 encoded and then
		// Base64 encoded.
		http.setRequestProperty( "Authorization", "Basic " + Base64.getEncoder().encodeToString( (login + ":" + password).getBytes( StandardCharsets.UTF_8 ) ) );
		// Closing the stream before getResponseCode sends the complete body before the response is
		// read.
		try( OutputStream out = http.getOutputStream() )
		{
			out.write( form.getBytes( StandardCharsets.UTF_8 ) );
		}
		int code = http.getResponseCode();
		// For codes of 400 and above getInputStream throws IOException, so the body is read only
		// for success codes and errors come back with an empty body. Callers such as webPassword
		// therefore check element 0 for 401 and never element 1.
		byte[] body = code < 400 ? http.getInputStream().readAllBytes() : new byte[0];
		// Element 0 is the Integer status code and element 1 the decoded body String; callers cast
		// each element to the type they need.
		return new Object[] { code, new String( body, StandardCharsets.UTF_8 ) };
	}

	private static List<String> items( Document doc, String name, String attribute )
	{
		// The XPath selects item elements nested at any depth under any element named name, for
		// example //contracts//item for the contract list returned by FindContract.
		return TestServer.attributes( doc, "//" + name + "//item", attribute );
	}

	/**
	 * Returns the first column of the first row as text, or null when the query returns no rows.
	 * Connection, statement and result set are all closed by the try block.
	 */
	private static String queryString( String query )
		throws Exception
	{
		try( Connection con = server.connection(); Statement st = con.createStatement();
			 ResultSet rs = st.executeQuery( query ) )
		{
			return rs.next() ? rs.getString( 1 ) : null;
		}
	}

	private static List<String> titles( SearchResult<ContractSearchDto> result )
	{
		// Sorting makes the comparisons independent of the order the server returns rows in, so
		// expected lists are written in alphabetical order.
		return result.getList().stream().map( ContractSearchDto::getContractTitle ).sorted().toList();
	}

	/**
	 * Задание 1: договоры создаются и находятся по части номера (как в поиске клиента), с учётом
	 * флагов скрытых, закрытых и субдоговоров; XML-действия поиска и открытия отвечают.
	 */
	@Test
	public void searchAndOpen()
		throws Exception
	{
		// Each port call below runs on the shared server.
		ContractService service = server.port( ContractService.class );
		// Only this contract gets a password, and it later becomes the parent of sub.
		int first = service.contractCreate( new ContractCreateData().setTitle( "П-100" ).setPassword( "secret1" ) );
		int hidden = service.contractCreate( new ContractCreateData().setTitle( "П-101" ) );
		int closed = service.contractCreate( new ContractCreateData().setTitle( "П-102" ) );
		// sub is made a subcontract of first, so the default search hides it and contractSubList
		// lists it.
		int sub = service.contractCreate( new ContractCreateData().setTitle( "П-103" ).setContractSuperId( first ) );
		service.contractCreate( new ContractCreateData().setTitle( "Д-200" ) );
		// SQL marks hidden as deleted (del=1), gives closed an end date in the past and sets a
		// comment on first. There is no port call for these states, so they are written to the
		// table directly.
		server.sql( "UPDATE contract SET del=1 WHERE id=" + hidden, "UPDATE contract SET date2='2001-01-01' WHERE id=" + closed,
			"UPDATE contract SET comment='комм' WHERE id=" + first );

		// The part "П-10" matches all four П titles but never "Д-200". With no show flags set, the
		// hidden, closed and subcontract rows drop out, which leaves only П-100.
		ContractSearchParam param = new ContractSearchParam().setContractTitle( "П-10" ).setPage( new Page( 1, 50 ) );
		SearchResult<ContractSearchDto> result = service.searchContractList( param );
		assertEquals( List.of( "П-100" ), titles( result ) );
		assertEquals( "комм", result.getList().get( 0 ).getContractComment() );
		assertEquals( first, result.getList().get( 0 ).getContractId() );
		// Turning on all three flags brings the hidden, closed and subcontract rows back, so all
		// four titles match.
		assertEquals( List.of( "П-100", "П-101", "П-102", "П-103" ),
			titles( service.searchContractList( param.setShowHidden( true ).setShowClosed( true ).setShowSubContracts( true ) ) ) );
		// param still carries the three flags here, and the record count covers every match (4),
		// not only the rows on the page.
		assertEquals( 4, service.searchContractList( param ).getPage().getRecordCount() );
		// With a page size of 2, only 2 of the 4 matching rows come back.
		assertEquals( 2, service.searchContractList( param.setPage( new Page( 1, 2 ) ) ).getList().size() );

		// субдоговор виден в иерархии супердоговора
		assertEquals( -1, service.contractGet( first ).getSuperContractId() );
		// The contract list under first holds exactly sub, the only contract created with
		// setContractSuperId(first).
		assertEquals( List.of( sub ), service.contractSubList( first, -1, false, null ).stream().map( c -> c.getId() ).toList() );
		assertEquals( "П-100", service.contractIdTitleCommentGet( first ).getTitle() );

		// номер договора уникален
		try
		{
			// A second contract with an existing title must be refused with a BGException.
			service.contractCreate( new ContractCreateData().setTitle( "П-100" ) );
			fail( "duplicate title" );
		}
		catch( BGException ex )
		{
			// The message is passed as the assertion text, so a failure shows what the server
			// actually said.
			assertTrue( ex.getMessage(), ex.getMessage().contains( "уже существует" ) );
		}

		// XML-действия: поиск по текстовому параметру и по дате, открытие договора
		server.sql( "INSERT INTO contract_parameters_pref (id, title, pt, flags) VALUES (1, 'ФИО', 1, 1), (2, 'Дата', 6, 0)" );
		service.contractParameterTextUpdate( first, new EntityAttrText( first, 1, "Иванов Иван" ) );
		service.contractParameterDateUpdate( first, new EntityAttrDate( first, 2, new java.util.Date( 1700000000000L ) ) );
		assertEquals( "Иванов Иван", service.contractParameterGet( first, 1 ).toString() );
		// One text update produces exactly one history entry for parameter 1.
		assertEquals( 1, service.contractParameterHistoryList( first, 1, EntitySpecAttrType.TEXT.getCode() ).size() );

		// Type c1 searches the text parameter. The lower-case part finds the value stored with a
		// capital letter, so the match ignores case and accepts a substring; allRecord reports the
		// total number of matches.
		Document found = server.executer( "contract", "FindContract", "type", "c1", "parameters", "1", "parameter", "иванов", "pageSize", 10 );
		assertEquals( List.of( String.valueOf( first ) ), items( found, "contracts", "id" ) );
		assertEquals( "1", ((Element)found.getElementsByTagName( "contracts" ).item( 0 )).getAttribute( "allRecord" ) );
		assertEquals( List.of( String.valueOf( first ) ),
			items( server.executer( "contract", "FindContract", "type", "c6", "parameters", "2", "date1", "01.11.2023", "date2", "30.11.2023" ), "contracts", "id" ) );
		// A text that occurs in no value yields an empty list, not an error.
		assertEquals( List.of(), items( server.executer( "contract", "FindContract", "type", "c1", "parameters", "1", "parameter", "петров" ), "contracts", "id" ) );

		// поиск по e-mail, списку и телефону
		server.sql( "INSERT INTO contract_parameters_pref (id, title, pt) VALUES (3, 'Почта', 3), (4, 'Тариф', 7), (5, 'Телефон', 9)",
			"INSERT INTO contract_parameter_type_7_values (id, title, pid) VALUES (41, 'Дом', 4), (42, 'Офис', 4)" );
		// The SQL just above adds parameter 3 with pt 3 (e-mail), 4 with pt 7 (list) and 5 with pt
		// 9 (phone). List values 41 and 42 are tied to parameter 4 through pid.
		service.contractParameterEmailUpdate( first, new EntityAttrEmail( first, 3, List.of( new EntityAttrEmail.EmailContact( "Иван", "ivan@example.org" ) ) ) );
		// Selects list value 42; at 203 the parameter reads back as that value's title.
		service.contractParameterListUpdate( first, new EntityAttrList( first, 4, 42, null ) );
		service.contractParameterPhoneUpdate( first, new EntityAttrPhone( first, 5, List.of( new EntityAttrPhone.PhoneItem( "79001112233", "", "" ) ) ) );
		assertEquals( "Офис", ((EntityAttrList)service.contractParameterGet( first, 4 )).getTitle() );
		String id = String.valueOf( first );
		// Type c3 finds the contract by a part of its e-mail address.
		assertEquals( List.of( id ), items( server.executer( "contract", "FindContract", "type", "c3", "parameters", "3", "mail", "example" ), "contracts", "id" ) );
		// Type c7 matches when the stored value 42 is among the requested ids; asking for 41 alone
		// finds nothing.
		assertEquals( List.of( id ), items( server.executer( "contract", "FindContract", "type", "c7", "pid", "4", "values", "41,42" ), "contracts", "id" ) );
		assertEquals( List.of(), items( server.executer( "contract", "FindContract", "type", "c7", "pid", "4", "values", "41" ), "contracts", "id" ) );
		// Type c10 matches the stored number 79001112233 against a pattern anchored at its start
		// with ^.
		assertEquals( List.of( id ), items( server.executer( "contract", "FindContract", "type", "c10", "parameters", "5", "phone", "^7900" ), "contracts", "id" ) );

		// OpenContract needs no contract id; its answer carries the lists of parameters and cities
		// that are asserted below.
		Document open = server.executer( "contract", "OpenContract" );
		// Only the first entry is checked, because later entries depend on the parameters created
		// above.
		assertEquals( List.of( "1" ), items( open, "parameters", "id" ).subList( 0, 1 ) );
		// The first city entry has id 0.
		assertEquals( "0", items( open, "cities", "id" ).get( 0 ) );

		// история открытых договоров пользователя
		service.updateContractHistoryRecord( first );
		// Once updateContractHistoryRecord has recorded first, it is the first entry on the first
		// history page.
		assertEquals( first, service.searchContractHistoryRecord( new Page( 1, 10 ) ).getList().get( 0 ).getContractId() );
	}

	/**
	 * Задание 2: примечания договора - запись, список, чтение, удаление; чужое примечание не удаляется.
	 */
	@Test
	public void notes()
		throws Exception
	{
		// Two contracts: cid owns the notes, other is used to try to reach them from a foreign
		// contract.
		int cid = server.port( ContractService.class ).contractCreate( new ContractCreateData().setTitle( "N-1" ) );
		int other = server.port( ContractService.class ).contractCreate( new ContractCreateData().setTitle( "N-2" ) );
		ContractNoteService notes = server.port( ContractNoteService.class );
		// The returned id is that of the new note; it is used for the reads and deletes below.
		int id = notes.contractNoteUpdate( cid, new ContractNote().setContractId( cid ).setTitle( "Тема" ).setComment( "Текст" ).setVisible( true ) );
		// Visibility is not set here, so this note does not appear when the list is filtered to
		// visible notes.
		notes.contractNoteUpdate( cid, new ContractNote().setContractId( cid ).setTitle( "Скрытая" ).setComment( "-" ) );
		// With false both notes are listed; with true only the visible one (2 against 1).
		assertEquals( 2, notes.contractNoteList( cid, false ).size() );
		assertEquals( 1, notes.contractNoteList( cid, true ).size() );
		assertEquals( "Текст", notes.contractNoteGet( cid, id ).getComment() );
		// The note's author is stored as user 1.
		assertEquals( 1, notes.contractNoteGet( cid, id ).getUserId() );
		// чужое примечание не правится от имени другого договора
		try
		{
			// The note id belongs to cid, so an update made in the name of other must be refused.
			notes.contractNoteUpdate( other, new ContractNote().setId( id ).setContractId( other ).setTitle( "Тема" ).setComment( "Подмена" ) );
			fail( "note of another contract" );
		}
		catch( BGException ex )
		{
		}
		// The refused update must leave the text unchanged.
		assertEquals( "Текст", notes.contractNoteGet( cid, id ).getComment() );
		try
		{
			// Deleting through the wrong contract is refused in the same way.
			notes.contractNoteDelete( other, id );
			fail( "note of another contract" );
		}
		catch( BGException ex )
		{
		}
		notes.contractNoteDelete( cid, id );
		// After a real delete, reading the note returns null rather than throwing.
		assertNull( notes.contractNoteGet( cid, id ) );
	}

	/**
	 * Задание 3: карточки договора из настроек (с фильтром по группам), XML договора и выгрузка
	 * карточки в PDF по XSL-FO.
	 */
	@Test
	public void cards()
		throws Exception
	{
		ContractService contracts = server.port( ContractService.class );
		int cid = contracts.contractCreate( new ContractCreateData().setTitle( "K-1" ) );
		// Each setup value names the XSL file and the card title, joined by a colon; the second
		// card adds a group (5) after one more colon.
		server.setup.set( "contractcard.1", "contract_card.xsl:Карточка договора" );
		server.setup.set( "contractcard.2", "contract_card.xsl:Только группа 5:5" );

		ContractCardService cards = server.port( ContractCardService.class );
		// Only the card without a group is listed, because cid was never put into group 5.
		assertEquals( List.of( "Карточка договора" ), cards.contractCardList( cid ).stream().map( c -> c.getTitle() ).toList() );
		// The card XML carries the contract title as an attribute; both extra arguments are left
		// null.
		assertTrue( cards.contractCardXml( cid, null, null ).contains( "title=\"K-1\"" ) );
		// XSL for card 1 must name the font family used for the PDF.
		assertTrue( cards.contractCardXsl( "1" ).contains( "font-family=\"DejaVu Sans\"" ) );
		// карточка с группами отдаёт ту же таблицу стилей, неизвестная - null
		assertEquals( cards.contractCardXsl( "1" ), cards.contractCardXsl( "2" ) );
		// Index 3 has no setup key, so the lookup returns null instead of throwing.
		assertNull( cards.contractCardXsl( "3" ) );

		// Exports the card by XSL file name; the data comes back Base64 encoded.
		FileDto file = cards.contractCardExport( cid, "contract_card.xsl" );
		assertEquals( "application/pdf", file.getContentType() );
		assertEquals( "export.pdf", file.getFileName() );
		// ISO-8859-1 maps every byte to exactly one char, so the binary PDF can be searched for
		// its header and font name without decoding errors.
		String pdf = new String( Base64.getDecoder().decode( file.getData() ), StandardCharsets.ISO_8859_1 );
		assertTrue( pdf.startsWith( "%PDF" ) );
		// шрифт с кириллицей встроен в PDF
		assertTrue( pdf.contains( "DejaVuSans" ) );
		try
		{
			// A file name not among the configured cards must be refused.
			cards.contractCardExport( cid, "unknown.xsl" );
			fail( "card not in the list" );
		}
		catch( BGException ex )
		{
		}
	}

	/**
	 * Задание 9: XML-действие тарифного плана договора - план строки тарифа договора, все планы и
	 * планы группы тарифов договора.
	 */
	@Test
	public void contractTariffPlan()
		throws Exception
	{
		int cid = server.port( ContractService.class ).contractCreate( new ContractCreateData().setTitle( "T-1" ) );
		// Plans 501 and 502 exist; group 601 holds only plan 502; the contract is in group 601,
		// and contract tariff row 701 uses plan 501 at position 3.
		server.sql( "INSERT INTO tariff_plan (id, title) VALUES (501, 'Базовый'), (502, 'Расширенный')",
			"INSERT INTO tariff_group (id, title) VALUES (601, 'Группа')",
			"INSERT INTO tariff_group_tariff (tgid, tpid, date1) VALUES (601, 502, '2020-01-01')",
			"INSERT INTO contract_tariff_group (cid, tgid) VALUES (" + cid + ", 601)",
			"INSERT INTO contract_tariff (id, cid, tpid, date1, comment, pos) VALUES (701, " + cid + ", 501, '2024-02-01', 'с февраля', 3)" );

		// Without a filter the answer holds the plan of row 701 and every plan in the system.
		Document all = server.executer( "contract", "ContractTariffPlan", "cid", cid, "id", 701 );
		Element plan = (Element)all.getElementsByTagName( "tariffPlan" ).item( 0 );
		assertEquals( "501", plan.getAttribute( "tpid" ) );
		// The row date is returned as dd.MM.yyyy.
		assertEquals( "01.02.2024", plan.getAttribute( "date1" ) );
		assertEquals( "3", plan.getAttribute( "pos" ) );
		// containsAll leaves room for plans that other tests may have added.
		assertTrue( items( all, "tariffPlans", "id" ).containsAll( List.of( "501", "502" ) ) );

		// фильтр группы тарифов договора оставляет план группы и текущий план строки
		assertEquals( List.of( "501", "502" ),
			items( server.executer( "contract", "ContractTariffPlan", "cid", cid, "id", 701, "tariffGroupFilter", 1 ), "tariffPlans", "id" ).stream().sorted().toList() );
		// With the filter and row 701 (the call just above), plan 502 of the group and plan 501 of
		// the row are both kept; they are sorted before comparison. Without a row id only the
		// group's plan 502 remains.
		assertEquals( List.of( "502" ), items( server.executer( "contract", "ContractTariffPlan", "cid", cid, "tariffGroupFilter", 1 ), "tariffPlans", "id" ) );
	}

	/**
	 * Задание 4: тип объекта с параметрами, объект договора, значения параметров и история,
	 * название объекта по макросу типа.
	 */
	@Test
	public void objects()
		throws Exception
	{
		int cid = server.port( ContractService.class ).contractCreate( new ContractCreateData().setTitle( "O-1" ) );
		ContractObjectService objects = server.port( ContractObjectService.class );
		// A text parameter that keeps history; the history list below depends on it.
		objects.objectParamUpdate( new ObjectParameterGroupAttr().setTitle( "Серийный" ).setType( EntitySpecAttrType.TEXT.getCode() ).setHistory( true ) );
		// A list parameter without history, used for the model value.
		objects.objectParamUpdate( new ObjectParameterGroupAttr().setTitle( "Модель" ).setType( EntitySpecAttrType.LIST.getCode() ) );
		// The id is looked up by title, since objectParamUpdate does not hand it back here.
		int serial = objects.objectParamSearch().getList().stream().filter( a -> a.getTitle().equals( "Серийный" ) ).findFirst().get().getId();
		// Taking the first list parameter relies on this test being the only one in the class that
		// creates object parameters.
		int model = objects.getListParameters().get( 0 ).getId();
		// Adds one value to the list; its id is read back on the next line.
		objects.updateListParameterValue( new ListValue().setParamId( model ).setTitle( "X100" ) );
		int x100 = objects.getValuesForListParameter( model ).get( 0 ).getId();

		// The name macro joins the type title and the text value of the serial parameter, so with
		// SN-2 stored the object is named "Роутер SN-2".
		int type = objects.objectTypeUpdate( new ObjectType().setTitle( "Роутер" ).setNameMakros( "${type} ${text:" + serial + "}" ).setHidden( false ) );
		// Linking both parameters to the type makes them the type's parameters, in the order they
		// were linked.
		objects.updateLinkParameterWithObjectType( type, serial, true );
		objects.updateLinkParameterWithObjectType( type, model, true );
		assertEquals( List.of( "Серийный", "Модель" ), objects.objectTypeParameterList( type ).stream().map( p -> p.getParameterTitle() ).toList() );

		// The given title is only a starting value; after the updates the macro result replaces
		// it.
		int objectId = objects.contractObjectUpdate( cid, new ContractObject().setTitle( "новый" ).setTypeId( type ) );
		objects.objectParameterTextUpdate( cid, new EntityAttrText( objectId, serial, "SN-1" ) );
		// A second text value for the same parameter keeps the first one in history.
		objects.objectParameterTextUpdate( cid, new EntityAttrText( objectId, serial, "SN-2" ) );
		objects.objectParameterListUpdate( cid, new EntityAttrList( objectId, model, x100, null ) );

		assertEquals( "Роутер SN-2", objects.contractObjectGet( cid, objectId ).getTitle() );
		List<ContractObjectParameterDTO> parameters = objects.contractObjectParameters( cid, objectId );
		assertEquals( 2, parameters.size() );
		// History is returned newest first: SN-2, then SN-1.
		assertEquals( List.of( "SN-2", "SN-1" ), objects.objectParameterHistoryList( cid, objectId, serial, EntitySpecAttrType.TEXT.getCode() ).stream()
			.map( h -> h.getValue() ).toList() );

		// значение списка занято объектом - не удаляется; объект удаляется со значениями
		try
		{
			// Value x100 is still set on the object, so deleting it must be refused.
			objects.deleteListParameterValue( x100 );
			fail( "list value in use" );
		}
		catch( BGException ex )
		{
		}
		// Deleting the object also removes its parameter values.
		objects.contractObjectDelete( cid, objectId );
		assertTrue( objects.contractObjectList( cid ).isEmpty() );
		// COUNT(*) always returns one row, so queryString never returns null here; "0" shows the
		// text values are gone.
		assertEquals( "0", queryString( "SELECT COUNT(*) FROM object_param_value_text WHERE object_id=" + objectId ) );
	}

	/**
	 * Задание 5: контрагент договора - создание, поля, контакты, поиск по ИНН, привязка и отвязка,
	 * удаление только без привязанных договоров; комментарий договора по шаблону с контрагентом.
	 */
	@Test
	public void customers()
		throws Exception
	{
		ContractService contracts = server.port( ContractService.class );
		int cid = contracts.contractCreate( new ContractCreateData().setTitle( "C-1" ) );
		int cid2 = contracts.contractCreate( new ContractCreateData().setTitle( "C-2" ) );
		// Comment pattern 7 puts the customer in front of the contract title in brackets.
		server.sql( "INSERT INTO contract_comment_patterns (id, title, pattern) VALUES (7, 'ФИО', '${customer} (${title})')" );
		// Applies pattern 7 to cid with an empty comment text, so the comment now follows the
		// customer linked later.
		contracts.contractTitleAndCommentUpdate( cid, "C-1", "", 7 );

		CustomerService customers = server.port( CustomerService.class );
		// The first call creates a customer for cid; the second returns the same id instead of a
		// new one.
		int customerId = customers.customerNewSet( cid );
		assertEquals( customerId, customers.customerNewSet( cid ) );
		customers.customerParameterUpdate( customerId, Customer.Keys.LAST_NAME.key(), "Петров" );
		customers.customerParameterUpdate( customerId, Customer.Keys.FIRST_NAME.key(), "Пётр" );
		// The INN set here is what the history and search calls below look for.
		customers.customerParameterUpdate( customerId, Customer.Keys.INN.key(), "123456789012" );
		// Contacts are passed as a JSON array of name and value pairs.
		customers.customerContactUpdate( customerId, CustomerContactType.EMAIL, "[{\"name\":\"дом\",\"value\":\"p@example.org\"}]" );

		// The comment was recomputed from the pattern: last name, first name, then the title in
		// brackets.
		assertEquals( "Петров Пётр (C-1)", contracts.contractGet( cid ).getComment() );
		// Looked up by contract id; the JSON names the linked customer.
		JSONObject parameter = new JSONObject( customers.customerParameterGet( cid ) );
		assertEquals( customerId, parameter.getInt( "customerId" ) );
		// The addresses come from the e-mail contacts set above.
		assertEquals( List.of( "p@example.org" ), customers.customerEmails( 0, cid ) );
		assertEquals( 1, new JSONArray( customers.customerParameterHistory( customerId, Customer.Keys.INN.key(), 5 ) ).length() );

		// A natural-person search by the full INN finds the new customer.
		JSONArray found = new JSONArray( customers.customerSearch( Customer.CustomerType.FIZ_CUSTOMER, "123456789012" ) );
		assertEquals( customerId, found.getJSONObject( 0 ).getInt( "id" ) );
		// Linking the second contract gives the customer two contracts at the current time.
		customers.customerLinkSet( cid2, customerId );
		assertEquals( 2, customers.customerContracts( customerId, LocalDateTime.now() ).size() );

		try
		{
			// Deleting a customer that still has linked contracts must be refused.
			customers.customerDelete( customerId );
			fail( "customer with contracts" );
		}
		catch( BGException ex )
		{
		}
		// The first unlink reports true; a repeat finds nothing to unlink and reports false.
		assertTrue( customers.customerUnlinkContract( cid, LocalDateTime.now() ) );
		assertFalse( customers.customerUnlinkContract( cid, LocalDateTime.now() ) );
		// With no customer linked, the pattern leaves only the title in brackets.
		assertEquals( "(C-1)", contracts.contractGet( cid ).getComment() );
		customers.customerUnlinkContract( cid2, LocalDateTime.now() );
		// Both contracts are unlinked, so the delete now succeeds and the search returns nothing.
		customers.customerDelete( customerId );
		assertTrue( new JSONArray( customers.customerSearch( Customer.CustomerType.FIZ_CUSTOMER, "123456789012" ) ).isEmpty() );
	}

	/**
	 * Задание 6: последовательности номеров и именованные номера шаблонов договоров.
	 */
	@Test
	public void patternSequences()
		throws Exception
	{
		ContractPatternService patterns = server.port( ContractPatternService.class );
		// The returned id is used to read and delete the sequence.
		int id = patterns.patternSequenceUpdate( new BGSequence().setTitle( "Номера" ).setCounter( 10 ) );
		assertEquals( 10, patterns.patternSequenceGet( id ).getCounter() );
		assertEquals( List.of( "Номера" ), patterns.patternSequenceTitles().stream().map( a -> a.getTitle() ).toList() );
		// The delete reports true only when a row was removed, so a second delete reports false.
		assertTrue( patterns.patternSequenceDelete( id ) );
		assertFalse( patterns.patternSequenceDelete( id ) );

		// For a name not used yet the next index is 1.
		assertEquals( 1, patterns.getNextNamedNumberIndex( "шкала" ) );
		// After index 1 is stored under the name, the next index becomes 2.
		patterns.updateNamedNumber( new ContractPatternNamedNumber( "шкала", "", 1, 5 ) );
		assertEquals( 2, patterns.getNextNamedNumberIndex( "шкала" ) );
		assertEquals( 1, patterns.numedNumberPatternList().size() );
	}

	/**
	 * Задание 7: настройки модулей договоров - запись, чтение, поиск по номеру и ключам; настройки
	 * диалогов модуля в conf/editor.
	 */
	@Test
	public void moduleConfigs()
		throws Exception
	{
		ContractService contracts = server.port( ContractService.class );
		int cid = contracts.contractCreate( new ContractCreateData().setTitle( "M-1" ) );
		// Writing the same key again replaces the value, so reading it returns 200.
		contracts.contractModuleConfigSet( cid, 5, "speed", "100" );
		contracts.contractModuleConfigSet( cid, 5, "speed", "200" );
		contracts.contractModuleConfigSet( cid, 5, "vlan", "7" );
		assertEquals( "200", contracts.contractModuleConfigGet( cid, 5, "speed" ) );

		ContractModuleConfigService configs = server.port( ContractModuleConfigService.class );
		// Each key is listed once, even though speed was written twice.
		assertEquals( List.of( "speed", "vlan" ), configs.getKeyList( 5 ) );
		// Searches module 5 by the title part "M-" and key vlan; only M-1 has that key.
		SearchResult<ContractModuleConfig> result = configs.searchContractModuleConfig( 5, "M-", List.of( "vlan" ), null, new Page( 1, 10 ) );
		assertEquals( 1, result.getList().size() );
		assertEquals( "M-1", result.getList().get( 0 ).getContractTitle() );
		// Setting null removes the key, so reading it returns null.
		contracts.contractModuleConfigSet( cid, 5, "vlan", null );
		assertNull( contracts.contractModuleConfigGet( cid, 5, "vlan" ) );

		// настройки диалогов модуля: своя копия в conf/editor/<модуль> заменяет поставляемую
		server.sql( "INSERT INTO installed_modules (name, title, type, package_server) VALUES ('dlgtest', 'Диалоги', 'module', 'ru.seltevo.dlgtest.server')",
			"INSERT INTO module (id, name, title) VALUES (77, 'dlgtest', 'Диалоги')" );
		// Module 77 is written by SQL, so the module cache is reloaded before DialogConfigService
		// can see it.
		try( Connection con = server.setup.getDBConnectionFromPool() )
		{
			ModuleCache.getInstance().reloadModules( con );
		}
		DialogConfigService dialogs = server.port( DialogConfigService.class );
		// The path is relative to the working directory of the test run.
		File dir = new File( "conf/editor/dlgtest" );
		try
		{
			dialogs.dialogConfigUpdate( 77, "contract", "{\"fields\":[1,2]}" );
			// Reading back without the supplied fallback returns exactly the stored JSON.
			assertEquals( "{\"fields\":[1,2]}", dialogs.dialogConfigGet( 77, "contract", false ) );
			try
			{
				// A key that climbs out of the module directory must be refused.
				dialogs.dialogConfigUpdate( 77, "../../escape", "{}" );
				fail( "key outside the module directory" );
			}
			catch( BGException ex )
			{
			}
			// The refused key must not have created a file above conf/editor.
			assertFalse( new File( "conf/escape.json" ).exists() );
		}
		finally
		{
			// File.delete removes a directory only when it is empty, so conf and conf/editor are
			// removed only if this test was all that filled them.
			new File( dir, "contract.json" ).delete();
			dir.delete();
			new File( "conf/editor" ).delete();
			new File( "conf" ).delete();
		}
	}

	/**
	 * Задание 8: абонент меняет пароль в личном кабинете; неверный пароль и несовпадение паролей
	 * отклоняются, смена пишется в журнал.
	 */
	@Test
	public void webPassword()
		throws Exception
	{
		// Contract title and password are the login of the web cabinet.
		int cid = server.port( ContractService.class ).contractCreate( new ContractCreateData().setTitle( "W-1" ).setPassword( "oldpass1" ) );
		// Local address on the port taken from server.port.
		String url = "http://127.0.0.1:" + server.port + "/webexecuter";
		// A wrong password gets 401 and, through post, an empty body.
		assertEquals( 401, post( url, "W-1", "wrong", form( "module", "contract", "action", "Password" ) )[0] );

		Object[] page = post( url, "W-1", "oldpass1", form( "module", "contract", "action", "Password" ) );
		assertEquals( 200, page[0] );
		// The form page holds the field for the first new password.
		assertTrue( ((String)page[1]).contains( "pswd1" ) );

		// Two different new passwords are refused with a message in the body.
		String mismatch = (String)post( url, "W-1", "oldpass1", form( "module", "contract", "action", "Password", "method", "password", "pswd1", "newpass1", "pswd2", "other" ) )[1];
		assertTrue( mismatch, mismatch.contains( "Пароли не совпадают" ) );
		String ok = (String)post( url, "W-1", "oldpass1", form( "module", "contract", "action", "Password", "method", "password", "pswd1", "newpass1", "pswd2", "newpass1" ) )[1];
		assertTrue( ok, ok.contains( "Пароль изменён" ) );
		// After the change the old password no longer logs in.
		assertEquals( 401, post( url, "W-1", "oldpass1", form( "module", "contract", "action", "Password" ) )[0] );
		// The contract row now holds the new password as it was entered.
		assertEquals( "newpass1", queryString( "SELECT pswd FROM contract WHERE id=" + cid ) );

		// The log method is reached with the new password; its page contains the "Пользователь"
		// column.
		String log = (String)post( url, "W-1", "newpass1", form( "module", "contract", "action", "Password", "method", "log" ) )[1];
		assertTrue( log, log.contains( "Пользователь" ) );
		// At least one row exists for cid in the password log.
		assertNotNull( queryString( "SELECT dt FROM contract_password_log WHERE cid=" + cid ) );
	}
}
