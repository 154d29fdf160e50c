/*
 * Checks how the begin and end of an option period are derived from an activation mode, using one
 * fixed moment. Begin may be the moment itself, or the start of the current or next month, the
 * next week or the next hour. End may add N whole units of the field, or round up to the next
 * boundary after that.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;

import org.junit.Test;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;

/**
 * Период действия опции по режиму активации: начало и окончание.
 */
public class ActivatePeriodTest
{
	/**
	 * A fixed moment makes every expected value exact; the weekday matters for the week case.
	 */
	private static final LocalDateTime NOW = LocalDateTime.of( 2025, 3, 20, 14, 35 ); // четверг

	@Test
	public void beginByMode()
	{
		assertEquals( NOW, ContractTariffOptionActivateManager.begin( NOW, TariffOptionActivateMode.MODE_FIELD_MONTH, TariffOptionActivateMode.MODE_BEGIN_NOW ) );
		assertEquals( LocalDateTime.of( 2025, 3, 1, 0, 0 ),
			ContractTariffOptionActivateManager.begin( NOW, TariffOptionActivateMode.MODE_FIELD_MONTH, TariffOptionActivateMode.MODE_BEGIN_CURRENT ) );
		assertEquals( LocalDateTime.of( 2025, 4, 1, 0, 0 ),
			ContractTariffOptionActivateManager.begin( NOW, TariffOptionActivateMode.MODE_FIELD_MONTH, TariffOptionActivateMode.MODE_BEGIN_NEXT ) );
		// Thursday 20 March: the next week starts on Monday, 24 March, at 00:00.
		assertEquals( LocalDateTime.of( 2025, 3, 24, 0, 0 ),
			ContractTariffOptionActivateManager.begin( NOW, TariffOptionActivateMode.MODE_FIELD_WEEK, TariffOptionActivateMode.MODE_BEGIN_NEXT ) );
		// 14:35 moves to the start of the following hour, 15:00.
		assertEquals( LocalDateTime.of( 2025, 3, 20, 15, 0 ),
			ContractTariffOptionActivateManager.begin( NOW, TariffOptionActivateMode.MODE_FIELD_DAY, TariffOptionActivateMode.MODE_BEGIN_NEXT_HOUR ) );
	}

	@Test
	public void endNormalAndRounded()
	{
		// Normal end: 20 March plus 2 months, with the time kept.
		assertEquals( LocalDateTime.of( 2025, 5, 20, 14, 35 ),
			ContractTariffOptionActivateManager.end( NOW, TariffOptionActivateMode.MODE_FIELD_MONTH, TariffOptionActivateMode.MODE_END_NORMAL, 2 ) );
		// Rounded end: 20 May 14:35 goes up to the next month boundary, 1 June 00:00.
		assertEquals( LocalDateTime.of( 2025, 6, 1, 0, 0 ),
			ContractTariffOptionActivateManager.end( NOW, TariffOptionActivateMode.MODE_FIELD_MONTH, TariffOptionActivateMode.MODE_END_ROUNDED, 2 ) );
		// уже на границе интервала - не сдвигается
		assertEquals( LocalDateTime.of( 2025, 5, 1, 0, 0 ),
			ContractTariffOptionActivateManager.end( LocalDateTime.of( 2025, 4, 1, 0, 0 ), TariffOptionActivateMode.MODE_FIELD_MONTH, TariffOptionActivateMode.MODE_END_ROUNDED, 1 ) );
	}
}
