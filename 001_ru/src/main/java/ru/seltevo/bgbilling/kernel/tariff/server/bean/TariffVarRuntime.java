/*
 * A mutable holder that pairs one TariffVar with a list of its TariffVarValue entries.
 * setTariffVar returns this for chaining. The values list is created once, never replaced, and
 * returned by reference, so callers fill it directly.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarValue;

/**
 * Тарифная переменная с её значениями по периодам (для TariffVarRuntimeMap).
 */
public class TariffVarRuntime
{
	private TariffVar tariffVar;
	private final List<TariffVarValue> values = new ArrayList<>();

	public TariffVar getTariffVar()
	{
		return tariffVar;
	}

	public TariffVarRuntime setTariffVar( TariffVar tariffVar )
	{
		this.tariffVar = tariffVar;
		return this;
	}

	public List<TariffVarValue> getValues()
	{
		return values;
	}
}
