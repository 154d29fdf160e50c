package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Период с датой начала и датой окончания; null в любой из границ - период не ограничен с этой
 * стороны. Дата окончания входит в период.
 */
@XmlType(name = "period")
@XmlSeeAlso(PeriodWithTime.class)
public class Period {
	private Date dateFrom;
	private Date dateTo;

	public Period() {
	}

	public Period(Date dateFrom, Date dateTo) {
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
	}

	public Period(LocalDate dateFrom, LocalDate dateTo) {
		this.dateFrom = toDate(dateFrom);
		this.dateTo = toDate(dateTo);
	}

	/**
	 * Период внутри одного месяца.
	 *
	 * @param year    год
	 * @param month   месяц, как в Calendar: январь - 0
	 * @param dayFrom первый день периода
	 * @param dayTo   последний день периода; день больше числа дней месяца - последний день месяца
	 *                (например, 32 - до конца любого месяца)
	 */
	public Period(int year, int month, int dayFrom, int dayTo) {
		// The calendar starts on day 1 so getActualMaximum reads the requested month. Setting day
		// 31 directly would roll February into March in a lenient calendar.
		Calendar calendar = new GregorianCalendar(year, month, 1);
		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamping keeps both bounds inside the month: dayTo 32 in February 2024 gives the 29th.
		// Both dates are at 00:00 local time.
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayFrom, lastDay));
		this.dateFrom = calendar.getTime();
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayTo, lastDay));
		this.dateTo = calendar.getTime();
	}

	@XmlAttribute
	public Date getDateFrom() {
		return dateFrom;
	}

	public Period setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
		return this;
	}

	@XmlAttribute
	public Date getDateTo() {
		return dateTo;
	}

	public Period setDateTo(Date dateTo) {
		this.dateTo = dateTo;
		return this;
	}

	/**
	 * Derived from dateFrom, so it is kept out of XML.
	 */
	@XmlTransient
	public LocalDate getLocalDateFrom() {
		return toLocalDate(dateFrom);
	}

	@XmlTransient
	public LocalDate getLocalDateTo() {
		return toLocalDate(dateTo);
	}

	/**
	 * Год даты начала.
	 */
	@XmlTransient
	public int getYearFrom() {
		// Needs a non-null dateFrom. The year is read in the default time zone.
		return calendarFrom().get(Calendar.YEAR);
	}

	/**
	 * Месяц даты начала, как в Calendar: январь - 0.
	 */
	@XmlTransient
	public int getMonthFrom() {
		return calendarFrom().get(Calendar.MONTH);
	}

	public Period copy() {
		// Only the references are copied; both periods share the same Date objects.
		return new Period(dateFrom, dateTo);
	}

	@Override
	public String toString() {
		return "Period[" + dateFrom + " - " + dateTo + "]";
	}

	private Calendar calendarFrom() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dateFrom);
		return calendar;
	}

	/**
	 * Через миллисекунды, а не toInstant: java.sql.Date из ResultSet не поддерживает toInstant.
	 */
	static LocalDate toLocalDate(Date date) {
		return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static Date toDate(LocalDate date) {
		// Start of the day in the system zone, the inverse of toLocalDate.
		return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
