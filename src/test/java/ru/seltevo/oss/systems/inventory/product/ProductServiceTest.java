/*
 * Checks the product activation mode list returned by the ProductService port. Two modes are
 * inserted by SQL once the server has started. The single test compares the list order, titles,
 * module ids and the period and deactivation codes against those rows.
 */
package ru.seltevo.oss.systems.inventory.product;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;

/**
 * Режимы активации продуктов через веб-сервис ProductService запущенного сервера (список, из
 * которого панель режимов спецификации продукта выбирает режим).
 */
public class ProductServiceTest
{
	private static TestServer server;
	private static ProductService ws;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_product" );
		ws = server.port( ProductService.class );
		// The rows are written before any test runs. The first row's period code 5 and
		// deactivation code 10 are expected to equal MODE_FIELD_MONTH and
		// DEACTIVATE_MODE_END_PERIOD.
		server.sql( "INSERT INTO inv_product_spec_activation_mode (title, moduleId, periodMode, periodAmount, deactivationMode, reactivationMode)"
			+ " VALUES ('Месяц', 0, 5, 1, 10, 1), ('Сутки', 3, 3, 1, 0, 0)" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	public void activationModeList()
		throws Exception
	{
		List<ProductSpecActivationMode> list = ws.productSpecActivationModeList();
		assertEquals( 2, list.size() );
		// The first element is expected to be "Месяц", the first row inserted; the second row
		// carries module id 3.
		ProductSpecActivationMode month = list.get( 0 );
		assertEquals( "Месяц", month.getTitle() );
		assertEquals( ProductSpecActivationMode.MODE_FIELD_MONTH, month.getPeriodMode() );
		assertEquals( ProductSpecActivationMode.DEACTIVATE_MODE_END_PERIOD, month.getDeactivationMode() );
		assertEquals( 3, list.get( 1 ).getModuleId() );
	}
}
