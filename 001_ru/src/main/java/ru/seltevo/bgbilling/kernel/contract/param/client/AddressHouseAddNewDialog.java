/*
 * Dialog for entering a new house address and saving it through the address web service.
 * doDialogPanel lays out two columns and fills the city list. Choosing a city refills the street,
 * area and quarter lists, filtered to that city, and choosing a street asks the service for a post
 * index. doApply validates with checkAddress, copies the fields into the House bean, stores it
 * with houseUpdate and passes a positive returned id back to the parent address editor. Every list
 * starts with a placeholder whose id is 0, which checkAddress treats as nothing selected.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.field.BGIntTextField;
import ru.seltevo.bgbilling.client.common.field.BGTextArea;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

public class AddressHouseAddNewDialog extends BGEditorDialog<House> {

    /**
     * Parent editor that receives the id of the saved house through setSelectedHouse.
     */
    private final ContractParamAddressEditorDialog addressEditorDialog;
    /**
     * Source of the address directories and of the AddressService web service used for loading
     * lists, looking up the index and saving.
     */
    private final ClientContext context;

    private final BGUComboBox<IdTitle> city = new BGUComboBox<>();
    private final BGUComboBox<IdTitle> street = new BGUComboBox<>();
    private final BGUComboBox<IdTitle> area = new BGUComboBox<>();
    private final BGUComboBox<IdTitle> quarter = new BGUComboBox<>();
    private final JTextField house = new JTextField(20);
    private final BGIntTextField postIndex = new BGIntTextField();
    private final BGIntTextField flatAmount = new BGIntTextField();
    private final BGTextArea comment = new BGTextArea(3, 20);

    public AddressHouseAddNewDialog(String title, ContractParamAddressEditorDialog addressEditorDialog, ClientContext context) {
        super(title, new House());
        this.context = context;
        this.addressEditorDialog = addressEditorDialog;
    }

    @Override
    public void doDialogPanel() {
        // Both columns use a relative gridx in row 0, so they sit side by side. The left one is
        // given a 500 by 200 dimension through setDimension, and both get a vertical weight of 1.
        panel.add(BGSwingUtilites.setDimension(getLeftPanel(), 500, 200), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
        panel.add(getRightPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));

        tryCall(() -> {
            List<IdTitle> cityList = new ArrayList<>();
            // The placeholder with id 0 goes first, so it can serve as the fallback selection and
            // be rejected by checkAddress.
            cityList.add(new IdTitle(0, "=== не выбран ==="));
            cityList.addAll(context.getDirectory(City.class, 0).directoryItems()
                    .stream()
                    .map(IdTitle::toIdTitle)
                    .toList());
            city.setData(cityList);
            // The listener is attached before the initial selection below. That way, if the combo
            // fires an action for that selection, the dependent lists are already filled.
            city.addActionListener(e -> setAddressToEditor());

            // Selects the entry whose id matches the city already set on data. If data has no
            // city, the filter never matches and the placeholder at index 0 is selected.
            city.setSelectedItem(cityList.stream()
                    .filter(a -> data.getCity() != null && a.getId() == data.getCity().getId())
                    .findFirst()
                    .orElse(cityList.get(0)));
        });

        // Shows the bean's current amount as text. checkAddress only requires this field to be
        // non-empty.
        flatAmount.setText(String.valueOf(data.getAmount()));

        // Each street change requests a post index using whatever house text has been typed so
        // far, which may be empty.
        street.addActionListener(e -> setIndex());
    }

    private JPanel getLeftPanel() {
        GridBagConstraints c;

        JPanel panel = new JPanel(new GridBagLayout());

        // Every component uses gridy RELATIVE in column 0, so labels and combos stack in the order
        // they are added. Labels keep their natural size at the west edge, while combos stretch
        // horizontally with weightx 1.
        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
        panel.add(new JLabel("Город"), c);

        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
        panel.add(city, c);

        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        panel.add(new JLabel("Улица"), c);

        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
        panel.add(street, c);

        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        panel.add(new JLabel("Район (опционально)"), c);

        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
        panel.add(area, c);

        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        panel.add(new JLabel("Квартал (опционально)"), c);

        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
        panel.add(quarter, c);

        return panel;
    }

    private JPanel getRightPanel() {
        GridBagConstraints c;

        comment.setOpaque(true);

        JPanel panel = new JPanel(new GridBagLayout());

        // The house and index block sits on top, with the comment label under it. The scroll pane
        // comes last and takes all the extra height through weighty 1.
        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        panel.add(getSubRightPanel(), c);

        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        panel.add(new JLabel("Комментарий"), c);

        c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0);
        panel.add(new JScrollPane(comment), c);

        return panel;
    }

    private JPanel getSubRightPanel()
    {
        GridBagConstraints c;

        house.setHorizontalAlignment(SwingConstants.CENTER);

        postIndex.setColumns(6);
        postIndex.setHorizontalAlignment(SwingConstants.CENTER);

        flatAmount.setColumns(3);

        JPanel panel = new JPanel(new GridBagLayout());

        // This block uses fixed cells. The house field spans both columns across rows 0 and 1. The
        // post index is in column 0 and the flat count in column 1, both across rows 2 and 3.
        c = new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
        panel.add(new JLabel("Дом/Дробь"), c);

        c = new GridBagConstraints(0, 1, 2, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
        panel.add(house, c);

        c = new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        panel.add(new JLabel("Почтовый индекс"), c);

        c = new GridBagConstraints(0, 3, 1, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
        panel.add(postIndex, c);

        c = new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 0), 0, 0);
        panel.add(new JLabel("Количество квартир"), c);

        c = new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 0), 0, 0);
        panel.add(flatAmount, c);

        return panel;
    }

    @Override
    public boolean doApply() throws Exception {
        // A failed validation returns false before any field is copied, so data stays unchanged.
        if (!checkAddress()) return false;

        // Splits the typed house text into a number and a fraction. The casts below rely on
        // element 0 being an Integer and element 1 being a String.
        Object[] houseAndFrac = House.getHouseAndFrac(house.getText());

        data.setCityId(city.getSelectedItem().getId());
        data.setStreetId(street.getSelectedItem().getId());
        // Area and quarter are optional, so the placeholder id 0 is stored when nothing is chosen.
        data.setAreaId(area.getSelectedItem().getId());
        data.setQuarterId(quarter.getSelectedItem().getId());
        data.setHouse((Integer) houseAndFrac[0]);
        data.setFrac((String) houseAndFrac[1]);
        data.setPostIndex(postIndex.getText());
        data.setAmount(Utils.parseInt(flatAmount.getText().trim()));
        data.setComment(comment.getText().trim());
        // The id returned by houseUpdate replaces the bean's id, and the check below depends on
        // it.
        data.setId(context.getWebService(AddressService.class, 0).houseUpdate(data));

        // Only a positive id is passed to the parent editor. In any other case the dialog still
        // returns true.
        if (data.getId() > 0) {
            addressEditorDialog.setSelectedHouse(data.getId());
        }

        return true;
    }

    @Override
    public void doCancel() {
        // Drops the edited bean, so nothing is left in data after a cancel.
        data = null;
    }

    private void setAddressToEditor() {
        // The city id is read once, outside tryCall, so all three lists below are filtered by the
        // same city.
        int cityId = city.getSelectedItem().getId();

        tryCall(() -> {
            // A single placeholder instance with id 0 heads all three lists.
            IdTitle noSelectItem = new IdTitle(0, "=== не выбран ===");

            List<IdTitle> items;
            {
                items = new ArrayList<>();
                // Each directory is loaded in full and then filtered here by comparing each item's
                // city id with cityId. Picking the placeholder city keeps only items whose city id
                // is 0.
                List<Street> streets = context.getDirectory(Street.class, 0).directoryItems();
                items.add(noSelectItem);
                items.addAll(streets.stream()
                        .filter(a -> a.getCity().getId() == cityId)
                        .map(IdTitle::toIdTitle)
                        .toList());
                street.setData(items);
            }
            {
                items = new ArrayList<>();
                List<Area> areas = context.getDirectory(Area.class, 0).directoryItems();
                items.add(noSelectItem);
                items.addAll(areas.stream()
                        .filter(a -> a.getCity().getId() == cityId)
                        .map(IdTitle::toIdTitle)
                        .toList());
                area.setData(items);
            }
            {
                items = new ArrayList<>();
                List<Quarter> quarters = context.getDirectory(Quarter.class, 0).directoryItems();
                items.add(noSelectItem);
                items.addAll(quarters.stream()
                        .filter(a -> a.getCity().getId() == cityId)
                        .map(IdTitle::toIdTitle)
                        .toList());
                quarter.setData(items);
            }
        });
    }

    private void setIndex() {
        tryCall(() -> {
            Object item = street.getSelectedItem();
            // instanceof is false for null, so the index lookup runs only when an IdTitle is
            // selected. It passes the street id, the trimmed house text, 0 and null.
            if (item instanceof IdTitle) {
                int streetId = (item != null) ? ((IdTitle)item).getId() : -1;
                // The returned string replaces any post index typed earlier.
                postIndex.setText(
                        context.getWebService(AddressService.class, 0).houseIndexGet(streetId, house.getText().trim(), 0, null));
            }
        });
    }

    public boolean checkAddress() {
        // The checks run in order and stop at the first failure, which shows one message. Id 0 is
        // the placeholder entry for both city and street.
        if (city.getSelectedItem().getId() == 0) {
            ClientUtils.showErrorMessageDialog("Не выбран город");
            return false;
        }

        if (street.getSelectedItem().getId() == 0) {
            ClientUtils.showErrorMessageDialog("Не выбрана улица");
            return false;
        }

        if ("".equals(house.getText().trim())) {
            ClientUtils.showErrorMessageDialog("Не введено обязательное поле: дом");
            return false;
        }

        // Only emptiness is checked here. The text is parsed with Utils.parseInt in doApply.
        if ("".equals(flatAmount.getText().trim())) {
            ClientUtils.showErrorMessageDialog("Не введено обязательное поле: количество");
            return false;
        }

        return true;
    }
}
