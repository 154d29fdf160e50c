/*
 * Groups the settings of one contract removal rule: a date range, a comment, a rule kind, a time
 * unit with a count, a balance amount, and lists of label and status ids. Two nested enums supply
 * the rule kind and the time unit. Each enum has a display description and a static lookup from an
 * int ordinal. The bean enforces no link between these fields, so any mix of kind, unit, count and
 * balance can be stored. Both dates are exposed through a LocalDate XML adapter, and every setter
 * returns this for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.xml.XmlAdapters;

public class ContractRemoveRule
	extends IdTitle
{
	public enum RemoveRuleType
	{
		TIME("По времени"),
		BALANCE("По сумме");

		private final String description;

		RemoveRuleType(String description)
		{
			this.description = description;
		}

		public String getDescription()
		{
			return description;
		}

		/**
		 * Linear search by ordinal: getType(0) gives TIME, getType(1) gives BALANCE, and any other
		 * value, negatives included, gives null. Because the mapping is positional, reordering or
		 * inserting constants changes which stored integer resolves to which kind.
		 */
		public static RemoveRuleType getType(int from)
		{
			for (RemoveRuleType t : values()) {
				if(t.ordinal() == from) return t;
			}
			return null;
		}
	}

	public enum TypeRuleRemoveByTime
	{
		MONTH("Месяц"),
		DAY("День");

		private final String description;

		TypeRuleRemoveByTime(String description)
		{
			this.description = description;
		}

		public String getDescription()
		{
			return description;
		}

		/**
		 * Same ordinal lookup for the time unit: 0 gives MONTH, 1 gives DAY, and anything else
		 * gives null.
		 */
		public static TypeRuleRemoveByTime getTypeRule(int from)
		{
			for (TypeRuleRemoveByTime t : values()) {
				if(t.ordinal() == from) return t;
			}
			return null;
		}
	}

	private LocalDate dateFrom;

	private LocalDate dateTo;

	private String comment;

	private RemoveRuleType removeRuleType;

	private TypeRuleRemoveByTime typeRuleRemoveByTime;

	/**
	 * Plain int that defaults to 0; nothing in this class ties it to the unit in
	 * typeRuleRemoveByTime or to the rule kind.
	 */
	private int timeCount;

	private BigDecimal balance;

	/**
	 * Both id lists stay null until set and are stored as passed, not copied.
	 */
	private List<Integer> labels;

	private List<Integer> statuses;

	public BigDecimal getBalance()
	{
		return balance;
	}

	public String getComment()
	{
		return comment;
	}

	@XmlJavaTypeAdapter(XmlAdapters.LocalDateAdapter.class)
	public LocalDate getDateFrom()
	{
		return dateFrom;
	}

	@XmlJavaTypeAdapter(XmlAdapters.LocalDateAdapter.class)
	public LocalDate getDateTo()
	{
		return dateTo;
	}

	public List<Integer> getLabels()
	{
		return labels;
	}

	public RemoveRuleType getRemoveRuleType()
	{
		return removeRuleType;
	}

	public List<Integer> getStatuses()
	{
		return statuses;
	}

	public int getTimeCount()
	{
		return timeCount;
	}

	public TypeRuleRemoveByTime getTypeRuleRemoveByTime()
	{
		return typeRuleRemoveByTime;
	}

	public ContractRemoveRule setBalance( BigDecimal balance )
	{
		this.balance = balance;
		return this;
	}

	public ContractRemoveRule setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	public ContractRemoveRule setDateFrom( LocalDate dateFrom )
	{
		this.dateFrom = dateFrom;
		return this;
	}

	public ContractRemoveRule setDateTo( LocalDate dateTo )
	{
		this.dateTo = dateTo;
		return this;
	}

	@Override
	public ContractRemoveRule setId( int id )
	{
		super.setId( id );
		return this;
	}

	public ContractRemoveRule setLabels( List<Integer> labels )
	{
		this.labels = labels;
		return this;
	}

	public ContractRemoveRule setRemoveRuleType( RemoveRuleType removeRuleType )
	{
		this.removeRuleType = removeRuleType;
		return this;
	}

	public ContractRemoveRule setStatuses( List<Integer> statuses )
	{
		this.statuses = statuses;
		return this;
	}

	public ContractRemoveRule setTimeCount( int timeCount )
	{
		this.timeCount = timeCount;
		return this;
	}

	@Override
	public ContractRemoveRule setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	public ContractRemoveRule setTypeRuleRemoveByTime( TypeRuleRemoveByTime typeRuleRemoveByTime )
	{
		this.typeRuleRemoveByTime = typeRuleRemoveByTime;
		return this;
	}
}
