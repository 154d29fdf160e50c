/*
 * A toggle button that holds one date, shows it as dd.MM.yyyy text and opens a popup CalendarPanel
 * just below itself when pressed. The date lives in the calendar field. setLocalDate and setText
 * both go through setOnlyCalendar, which stores a copy and rewrites the label, and setLocalDate
 * first saves the prior value so undoCalendar can restore it. The popup is built once on demand
 * and reused. Each time it is shown, this button subscribes to the panel's updateCalendar events
 * and to the popup's menu events, and it unsubscribes when the popup hides. Ctrl-key bindings step
 * the date by day or month, set today or clear it, all through one shared listener.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.stream.Stream;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import lombok.AllArgsConstructor;
import lombok.Getter;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.LookAndFeelUtils;
import ru.seltevo.common.client.action.BGUAction;
import ru.seltevo.common.function.TryCall;

public class  BGCalendarButton
        extends JToggleButton
        implements PropertyChangeListener, PopupMenuListener {
    /**
     * Width in 'm' characters used by getPreferredSize; 0 leaves the width to the superclass.
     */
    private int columns = 0;
    private int columnWidth = 0;

    private Calendar calendar;
    /**
     * Copy of the date before the last setLocalDate call; undoCalendar restores it, and it is sent
     * as the old value of the updateCalendar event.
     */
    private Calendar oldDateCalendar;
    private DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Created lazily by getPopup and reused for every showing.
     */
    private Popup popup = null;

    public BGCalendarButton() {
        setMargin(new Insets(2, 5, 2, 5));
        setColumns(7);
        jbInit();
        setFocusPainted(true);
    }

    private Popup getPopup() {
        if (popup == null) {
            popup = new Popup();
            PropertyChangeListener propertyChangeListener = e -> {
                if ("lookAndFeel".equals(e.getPropertyName())) {
                    SwingUtilities.updateComponentTreeUI(popup);
                }
            };
            // The look-and-feel listener is registered with the global UIManager only while the
            // popup is shown, so a hidden popup is neither refreshed nor held by UIManager; while
            // it is shown, a look-and-feel change updates the whole popup tree.
            popup.addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent paramComponentEvent) {
                    UIManager.addPropertyChangeListener(propertyChangeListener);
                }

                public void componentHidden(ComponentEvent paramComponentEvent) {
                    UIManager.removePropertyChangeListener(propertyChangeListener);
                }
            });
        }
        return popup;
    }

    /**
     * Shared handler for all key bindings: the event's action command is matched to a Keys
     * constant and the result goes through setLocalDate, so each step can be undone once. The
     * start value is today's date, which NOW keeps and which the step keys also keep when no date
     * is set; otherwise they add the signed amount, and plusMonths clamps to the month's end, so
     * one month back from day 31 lands on day 30 if the earlier month has 30 days.
     */
    private final ActionListener actionListener = e -> {
        Keys key = Keys.getKeys(e.getActionCommand());
        LocalDate localDate = LocalDate.now();
        switch (key) {
            case CLEAR:
                localDate = null;
                break;
            case YEAR_PREV:
            case YEAR_NEXT:
                if (calendar != null) {
                    localDate = TimeUtils.convertDateToLocalDate(calendar.getTime());
                    localDate = localDate.plusYears(key.getAmount());
                }
                break;
            case MONTH_PREV:
            case MONTH_NEXT:
                if (calendar != null) {
                    localDate = TimeUtils.convertDateToLocalDate(calendar.getTime());
                    localDate = localDate.plusMonths(key.getAmount());
                }
                break;
            case DATE_PREV:
            case DATE_NEXT:
                if (calendar != null) {
                    localDate = TimeUtils.convertDateToLocalDate(calendar.getTime());
                    localDate = localDate.plusDays(key.getAmount());
                }
                break;
            default:
                break;

        }
        setLocalDate(localDate);
        repaint();
    };

    public void jbInit() {
        // Clicking the button always opens the popup; the toggle state is reset in
        // popupMenuWillBecomeInvisible.
        setActionCommand("popup");
        addActionListener(actionEvent -> setPopupVisible(true));
        final ActionMap actionMap = getActionMap();
        final InputMap inputMap;
        // key.action
        putActionMap(Keys.NOW, actionMap);
        putActionMap(Keys.CLEAR, actionMap);
        putActionMap(Keys.DATE_NEXT, actionMap);
        putActionMap(Keys.DATE_PREV, actionMap);
        putActionMap(Keys.MONTH_NEXT, actionMap);
        putActionMap(Keys.MONTH_PREV, actionMap);
        // keyStroke.key
        inputMap = getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), Keys.DATE_NEXT.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK), Keys.DATE_PREV.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), Keys.MONTH_NEXT.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), Keys.MONTH_PREV.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), Keys.NOW.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK), Keys.CLEAR.getKey());
    }

    /**
     * Wraps the shared actionListener in a BGUAction named by the key string so it can be stored
     * in the ActionMap.
     */
    private void putActionMap(Keys keys, ActionMap actionMap) {
        actionMap.put(keys.getKey(), new BGUAction(keys.getKey(), null) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                actionListener.actionPerformed(actionEvent);
            }
        });
    }

    /**
     * Reacts only to the panel's updateCalendar event: hides the popup, copies the panel's
     * calendar so the button never shares that instance, stores it (saving the prior date) and
     * re-fires popupVisible and updateCalendar with old and new calendars. Under
     * PropertyChangeSupport rules the last event is not delivered when old and new are equal
     * non-null calendars.
     */
    public void propertyChange(PropertyChangeEvent e) {
        final String propertyName = e.getPropertyName();
        if ("updateCalendar".equals(propertyName)) {
            setPopupVisible(false);
            final Calendar newCalendar;
            if (getPopup().getCalendar() == null)
                newCalendar = null;
            else
                newCalendar = (Calendar) getPopup().getCalendar().clone();
            setLocalDate(TimeUtils.convertDateToLocalDate(newCalendar != null ? newCalendar.getTime() : null));
            firePropertyChange("popupVisible", true, false);
            firePropertyChange("updateCalendar", oldDateCalendar, newCalendar);
        }
    };

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        System.out.println(e);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * Runs on every hide: clears the toggle's selected and pressed state so the button pops back
     * up, and removes the two listeners added in setPopupVisible(true); without this each later
     * showing would add another copy and events would be handled more than once.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        System.out.println(e);
        getModel().setSelected(false);
        getModel().setPressed(false);
        getPopup().calendarPanel.removePropertyChangeListener(this);
        getPopup().removePopupMenuListener(this);
    }

    /**
     * Returns the number of columns used to calculate
     * the preferred width of this button.
     */
    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        int oldVal = this.columns;
        if (columns != oldVal) {
            this.columns = columns;
            invalidate();
        }
    }

    /**
     * Width of 'm' in the current font, measured on the first call and cached in columnWidth
     * afterwards.
     */
    protected int getColumnWidth() {
        if (columnWidth == 0) {
            final FontMetrics metrics = getFontMetrics(this.getFont());
            columnWidth = metrics.charWidth('m');
        }
        return columnWidth;
    }

    /**
     * Returns the preferred size <code>Dimension</code> needed for this
     * button.  If a non-zero number of columns has been
     * set, the width is set to the columns multiplied by
     * the column width. The height is the look and feel button height.
     *
     */
    public Dimension getPreferredSize() {
        // Example: 7 columns, an 'm' 8 px wide and insets of 7 px on each side give 7*8+7+7 = 70
        // px; the height always comes from LookAndFeelUtils, whatever the column count.
        final Dimension size = super.getPreferredSize();
        if (columns != 0) {
            final Insets insets = getInsets();
            size.width = columns * getColumnWidth() + insets.left + insets.right;
        }
        size.height = LookAndFeelUtils.BUTTON_HEIGHT.get();
        return size;
    }

    /**
     * Matches the preferred size so layouts do not shrink the button below its column width.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void setPopupVisible(boolean value) {
        if (value) {
            // With no date set the popup opens on the current date; the panel is reset only when
            // its day differs, since dateEqual ignores time of day.
            Calendar c = (calendar != null) ? calendar : new GregorianCalendar();
            if (getPopup().getCalendar() == null
                    || !dateEqual(c, getPopup().getCalendar()))
                getPopup().setCalendar(c);
            // Listeners added here are removed in popupMenuWillBecomeInvisible, so they exist only
            // while the popup is open.
            getPopup().calendarPanel.addPropertyChangeListener(this);
            getPopup().addPopupMenuListener(this);
            // Placed just below the button, one pixel under its bottom edge.
            getPopup().show(this, 0, getHeight() + 1);
            Component comp = getPopup().calendarPanel.getDateField()
                    .getComponent(1); // FIXME - неявное использование индекса
            if (comp != null) {
                // Focus moves into the popup's focus cycle and then to the second child of the
                // panel's date field, so typing goes there at once.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().downFocusCycle();
                comp.requestFocus();
            }
        } else {
            getPopup().setVisible(false);
        }
    }

    public void setLocalDate(LocalDate localDate) {
        // The prior date is cloned before being replaced so undoCalendar can go back exactly one
        // step; a null date clears the label to an empty string.
        oldDateCalendar = (calendar == null) ? null : (Calendar) calendar.clone();
        setOnlyCalendar((localDate != null) ? TimeUtils.convertLocalDateTimeToCalendar(localDate.atStartOfDay()) : null);
    }

    public void setText(String text) {
        // Overrides the label setter: the text is parsed into a date, and the label is rebuilt
        // from that date in dd.MM.yyyy form rather than shown as given.
        setLocalDate(TimeUtils.convertDateToLocalDate(TimeUtils.convertStringToDate(text)));
    }

    private void setOnlyCalendar(Calendar calendar) {
        // Stores a copy so later changes to the caller's Calendar do not move this button's date;
        // unlike setLocalDate it leaves oldDateCalendar alone, which is why undoCalendar uses it.
        this.calendar = (calendar != null) ? (Calendar) calendar.clone() : null;
        if (this.calendar != null)
            super.setText(df.format(calendar.getTime()));
        else
            super.setText("");
    }

    public void undoCalendar() {
        // Restores the saved date without overwriting it, so calling this again gives the same
        // result.
        setOnlyCalendar(oldDateCalendar);
    }

    public void clearOldCalendar() {
        oldDateCalendar = null;
    }

    /**
     * Returns the stored instance itself; changing it alters the date without refreshing the
     * label.
     */
    public Calendar getCalendar() {
        return this.calendar;
    }

    public LocalDate getLocalDate() {
        return this.calendar == null ? null : TimeUtils.convertDateToLocalDate(calendar.getTime());
    }

    public String getText() {
        // Returns a single space rather than an empty string when no date is set, although the
        // label itself is cleared to empty.
        return (this.calendar != null) ? df.format(this.calendar.getTime()) : " ";
    }

    /**
     * True when both fall on the same day of the same year and era; hours and minutes are not
     * compared.
     */
    static private boolean dateEqual(Calendar date1, Calendar date2) {
        return (date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR)
                && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) && date1
                .get(Calendar.ERA) == date2.get(Calendar.ERA));
    }

    private static class Popup extends JPopupMenu {
        private CalendarPanel calendarPanel = new CalendarPanel();

        public Popup() {
            TryCall.call(() -> {
                // The panel's own date label is hidden, and it gets a 5 px empty border on each
                // side before being added to the menu.
                calendarPanel.setVisibleLabelDate(false);
                calendarPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                add("Center", calendarPanel);
            });
        }

        public Calendar getCalendar() {
            return this.calendarPanel.getCalendar();
        }

        public void setCalendar(Calendar calendar) {
            this.calendarPanel.setCalendar(calendar);
        }

    }

    @AllArgsConstructor
    enum Keys {
        /**
         * The key string names both the ActionMap entry and the expected action command; amount is
         * the signed step for the YEAR, MONTH and DATE entries and is 0 for CLEAR and NOW, which
         * do not use it.
         */
        CLEAR("common.calendarButton.clear", 0),
        NOW("common.calendarButton.now", 0),
        YEAR_PREV("common.calendarButton.year.prev", -1),
        YEAR_NEXT("common.calendarButton.year.next", 1),
        MONTH_PREV("common.calendarButton.month.prev", -1),
        MONTH_NEXT("common.calendarButton.month.next", 1),
        DATE_PREV("common.calendarButton.date.prev", -1),
        DATE_NEXT("common.calendarButton.date.next", 1),
        ;

        @Getter
        private String key = "";
        @Getter
        private int amount;

        /**
         * Linear search by key string; returns null when no constant matches.
         */
        public static Keys getKeys(String key) {
            return Stream.of(values()).filter(item -> item.getKey().equals(key)).findFirst().orElse(null);
        }
    }
}
