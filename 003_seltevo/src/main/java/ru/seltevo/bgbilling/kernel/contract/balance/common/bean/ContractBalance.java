package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;

/**
 * Балансы договора на месяц. с учётом резервов
 */
public class ContractBalance
{
	/**
	 * The month numbering (0-based or 1-based) is not fixed by this class.
	 */
	private int year;
	private int month;

	// входящие суммы
	private BigDecimal incomingSaldo; // входящее салдо
	/**
	 * Accounts and charges are both subtracted from the balance, and payments are added to it.
	 */
	private BigDecimal accounts;
	private BigDecimal payments; // только зачисления
	private BigDecimal charges;  // только списания

	// сумма выделенных резервов на текущий месяц
	private BigDecimal reserve = BigDecimal.ZERO;

	// время получения данных
	private long timestamp;

	@XmlAttribute
	public BigDecimal getAccounts()
	{
		return accounts;
	}

	@XmlAttribute
	public BigDecimal getCharges()
	{
		return charges;
	}

	@XmlAttribute
	public BigDecimal getIncomingSaldo()
	{
		return incomingSaldo;
	}

	@XmlAttribute
	public int getMonth()
	{
		return month;
	}

	@XmlAttribute
	public BigDecimal getPayments()
	{
		return payments;
	}

	@XmlAttribute
	public BigDecimal getReserve()
	{
		return reserve;
	}

	@XmlAttribute
	public long getTimestamp()
	{
		return timestamp;
	}

	@XmlAttribute
	public int getYear()
	{
		return year;
	}

	public ContractBalance setAccounts( BigDecimal accounts )
	{
		this.accounts = accounts;
		return this;
	}

	public ContractBalance setCharges( BigDecimal charges )
	{
		this.charges = charges;
		return this;
	}

	public ContractBalance setIncomingSaldo( BigDecimal incomingSaldo )
	{
		this.incomingSaldo = incomingSaldo;
		return this;
	}

	public ContractBalance setMonth( int month )
	{
		this.month = month;
		return this;
	}

	public ContractBalance setPayments( BigDecimal payments )
	{
		this.payments = payments;
		return this;
	}

	public ContractBalance setReserve( BigDecimal reserve )
	{
		this.reserve = reserve;
		return this;
	}

	public ContractBalance setTimestamp( long timestamp )
	{
		this.timestamp = timestamp;
		return this;
	}

	public ContractBalance setYear( int year )
	{
		this.year = year;
		return this;
	}

	/**
	 * @return исходящий баланс с учетом резервов (сколько можно потратить).
	 */
	public BigDecimal toBalance()
	{
		// For example, saldo 100, payments 50, accounts 30, charges 20, reserve 10 gives 100
		// before the reserve and 90 after it.
		BigDecimal balance = toBalanceWithoutReserves();
		if( reserve != BigDecimal.ZERO ) // сравнение по ссылке: вычитание пропускается только для константы ZERO
		{
			return balance.subtract( reserve );
		}
		else
		{
			return balance;
		}
	}

	/**
	 * @return исходящий баланс (сколько фактически на счету)
	 */
	public BigDecimal toBalanceWithoutReserves()
	{
		// This throws NullPointerException if any of the four sums has not been set, because they
		// have no defaults.
		return incomingSaldo.add( payments ).subtract( accounts ).subtract( charges );
	}

	/**
	 * Only the incoming saldo plus payments (example: 100 + 50 = 150); outgoing sums are left out.
	 */
	public BigDecimal toSaldo()
	{
		return incomingSaldo.add( payments );
	}
}
