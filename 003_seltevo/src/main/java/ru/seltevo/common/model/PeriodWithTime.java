/*
 * Keeps period bounds as exact moments; each LocalDateTime bound is converted in the system
 * default time zone, and a null bound stays null.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlType;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Период, границы которого - моменты времени (дата и время), а не дни.
 */
@XmlType(name = "periodWithTime")
public class PeriodWithTime extends Period {
	public PeriodWithTime() {
	}

	public PeriodWithTime(Date dateFrom, Date dateTo) {
		super(dateFrom, dateTo);
	}

	public PeriodWithTime(LocalDateTime dateFrom, LocalDateTime dateTo) {
		super(toDate(dateFrom), toDate(dateTo));
	}

	/**
	 * Unlike the LocalDate conversion in Period, which uses the start of the day, the time of day
	 * is kept.
	 */
	private static Date toDate(LocalDateTime dateTime) {
		return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
	}
}
