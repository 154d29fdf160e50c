/*
 * Tests address lookup against its own MariaDB database, which start() drops and recreates through
 * the URL option createDatabaseIfNotExist. Both tests share one pooled connection, which stop()
 * closes before the Setup. The house GUID lookup is expected to give an empty string until the
 * house map table exists, and then to read the GUID by house id. The second-name parameter id is
 * expected to come from config keys set while the test runs.
 */
package ru.seltevo.bgbilling.kernel.module.common.extension.fias;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Поиск адреса ФИАС: код дома ФИАС по карте домов, если она есть, и настройки кодов параметров.
 */
public class LocationFinderTest
{
	private static final String DB = "bgb_test_address_fias";

	private static Setup setup;
	private static Connection con;

	@BeforeClass
	public static void start()
		throws Exception
	{
		TestServer.dropDatabase( DB );
		setup = new Setup( "data", "data" );
		setup.set( "db.url", "jdbc:mariadb://127.0.0.1:3306/" + DB + "?createDatabaseIfNotExist=true" );
		Setup.setSetup( setup );
		con = setup.getDBConnectionFromPool();
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		con.close();
		setup.close();
	}

	@Test
	public void houseGuidFromTheHouseMapIfItExists()
		throws Exception
	{
		LocationFinder finder = new LocationFinder( 1 );
		finder.init( con );
		// No fias_house_map table exists yet, so the lookup is expected to return an empty string
		// rather than fail.
		assertEquals( "", finder.getHouseGuid( 10 ) );

		try( Statement st = con.createStatement() )
		{
			st.executeUpdate( "CREATE TABLE fias_house_map (id INT NOT NULL PRIMARY KEY, houseguid VARCHAR(36))" );
			st.executeUpdate( "INSERT INTO fias_house_map VALUES (10, '0c5b2444-70a0-4932-980c-b4dc0d3f02b5')" );
		}
		assertEquals( "0c5b2444-70a0-4932-980c-b4dc0d3f02b5", finder.getHouseGuid( 10 ) );
		assertEquals( "", finder.getHouseGuid( 11 ) );
		// A number lookup on this empty address data is expected to report that nothing was found.
		assertEquals( false, finder.findAddressByNumber( "100" ).isFind() );
	}

	@Test
	public void secondNameParameterFallsBackToPatronymic()
	{
		assertEquals( -1, FiasConfigUtil.getSecondNamePid( true ) );
		setup.set( "find.location.patronymic.fisic.pid", "7" );
		assertEquals( 7, FiasConfigUtil.getSecondNamePid( true ) );
		// Once both keys are set, the secondname key wins over patronymic. The false argument is
		// still expected to give -1.
		setup.set( "find.location.secondname.fisic.pid", "8" );
		assertEquals( 8, FiasConfigUtil.getSecondNamePid( true ) );
		assertEquals( -1, FiasConfigUtil.getSecondNamePid( false ) );
	}
}
