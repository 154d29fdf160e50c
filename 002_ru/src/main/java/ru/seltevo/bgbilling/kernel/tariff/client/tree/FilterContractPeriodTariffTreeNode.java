/*
 * A tariff tree node for a filter on the contract period, offering five modes such as the first N
 * days or the last N calendar months before the contract ends, each with its own N. The node's
 * state lives as a JSON string in the inherited data, which extractData parses into the json
 * field. getView renders a one-line summary from it, getEditorPanel builds radio buttons and
 * number fields from it, and serializeData writes the edited choice back. serializeToXML and
 * loadFromXML copy the same keys to and from XML attributes. getEditorPanel reads json without
 * loading it, so getView, loadFromXML or serializeData must have set it first.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.json.JSONObject;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.field.BGIntTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;

public class FilterContractPeriodTariffTreeNode
        extends DefaultTariffTreeNode {
    private static final Icon icon = ClientUtils.getIcon("filter");

    /**
     * Appended to each mode label in the editor, so a radio button reads as the phrase, then ",
     * где N = ", then its number field.
     */
    private static final String LABEL_WHERE = ", где N = ";
    private static final String LABEL_DAY_FROM = "первые N дней с начала договора";
    private static final String LABEL_AFTER_DAY_FROM = "после N дней с начала договора";
    private static final String LABEL_MONTH_FROM = "первые N календарных месяцев с начала договора";
    private static final String LABEL_AFTER_MONTH_FROM = "начиная с N-го календарного месяца с начала договора";
    private static final String LABEL_BEFORE_MONTH_TO = "последние N календарных месяцев до окончания договора";

    /**
     * Stored under MODE_KEY. Each mode string is also the action command of its radio button,
     * which is how the saved mode selects a button and how the selected button is saved.
     */
    private static final String MODE_KEY = "mode";
    private static final String MODE_DAY_FROM = "dayFrom";
    private static final String MODE_AFTER_DAY_FROM = "afterDayFrom";
    private static final String MODE_MONTH_FROM = "monthFrom";
    private static final String MODE_AFTER_MONTH = "afterMonth";
    private static final String MODE_BEFORE_MONTH_TO = "beforeMonthTo";

    /**
     * One key per mode holding that mode's N; the same strings name the JSON keys and the XML
     * attributes.
     */
    private static final String VALUE_DAY_FROM = "dayFromValue";
    private static final String VALUE_AFTER_DAY_FROM = "afterDayFromValue";
    private static final String VALUE_MONTH_FROM = "monthFromValue";
    private static final String VALUE_AFTER_MONTH_FROM = "afterMonthFromValue";
    private static final String VALUE_BEFORE_MONTH_TO = "beforeMonthToValue";

    /**
     * Created anew by each getEditorPanel call; serializeData reads the selection and the five
     * fields, so it needs an editor already built.
     */
    private ButtonGroup buttonGroup;
    private BGIntTextField dayFromValue;
    private BGIntTextField afterDayFromValue;
    private BGIntTextField monthFromValue;
    private BGIntTextField afterMonthFromValue;
    private BGIntTextField beforeMonthToValue;

    /**
     * One label reused across getView calls; only its text changes.
     */
    private JLabel view = new JLabel(icon, JLabel.LEFT);

    /**
     * Parsed node data, replaced by extractData, serializeData and loadFromXML.
     */
    private JSONObject json;

    @Override
    public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config,
                     TariffTreeNode parent, Map<Integer, List<Element>> childsArray) {
        super.init(id, mtree, type, tree, config, parent, childsArray);
    }

    @Override
    public Component getView() throws Exception {
        // Re-parses the stored data each time, so the label follows the latest saved state.
        loadData();
        String text = "Период договора: ";
        String
                prefix = text,
                modeText;

        // A missing mode falls back to dayFrom and a missing N to "0". A mode that is present but
        // unknown, such as the empty string loadFromXML stores for an absent attribute, shows "?".
        // Example: {"mode":"monthFrom","monthFromValue":"3"} renders "Период договора: первые 3
        // календарных месяцев с начала договора".
        switch (json.optString(MODE_KEY, MODE_DAY_FROM)) {
            case MODE_DAY_FROM: {
                // replace substitutes every Latin N, and each label has exactly one.
                modeText = LABEL_DAY_FROM.replace("N", json.optString(VALUE_DAY_FROM, "0"));
                break;
            }
            case MODE_AFTER_DAY_FROM: {
                modeText = LABEL_AFTER_DAY_FROM.replace("N", json.optString(VALUE_AFTER_DAY_FROM, "0"));
                break;
            }
            case MODE_MONTH_FROM: {
                modeText = LABEL_MONTH_FROM.replace("N", json.optString(VALUE_MONTH_FROM, "0"));
                break;
            }
            case MODE_AFTER_MONTH: {
                modeText = LABEL_AFTER_MONTH_FROM.replace("N", json.optString(VALUE_AFTER_MONTH_FROM, "0"));
                break;
            }
            case MODE_BEFORE_MONTH_TO: {
                modeText = LABEL_BEFORE_MONTH_TO.replace("N", json.optString(VALUE_BEFORE_MONTH_TO, "0"));
                break;
            }
            default:
                modeText = "?";
        }

        text = prefix + modeText;
        view.setText(text);
        return view;
    }

    @Override
    protected JPanel getEditorPanel() throws Exception {

        // json must already be set, for example by getView. The default mode is dayFrom, matching
        // getView.
        String mode = json.optString(MODE_KEY, MODE_DAY_FROM);
        buttonGroup = new ButtonGroup();

        JRadioButton dayFromContract = new JRadioButton(LABEL_DAY_FROM + LABEL_WHERE);
        dayFromContract.setActionCommand(MODE_DAY_FROM);
        // Selected only when the stored mode equals this button's command, so an unknown mode
        // leaves no button selected.
        dayFromContract.setSelected(mode.equals(dayFromContract.getActionCommand()));
        buttonGroup.add(dayFromContract);
        dayFromValue = new BGIntTextField(3);
        // optString without a default gives an empty field when the key is absent, unlike getView,
        // which shows 0.
        dayFromValue.setText(json.optString(VALUE_DAY_FROM));

        JRadioButton afterDayFromContract = new JRadioButton(LABEL_AFTER_DAY_FROM + LABEL_WHERE);
        afterDayFromContract.setActionCommand(MODE_AFTER_DAY_FROM);
        afterDayFromContract.setSelected(mode.equals(afterDayFromContract.getActionCommand()));
        buttonGroup.add(afterDayFromContract);
        afterDayFromValue = new BGIntTextField(3);
        afterDayFromValue.setText(json.optString(VALUE_AFTER_DAY_FROM));

        JRadioButton monthFromContract = new JRadioButton(LABEL_MONTH_FROM + LABEL_WHERE);
        monthFromContract.setActionCommand(MODE_MONTH_FROM);
        monthFromContract.setSelected(mode.equals(monthFromContract.getActionCommand()));
        buttonGroup.add(monthFromContract);
        monthFromValue = new BGIntTextField(3);
        monthFromValue.setText(json.optString(VALUE_MONTH_FROM));

        JRadioButton afterMonthFromContract = new JRadioButton(LABEL_AFTER_MONTH_FROM + LABEL_WHERE);
        afterMonthFromContract.setActionCommand(MODE_AFTER_MONTH);
        afterMonthFromContract.setSelected(mode.equals(afterMonthFromContract.getActionCommand()));
        buttonGroup.add(afterMonthFromContract);
        afterMonthFromValue = new BGIntTextField(3);
        afterMonthFromValue.setText(json.optString(VALUE_AFTER_MONTH_FROM));

        JRadioButton beforeMonthToContract = new JRadioButton(LABEL_BEFORE_MONTH_TO + LABEL_WHERE);
        beforeMonthToContract.setActionCommand(MODE_BEFORE_MONTH_TO);
        beforeMonthToContract.setSelected(mode.equals(beforeMonthToContract.getActionCommand()));
        buttonGroup.add(beforeMonthToContract);
        beforeMonthToValue = new BGIntTextField(3);
        beforeMonthToValue.setText(json.optString(VALUE_BEFORE_MONTH_TO));

        JPanel editorPanel = new JPanel(new GridBagLayout());

        // All rows sit in column 0 with a RELATIVE row, so each component goes below the previous
        // one in the order added.
        editorPanel.add(new JLabel("Выберите режим фильтрации:"),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        // A top inset of 5 separates the first option from the heading; the remaining rows have no
        // top gap.
        editorPanel.add(getModePanel(dayFromContract, dayFromValue),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        editorPanel.add(getModePanel(afterDayFromContract, afterDayFromValue),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        editorPanel.add(getModePanel(monthFromContract, monthFromValue),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        editorPanel.add(getModePanel(afterMonthFromContract, afterMonthFromValue),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        editorPanel.add(getModePanel(beforeMonthToContract, beforeMonthToValue),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

        return editorPanel;
    }

    /**
     * Puts the radio button and its N field side by side on one row.
     */
    private JPanel getModePanel(JRadioButton radioButton, BGIntTextField value) {
        JPanel panel = new JPanel(new FlowLayout());
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.add(radioButton);
        panel.add(value);
        return panel;
    }

    @Override
    protected void loadData()
            throws Exception {
        extractData();
    }

    @Override
    protected void serializeData() {
        // Rebuilds json from the editor: the selected button's action command becomes the mode,
        // and every field's text is kept, including those of unselected modes. A button must be
        // selected, since getSelection returns null otherwise.
        json = new JSONObject()
                .put(MODE_KEY, buttonGroup.getSelection().getActionCommand())
                .put(VALUE_DAY_FROM, dayFromValue.getText())
                .put(VALUE_AFTER_DAY_FROM, afterDayFromValue.getText())
                .put(VALUE_MONTH_FROM, monthFromValue.getText())
                .put(VALUE_AFTER_MONTH_FROM, afterMonthFromValue.getText())
                .put(VALUE_BEFORE_MONTH_TO, beforeMonthToValue.getText());
        // Stores the JSON text as the node data, where extractData later reads it.
        setData(json.toString());
    }

    @Override
    public void serializeToXML(Element paramElement)
            throws Exception {
        super.serializeToXML(paramElement);
        // Refreshes json from the stored data before writing; optString turns absent keys into
        // empty attribute values.
        extractData();
        paramElement.setAttribute(MODE_KEY, json.optString(MODE_KEY));
        paramElement.setAttribute(VALUE_DAY_FROM, json.optString(VALUE_DAY_FROM));
        paramElement.setAttribute(VALUE_AFTER_DAY_FROM, json.optString(VALUE_AFTER_DAY_FROM));
        paramElement.setAttribute(VALUE_MONTH_FROM, json.optString(VALUE_MONTH_FROM));
        paramElement.setAttribute(VALUE_AFTER_MONTH_FROM, json.optString(VALUE_AFTER_MONTH_FROM));
        paramElement.setAttribute(VALUE_BEFORE_MONTH_TO, json.optString(VALUE_BEFORE_MONTH_TO));
        serializeChildsToXML(paramElement);
    }

    @Override
    public void loadFromXML(Element paramElement) throws Exception {

        // getAttribute returns an empty string for an absent attribute, so every key is present
        // afterwards, possibly empty.
        json = new JSONObject()
                .put(MODE_KEY, paramElement.getAttribute(MODE_KEY))
                .put(VALUE_DAY_FROM, paramElement.getAttribute(VALUE_DAY_FROM))
                .put(VALUE_AFTER_DAY_FROM, paramElement.getAttribute(VALUE_AFTER_DAY_FROM))
                .put(VALUE_MONTH_FROM, paramElement.getAttribute(VALUE_MONTH_FROM))
                .put(VALUE_AFTER_MONTH_FROM, paramElement.getAttribute(VALUE_AFTER_MONTH_FROM))
                .put(VALUE_BEFORE_MONTH_TO, paramElement.getAttribute(VALUE_BEFORE_MONTH_TO));

        // setData comes before saveData, and the children are read only after this node's own
        // attributes.
        setData(json.toString());
        saveData();
        loadChildsFromXML(paramElement);
    }

    private void extractData() throws Exception {
        // Null data, or data not starting with "{" such as an empty string, becomes an empty
        // object, so getView falls back to its defaults. Text that starts with "{" but is not
        // valid JSON makes the JSONObject constructor throw.
        json = new JSONObject(
                Optional.ofNullable(super.getData())
                        .map(data -> {
                            if (!data.startsWith("{")) {
                                data = "{}";
                            }
                            return data;
                        }).orElse("{}"));
    }
}
