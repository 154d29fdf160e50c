/*
 * A panel with two spinners for the start and end of a time-of-day period, showing either hours
 * and minutes or hours only. Times go in and out as LocalTime by placing them on today's date in
 * the system default zone. toJSON and fromJSON exchange both values as HH:mm strings.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import org.json.JSONObject;

import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;

/**
 * hours:minutes - time of day
 *
 */
public class BGControlDayHoursPeriod extends JPanel {

  private static final String HOURS_WITH_MINUTES_PATTERN = "HH:mm";
  private static final String HOURS_WITHOUT_MINUTES_PATTERN = "HH";
  /**
   * JSON always uses HH:mm, even when the editors show hours only.
   */
  private static final DateTimeFormatter JSON_FORMATTER = DateTimeFormatter.ofPattern(HOURS_WITH_MINUTES_PATTERN);

  /**
   * A new SpinnerDateModel starts at the current date and time, so the start initially shows now,
   * while the constructor sets the end one hour later.
   */
  private final JSpinner from = new JSpinner(new SpinnerDateModel());
  private final JSpinner to = new JSpinner(new SpinnerDateModel());

  private final boolean hourWithMinutes;

  public BGControlDayHoursPeriod() {
    this(true);
  }

  public BGControlDayHoursPeriod(boolean withBorder) {
    this(withBorder, true);
  }

  /**
   * hourWithMinutes picks the editor pattern and decides whether minutes are zeroed when a time is
   * read.
   */
  public BGControlDayHoursPeriod(boolean withBorder, boolean hourWithMinutes) {
    if (withBorder) {
      BGSwingUtilites.wrapBorder(this, "Период времени суток");
    }
    this.hourWithMinutes = hourWithMinutes;
    setLayout(new GridBagLayout());

    from.setEditor(new JSpinner.DateEditor(from, hourWithMinutes ? HOURS_WITH_MINUTES_PATTERN : HOURS_WITHOUT_MINUTES_PATTERN));
    to.setEditor(new JSpinner.DateEditor(to, hourWithMinutes ? HOURS_WITH_MINUTES_PATTERN : HOURS_WITHOUT_MINUTES_PATTERN));

    add(new JLabel("С:"), new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    add(from, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    add(new JLabel("ПО:"), new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    add(to, new GridBagConstraints(3, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 0, 0));
    // LocalTime wraps at midnight, so at 23:30 the end becomes 00:30 on today's date, earlier than
    // the start.
    setTimeTo(LocalTime.now().plusHours(1));
  }

  public void setTimeFrom(LocalTime timeFrom) {
    if (timeFrom == null) {
      throw new IllegalArgumentException("timeFrom must be not null!");
    }
    setTime(from, timeFrom);
  }

  public void setTimeTo(LocalTime timeTo) {
    if (timeTo == null) {
      throw new IllegalArgumentException("timeTo must be not null!");
    }
    setTime(to, timeTo);
  }

  public LocalTime getTimeFrom() {
    return getTime(from);
  }

  public LocalTime getTimeTo() {
    return getTime(to);
  }

  private LocalTime getTime(JSpinner spinner) {
    var d = spinner.getValue() != null ? ((Date) spinner.getValue()) : null;
    if (d == null) {
      return null;
    }
    // Converts in the system default zone and drops seconds and nanos; in hour-only mode minutes
    // are zeroed too, so 14:37:22 becomes 14:37 or 14:00.
    var lt = d.toInstant().atZone(ZoneId.systemDefault()).toLocalTime().withSecond(0).withNano(0);
    if (!hourWithMinutes) {
      lt = lt.withMinute(0);
    }
    return lt;
  }

  private void setTime(JSpinner spinner, LocalTime time) {
    // Only the time part matters; today's date is attached because the spinner model holds a Date.
    spinner.setValue(Date.from(time.atDate(LocalDate.now()).atZone(ZoneId.systemDefault()).toInstant()));
  }

  public JSONObject toJSON() {
    JSONObject j = new JSONObject();
    var from = getTimeFrom();
    var to = getTimeTo();
    // A null value given to org.json put removes the key, so a missing time leaves no key in the
    // result.
    j.put("from", from != null ? from.format(JSON_FORMATTER) : null);
    j.put("to", to != null ? to.format(JSON_FORMATTER) : null);
    return j;
  }

  public void fromJSON(JSONObject json) {
    if (json == null) {
      return;
    }
    // Missing or blank keys leave the matching spinner unchanged; text that is not in HH:mm form
    // makes LocalTime.parse throw DateTimeParseException.
    var fromStr = json.optString("from", null);
    var toStr = json.optString("to", null);
    if (Utils.notBlankString(fromStr)) {
      setTimeFrom(LocalTime.parse(fromStr, JSON_FORMATTER));
    }
    if (Utils.notBlankString(toStr)) {
      setTimeTo(LocalTime.parse(toStr, JSON_FORMATTER));
    }
  }

}
