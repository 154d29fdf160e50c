/*
 * Swing panel for browsing and editing a four-level address directory: countries, cities, city
 * items (streets, areas, quarters) and houses. The left search panel has, per level, a filter
 * field, a match-mode combo and clear/search buttons; the right side shows one table at a time in
 * a card layout, with titles, an import button, a record count and paging. Double-clicking a row
 * locks that level and its parents via setBlock, storing the objects in objectMap, then calls
 * setData for the next level down. setData reads the shared mode, filters and locked parents to
 * query AddressService, and the New/Edit/Delete/Import actions act on whichever level mode names.
 */
package ru.seltevo.bgbilling.client.directory.address;

import seltevo.billing.module.common.BGComboBox;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.CityItem;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

/**
 * jbInit builds the widgets and listeners and ends by running the refresh action; initActions
 * creates the four actions, each dispatching on mode.
 */
public class DirectoryAddressEditorTab
    extends AbstractBGUPanel<ClientContext, BGUPanel>
{
    /**
     * These keys are used for the widget maps and as filter field names.
     * getAddressEntityTypeByType compares a filter's name with AddressEntityType.getType(), and
     * setData shows cards by mode.getType(), so each key must equal the matching type string.
     */
    private static final String COUNTRY = "country";
    private static final String CITY = "city";
    private static final String AREA = "area";
    private static final String QUARTER = "quarter";
    private static final String STREET = "street";
    private static final String HOUSE = "house";

    /**
     * Level currently listed. Only setData assigns it; the actions, the page handler and
     * ImportDialog read it to decide what to act on.
     */
    private AddressEntityType mode = AddressEntityType.COUNTRY;

    /**
     * Holds four scroll panes registered under country, city, "cityItem" and house; setData
     * switches between them.
     */
    private CardLayout tableLayout = new CardLayout();
    private JPanel tablePanel = new JPanel(tableLayout);

    private JLabel titleLabel;
    private JLabel subTitleLabel = new JLabel("");
    /**
     * Rewritten by every successful setData branch with the record count of the returned page.
     */
    private JLabel recordCountLabel = new JLabel("Всего записей: " + 0);
    /**
     * setData shows this button only when the parent of the listed level is locked with a positive
     * id; country mode always hides it.
     */
    private JButton importButton = new JButton("Импорт...");

    /**
     * Tabs in order Street (index 0), Quarter (1), Area (2). House mode reads the selected index
     * to decide which parent the subtitle and import button refer to.
     */
    private JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Paging control. Every new search first sets page 1; setData then stores the page the service
     * returns.
     */
    private BGControlPanelPages pagePanel = new BGControlPanelPages();

    /**
     * Only country, city and house tables live here; the shared street/area/quarter table is the
     * cityItemTable field.
     */
    private Map<String, Component> tableMap = new HashMap<>();
    /**
     * Holds only the ">>" search buttons, keyed by level, so setBlock can disable them; clear
     * buttons are not stored.
     */
    private Map<String, BGButton> buttonMap = new HashMap<>();
    private Map<String, BGTextField> filterMap = new HashMap<>();
    /**
     * Locked parent object per level. A missing key means the level is not chosen; setData then
     * falls back to a blank bean's id.
     */
    private Map<String, Object> objectMap = new HashMap<>();
    /**
     * Match-mode combo per level, read through getSearchMode when a search runs.
     */
    private Map<String, BGComboBox<String>> searchModeMap = new HashMap<>();

    private CountryTableModel countryTableModel = new CountryTableModel();
    private CityTableModel cityTableModel = new CityTableModel();
    private HouseTableModel houseTableModel = new HouseTableModel();

    /**
     * One table shared by street, area and quarter. setData replaces its model on each search,
     * which is why the code fetches the current model from the table instead of keeping a field.
     */
    private BGUTable cityItemTable = new BGUTable(new CityItemTableModel(""));

    /**
     * Order matters: the getSearchPanel call inside the split-pane construction fills filterMap
     * before the final refresh. setData does nothing while that map is empty.
     */
    @Override
    protected void jbInit()
    {
        // ~~~ Tables:
        tableMap.put(COUNTRY, new BGUTable(countryTableModel));
        tableMap.put(HOUSE, new BGUTable(houseTableModel));
        tableMap.put(CITY, new BGUTable(cityTableModel));
        // The card names must match what setData passes to tableLayout.show; the three city-item
        // levels share the "cityItem" card.
        tablePanel.add(new JScrollPane(tableMap.get(COUNTRY)), COUNTRY);
        tablePanel.add(new JScrollPane(tableMap.get(CITY)), CITY);
        tablePanel.add(new JScrollPane(cityItemTable), "cityItem");
        tablePanel.add(new JScrollPane(tableMap.get(HOUSE)), HOUSE);

        // Anonymous subclass with an instance initializer, used only to set the bold 18pt font at
        // construction.
        titleLabel = new JLabel("") {{setFont(new Font("Dialog", Font.BOLD, 18));}};
        subTitleLabel.setFont(new Font("Dialog", Font.BOLD, 16));

        // Double-click on a country drills down to the cities of that country.
        tableMap.get(COUNTRY).addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    Object source = e.getSource();
                    if (source instanceof BGUTable) {
                        Country row = countryTableModel.getSelectedRow();
                        if (row != null) {
                            // Clears country and every lower level before locking the new country,
                            // so a street or city locked earlier cannot narrow the next searches.
                            resetData(AddressEntityType.COUNTRY);
                            setBlock(COUNTRY, row, row.getTitle());
                            pagePanel.setPageIndex(1);
                            setData(AddressEntityType.CITY);
                        }
                    }
                }
            }
        });

        // Double-click on a city drills down to its streets.
        tableMap.get(CITY).addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    Object source = e.getSource();
                    if (source instanceof BGUTable) {
                        City row = cityTableModel.getSelectedRow();
                        if (row != null) {
                            // Resets city and below but not country, because the country is
                            // re-locked next from the row itself.
                            resetData(AddressEntityType.CITY);
                            setBlock(CITY, row, row.getTitle());
                            // Locks the row's own country, so the country filter is correct even
                            // if the cities were listed without one. The row must carry a non-null
                            // country.
                            setBlock(COUNTRY, row.getCountry(),row.getCountry().getTitle());
                            pagePanel.setPageIndex(1);
                            setData(AddressEntityType.STREET);
                        }
                    }
                }
            }
        });

        // Double-click on a city item drills down to houses, but only while streets are listed; on
        // area or quarter rows it does nothing.
        cityItemTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && AddressEntityType.STREET == mode) {
                    // двойной клик обрабатывается только в режиме STREET
                    Object source = e.getSource();
                    if (source instanceof BGUTable) {
                        // The model is read from the table at click time because setData swaps it
                        // on every search.
                        CityItem row = ((CityItemTableModel)cityItemTable.getModel()).getSelectedRow();
                        if (row != null) {
                            // Other code later casts objectMap's STREET entry to Street, so rows
                            // listed in street mode are expected to be Street instances. No
                            // resetData runs here; the street, city and country entries are simply
                            // overwritten.
                            setBlock(STREET, row, row.getTitle());
                            setBlock(CITY, row.getCity(),row.getCity().getTitle());
                            setBlock(COUNTRY, row.getCity().getCountry(),row.getCity().getCountry().getTitle());
                            pagePanel.setPageIndex(1);
                            setData(AddressEntityType.HOUSE);
                        }
                    }
                }
            }
        });

        // House table edit action
        BGSwingUtilites.handleEdit((BGUTable) tableMap.get(HOUSE), this, "edit");

        // Any page change re-runs the search for the level currently shown, keeping the filters
        // and locks.
        pagePanel.addToHandler(a -> setData(mode));

        setLayout(new BorderLayout());
        add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getSearchPanel(), getResultPanel(), 400L), BorderLayout.CENTER);

        // Initial load; the refresh action lists countries.
        performAction("refresh");
    }

    @Override
    protected void initActions() {
        // Refresh always returns to the country list. Locks are not cleared, so a locked country's
        // title stays in its filter and narrows the search to it.
        new BGActionRefresh(
            a -> setData(AddressEntityType.COUNTRY)
        );

        // Creating a record requires its parent levels to be locked. A level counts as chosen when
        // its filter is not editable, which is exactly what setBlock sets. Example: in house mode
        // with only country and city locked, the street filter is still editable, so the error
        // shows and no editor opens.
        new BGActionNew(
            a -> {
                if (AddressEntityType.COUNTRY != mode) {
                    if (AddressEntityType.CITY == mode) {
                        if (filterMap.get(COUNTRY).isEditable()) {
                            ClientUtils.showErrorMessageDialog("Выберите сначала страну");
                            return;
                        }
                    } else if (AddressEntityType.AREA == mode
                        || AddressEntityType.QUARTER == mode
                        || AddressEntityType.STREET == mode) {
                        if (filterMap.get(COUNTRY).isEditable() || filterMap.get(CITY).isEditable()) {
                            ClientUtils.showErrorMessageDialog("Выберите страну и город");
                            return;
                        }
                    } else if (AddressEntityType.HOUSE == mode) {
                        if (filterMap.get(COUNTRY).isEditable() || filterMap.get(CITY).isEditable() || filterMap.get(STREET).isEditable()) {
                            ClientUtils.showErrorMessageDialog("Выберите страну, город и улицу");
                            return;
                        }
                    }
                }
                // With no id or item, showEditor builds a blank record whose parent comes from
                // objectMap; the list is reloaded once open() returns.
                showEditor(null, null);
                setData(mode);
            }
        );

        // Takes the single selected row of the table matching mode, passes its id as a string and
        // the row itself to showEditor, then reloads.
        new BGActionEdit(
            a -> {
                String id = null;
                Object item = null;

                if (AddressEntityType.COUNTRY == mode) {
                    Country country = countryTableModel.getSelectedRow();
                    if (country == null) {
                        ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!");
                        return;
                    }

                    id = String.valueOf(country.getId());
                    item = country;
                } else if (AddressEntityType.CITY == mode) {
                    City city = cityTableModel.getSelectedRow();
                    if (city == null) {
                        ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!");
                        return;
                    }

                    id = String.valueOf(city.getId());
                    item = city;
                } else if (AddressEntityType.HOUSE == mode) {
                    House house = houseTableModel.getSelectedRow();
                    if (house == null) {
                        ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!");
                        return;
                    }

                    id = String.valueOf(house.getId());
                    item = house;
                } else if (AddressEntityType.STREET == mode || AddressEntityType.AREA == mode || AddressEntityType.QUARTER == mode) {
                    // Street, area and quarter rows all come from the shared city-item table.
                    CityItem cityItem = ((CityItemTableModel)cityItemTable.getModel()).getSelectedRow();
                    if (cityItem == null) {
                        ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!");
                        return;
                    }

                    id = String.valueOf(cityItem.getId());
                    item = cityItem;
                }

                // This check runs after a row is chosen: a house can only be edited while the
                // Street tab is selected in the filter.
                if (tabbedPane.getSelectedIndex() != 0 && AddressEntityType.HOUSE == mode) {
                    ClientUtils.showErrorMessageDialog("Выберите закладку \"Улицы\" в фильтре.");
                    return;
                }

                showEditor(id, item);
                setData(mode);
            }
        );

        // Deletes every selected row of the current level after a confirmation, then reloads.
        new BGActionDelete(
            a -> {
                List<Integer> selectedIds;
                String title;
                if (AddressEntityType.COUNTRY == mode) {
                    // Turns the selected beans into their integer ids; toList() yields an
                    // unmodifiable list.
                    selectedIds = countryTableModel.getSelectedRows().stream().mapToInt(Id::getId).boxed().toList();
                    title = "выбранные страны";
                } else if (AddressEntityType.CITY == mode) {
                    selectedIds = cityTableModel.getSelectedRows().stream().mapToInt(Id::getId).boxed().toList();
                    title = "выбранные города";
                } else if (AddressEntityType.AREA == mode || AddressEntityType.STREET == mode || AddressEntityType.QUARTER == mode) {
                    selectedIds = ((CityItemTableModel)cityItemTable.getModel()).getSelectedRows().stream().mapToInt(Id::getId).boxed().toList();
                    title = "выбранные улицы";
                } else if (AddressEntityType.HOUSE == mode) {
                    selectedIds = houseTableModel.getSelectedRows().stream().mapToInt(Id::getId).boxed().toList();
                    title = "выбранные дома";
                } else {
                    // Any other mode gives an empty list, which the emptiness check below rejects
                    // before any confirmation.
                    selectedIds = new ArrayList<>();
                    title = "???";
                }

                if (Utils.isEmptyCollection(selectedIds)) {
                    ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!");
                    return;
                }

                // The title fills the confirmation prompt. Ids are deleted one by one; if a call
                // throws, the remaining ids and the reload in this lambda are skipped.
                if (ClientUtils.confirmDelete(title, false)) {
                    tryCall(() -> {
                        switch (mode) {
                            case COUNTRY, CITY -> {
                                // Countries and cities go through AddressService from
                                // getWebService, houses through DirectoryService, and streets,
                                // areas and quarters through addressDelete.
                                for (Integer id : selectedIds) getWebService(AddressService.class, 0)
                                    .addressEntityDataDelete(mode, id);
                            }
                            case HOUSE -> {
                                for (Integer id : selectedIds) getContext().getPort(DirectoryService.class)
                                    .addressHouseDelete(id);
                            }
                            default -> addressDelete(selectedIds, mode);
                        }
                        setData(mode);
                    });
                }
            }
        );
    }

    /**
     * Deletes each id through DirectoryService, passing the level's numeric code from
     * mode.getCode() together with the fixed string "new".
     */
    private void addressDelete(List<Integer> ids, AddressEntityType mode) throws Exception {
        DirectoryService service = getContext().getPort(DirectoryService.class);
        for (Integer id : ids) service.addressDirectoryDelete(id, mode.getCode(), "new");
    }

    /**
     * Opens the house editor or the generic entity editor. A non-null item means editing: titles
     * come from the item. A null item means creating: the parent comes from objectMap, and that
     * lookup relies on the New action having checked that the required levels are locked.
     */
    private void showEditor(String id, Object item) {
        AddressEntityData addressEntityData = new AddressEntityData();
        // id is null when creating a record; for houses the record id is replaced below from the
        // House itself.
        addressEntityData.setRecordId(Utils.parseInt(id));
        addressEntityData.setAddressEntityType(mode);

        if (mode == AddressEntityType.HOUSE) {
            var editor = new AddressHouseEditor("Редактор дома", addressEntityData, getContext());
            if (item != null) {
                House house = (House) item;
                addressEntityData.setRecordId(house.getId());
                // Builds a Street from the house's street id and title and its city id, so the
                // editor knows the parent without re-reading objectMap.
                Street street = new Street().setId(house.getStreet().getId()).setCityId(house.getCity().getId()).setTitle(house.getStreet().getTitle());

                editor.setStreet(street);
                editor.setTitleLabelText(house.getCountry().getTitle() + ", "
                    + house.getCity().getTitle() + ", "
                    + street.getTitle());
            } else {
                // Create path: the street, and through it its city and country, must be locked, or
                // this cast or the chained calls fail.
                Street street = (Street) objectMap.get(STREET);
                City city = street.getCity();
                Country country = city.getCountry();

                editor.setStreet(street);
                editor.setTitleLabelText(country.getTitle() + ", "
                    + city.getTitle() + ", "
                    + street.getTitle());
            }

            editor.open();
        } else {
            AddressEntityEditor editor = new AddressEntityEditor("Редактор", addressEntityData, getContext());
            if (item != null) {
                switch (mode) {
                    // Countries have no parent, so the prefix and suffix parts of the title are
                    // turned off and no parent id is set.
                    case COUNTRY -> {
                        editor.setTitleLabelText("Страна:");
                        editor.setTitlePrefixEnable(false);
                        editor.setTitleSuffixEnable(false);
                    }
                    case CITY -> {
                        City city = (City) item;

                        editor.setTitleLabelText("Город: [" + city.getCountry().getTitle() + "]");
                    }
                    // When editing, the header shows the item's country and city; no parent id is
                    // set.
                    case STREET -> {
                        CityItem cityItem = (CityItem) item;
                        editor.setTitleLabelText("Улица: [" + cityItem.getCity().getCountry().getTitle() + ", " + cityItem.getCity().getTitle() + "]");
                    }
                    case AREA -> {
                        CityItem cityItem = (CityItem) item;
                        editor.setTitleLabelText("Район: [" + cityItem.getCity().getCountry().getTitle() + ", " + cityItem.getCity().getTitle() + "]");
                    }
                    case QUARTER -> {
                        CityItem cityItem = (CityItem) item;
                        editor.setTitleLabelText("Квартал: [" + cityItem.getCity().getCountry().getTitle() + ", " + cityItem.getCity().getTitle() + "]");
                    }
                }
            } else {
                switch (mode) {
                    case COUNTRY -> {
                        editor.setTitleLabelText("Страна:");
                        editor.setTitlePrefixEnable(false);
                        editor.setTitleSuffixEnable(false);
                    }
                    case CITY -> {
                        Country country = (Country) objectMap.get(COUNTRY);

                        // New cities get the locked country as parent; new streets, areas and
                        // quarters below get the locked city.
                        editor.setParentId(country.getId());
                        editor.setTitleLabelText("Город: [" + country.getTitle() + "]");
                    }
                    case STREET -> {
                        City city = (City) objectMap.get(CITY);

                        editor.setParentId(city.getId());
                        editor.setTitleLabelText("Улица: [" + city.getCountry().getTitle() + ", " + city.getTitle() + "]");
                    }
                    case AREA -> {
                        City city = (City) objectMap.get(CITY);

                        editor.setParentId(city.getId());
                        editor.setTitleLabelText("Район: [" + city.getCountry().getTitle() + ", " + city.getTitle() + "]");
                    }
                    case QUARTER -> {
                        City city = (City) objectMap.get(CITY);

                        editor.setParentId(city.getId());
                        editor.setTitleLabelText("Квартал: [" + city.getCountry().getTitle() + ", " + city.getTitle() + "]");
                    }
                }
            }

            editor.open();
        }
    }

    /**
     * Unlocks the given level and every level below it. Street, area and quarter are cleared
     * together because they are siblings under a city and houses sit under all three. A null mode,
     * which getAddressEntityTypeByType can return, makes this switch throw NullPointerException.
     */
    private void resetData(AddressEntityType mode) {
        // сброс выбранного уровня и всех нижележащих
        switch (mode) {
            case COUNTRY -> {
                unsetBlock(COUNTRY);
                unsetBlock(CITY);
                unsetBlock(STREET);
                unsetBlock(AREA);
                unsetBlock(QUARTER);
                unsetBlock(HOUSE);
            }
            case CITY -> {
                unsetBlock(CITY);
                unsetBlock(STREET);
                unsetBlock(AREA);
                unsetBlock(QUARTER);
                unsetBlock(HOUSE);
            }
            case STREET, AREA, QUARTER -> {
                unsetBlock(STREET);
                unsetBlock(AREA);
                unsetBlock(QUARTER);
                unsetBlock(HOUSE);
            }
            case HOUSE -> unsetBlock(HOUSE);
        }
    }

    /**
     * Builds the three city-item tabs first, which registers their filters, then stacks country,
     * city, the tabs and house vertically at a fixed width of 300. The glue row has weighty 1.0
     * and takes all extra height, pushing the controls to the top.
     */
    private JPanel getSearchPanel() {
        tabbedPane.add(getSearchPanel("", STREET), "Улица");
        tabbedPane.add(getSearchPanel("", QUARTER), "Квартал");
        tabbedPane.add(getSearchPanel("", AREA), "Район");

        int y = 0;
        JPanel searchPanel = new JPanel(new GridBagLayout());
        searchPanel.setBorder(new BGTitleBorder("Параметры поиска"));

        Dimension pref = searchPanel.getPreferredSize();
        pref.setSize(300, pref.getHeight());
        searchPanel.setMinimumSize(pref);
        searchPanel.setPreferredSize(pref);
        searchPanel.setMaximumSize(pref);

        searchPanel.add(getSearchPanel("Страна:", COUNTRY), new GridBagConstraints(0, y++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        searchPanel.add(getSearchPanel("Город:", CITY), new GridBagConstraints(0, y++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
        searchPanel.add(tabbedPane, new GridBagConstraints(0, y++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 10, 5, 10), 0, 0));
        searchPanel.add(getSearchPanel("Дом/дробь:", HOUSE), new GridBagConstraints(0, y++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
        searchPanel.add(Box.createGlue(), new GridBagConstraints(0, y++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return searchPanel;
    }

    /**
     * The import dialog receives the id of the locked parent: country for cities, city for city
     * items, street for houses. In house mode the street id is passed whatever tab is selected.
     */
    private JPanel getResultPanel() {
        importButton.addActionListener(e -> {
            switch (mode) {
                case CITY -> {
                    new ImportDialog("Импорт", ((Country) objectMap.getOrDefault(COUNTRY, new Country())).getId()).open();
                }
                case STREET, AREA, QUARTER -> {
                    new ImportDialog("Импорт", ((City) objectMap.getOrDefault(CITY, new City())).getId()).open();
                }
                case HOUSE -> {
                    new ImportDialog("Импорт", ((Street) objectMap.getOrDefault(STREET, new Street())).getId()).open();
                }
                default -> {}
            }
        });

        JPanel navPanel = new JPanel(new GridBagLayout());
        navPanel.add(titleLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 15), 0, 0));
        navPanel.add(subTitleLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 30), 0, 0));
        navPanel.add(importButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0));
        // The record count label is the only cell with horizontal weight, so it takes the spare
        // width and pushes the page panel to the right edge.
        navPanel.add(recordCountLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0));
        navPanel.add(pagePanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(navPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(tablePanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * One filter block: label, text field and button row. The field's name is set to the level key
     * so the key listener can map it back to a type.
     */
    private JPanel getSearchPanel(String title, String table) {
        BGTextField filter = new BGTextField();
        filter.setName(table);
        filter.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter in a filter starts a search of that field's own level from page 1,
                // whatever level is shown now.
                if (e.getKeyChar() == '\n') {
                    pagePanel.setPageIndex(1);
                    setData(getAddressEntityTypeByType(((BGTextField) e.getSource()).getName()));
                }
            }
        });

        // Registering here is what makes filterMap non-empty and lets setData run.
        filterMap.put(table, filter);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(title), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));
        panel.add(filter, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 10), 0, 0));
        panel.add(getButtonPanel(table), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 10), 0, 0));

        return panel;
    }

    /**
     * Linear search over the enum by type string; returns null when no constant matches.
     */
    private AddressEntityType getAddressEntityTypeByType(String type) {
        return Arrays.asList(AddressEntityType.values()).stream().filter(e -> e.getType().equals(type)).findFirst().orElse(null);
    }

    private JPanel getButtonPanel(String command) {
        final BGButton clearButton = new BGButton("X");
        clearButton.setActionCommand(command);
        // Clear unlocks this level and all below it, then lists this level from page 1 with the
        // now empty filter.
        clearButton.addActionListener(a -> {
            pagePanel.setPageIndex(1);
            resetData(getAddressEntityTypeByType(a.getActionCommand()));
            setData(getAddressEntityTypeByType(a.getActionCommand()));
        });

        final BGButton searchButton = new BGButton(">>");
        searchButton.setActionCommand(command);
        searchButton.addActionListener(a -> {
            pagePanel.setPageIndex(1);
            setData(getAddressEntityTypeByType(a.getActionCommand()));
        });
        // Stored so setBlock and unsetBlock can disable and re-enable searching while the level is
        // locked.
        buttonMap.put(command, searchButton);

        // The item order and labels must stay in step with getSearchMode, which maps these exact
        // strings to service codes.
        var comboBox = new BGComboBox<String>();
        comboBox.addItem("подстрока");
        comboBox.addItem("начинается");
        comboBox.addItem("заканчивается");
        comboBox.addItem("равна");
        searchModeMap.put(command, comboBox);

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(comboBox, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        panel.add(clearButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        panel.add(searchButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Loads one page of the given level and makes it the current mode. Each branch queries
     * AddressService with the level's filter text, match mode and page, fills the model, stores
     * the returned page, updates the count and shows the card. Any exception goes to an error
     * dialog, leaving whatever was already updated.
     */
    public void setData(AddressEntityType mode) {
        // mode is assigned before the guard, so it changes even when nothing can be loaded yet.
        this.mode = mode;
        if (!filterMap.isEmpty()) {
            String titleLabelText = "";
            String subTitleLabelText = "";

            try {
                AddressService addressService = getContext().getPort(AddressService.class);

                // Stays true when one of the first three branches handled the level; false sends
                // control to the house search below.
                boolean alt = true;

                if (AddressEntityType.COUNTRY == mode) {
                    titleLabelText = "Страны";
                    importButton.setVisible(false);

                    SearchResult<Country> searchResult = addressService.searchCountryList(filterMap.get(COUNTRY).getText(), 
                        getSearchMode(searchModeMap.get(COUNTRY)), pagePanel.getPage());
                    countryTableModel.setData(searchResult.getList());
                    pagePanel.setPage(searchResult.getPage());

                    recordCountLabel.setText("Всего записей: " + searchResult.getPage().getRecordCount());

                    tableLayout.show(tablePanel, mode.getType());
                } else if (AddressEntityType.CITY == mode) {
                    titleLabelText = "Города";

                    // When no country is locked a blank Country supplies the id. Only an id above
                    // zero counts as chosen, which shows the import button and puts the locked
                    // title, for example "( Name )", in the subtitle.
                    int countryId = ((Country) objectMap.getOrDefault(COUNTRY, new Country())).getId();
                    importButton.setVisible(countryId > 0);
                    subTitleLabelText = countryId > 0 ? "( " + filterMap.get(COUNTRY).getText() + " )" : "(страна не выбрана)";

                    SearchResult<City> searchResult = addressService.searchCityList(countryId, filterMap.get(CITY).getText(), getSearchMode(searchModeMap.get(CITY)), pagePanel.getPage());
                    cityTableModel.setData(searchResult.getList());
                    pagePanel.setPage(searchResult.getPage());

                    recordCountLabel.setText("Всего записей: " + searchResult.getPage().getRecordCount());

                    tableLayout.show(tablePanel, mode.getType());
                } else if (AddressEntityType.AREA == mode || AddressEntityType.QUARTER == mode || AddressEntityType.STREET == mode) {
                    // The three city-item levels share this branch; only the header text, column
                    // title and search call differ.
                    int cityId = ((City) objectMap.getOrDefault(CITY, new City())).getId();
                    importButton.setVisible(cityId > 0);
                    subTitleLabelText = cityId > 0 ? "( " + filterMap.get(CITY).getText() + " )" : "(город не выбран)";

                    SearchResult<? extends CityItem> searchResult = null;
                    CityItemTableModel titleModel = null;
                    if (AddressEntityType.AREA == mode) {
                        titleLabelText = "Районы";

                        titleModel =  new CityItemTableModel("Районы");
                        searchResult = addressService.searchAreaList(cityId, filterMap.get(AREA).getText(), getSearchMode(searchModeMap.get(AREA)), pagePanel.getPage());
                    } else if (AddressEntityType.QUARTER == mode) {
                        titleLabelText = "Квартала";

                        titleModel =  new CityItemTableModel("Кварталы");
                        searchResult = addressService.searchQuarterList(cityId, filterMap.get(QUARTER).getText(), getSearchMode(searchModeMap.get(QUARTER)), pagePanel.getPage());
                    } else if (AddressEntityType.STREET == mode) {
                        titleLabelText = "Улицы";

                        titleModel =  new CityItemTableModel("Улицы");
                        searchResult = addressService.searchStreetList(cityId, filterMap.get(STREET).getText(), getSearchMode(searchModeMap.get(STREET)), pagePanel.getPage());
                    }

                    // Unchecked cast of the wildcard list so the shared CityItem model can hold
                    // areas, quarters or streets.
                    titleModel.setData((List<CityItem>) (searchResult.getList()));
                    // A fresh model per search, so the last column's header names the level being
                    // listed.
                    cityItemTable.setModel(titleModel);
                    pagePanel.setPage(searchResult.getPage());

                    recordCountLabel.setText("Всего записей: " + searchResult.getPage().getRecordCount());

                    tableLayout.show(tablePanel, "cityItem");
                } else {
                    alt = false;
                }

                if (!alt) {
                    if (AddressEntityType.HOUSE == mode) {
                        titleLabelText = "Дома";

                        // The selected filter tab decides which parent the house subtitle and
                        // import button describe: 1 quarter, 2 area, anything else street.
                        int submode = tabbedPane.getSelectedIndex();
                        subTitleLabelText = "";
                        if (submode == 1) {
                            int quarterId = ((Quarter) objectMap.getOrDefault(QUARTER, new Quarter())).getId();
                            subTitleLabelText = quarterId > 0 ? "( " + filterMap.get(QUARTER).getText() + " )" : "(квартал не выбран)";
                            importButton.setVisible(quarterId > 0);
                        } else if (submode == 2) {
                            int areaId = ((Area) objectMap.getOrDefault(AREA, new Area())).getId();
                            subTitleLabelText = areaId > 0 ? "( " + filterMap.get(AREA).getText() + " )" : "(район не выбран)";
                            importButton.setVisible(areaId > 0);
                        } else {
                            int streetId = ((Street) objectMap.getOrDefault(STREET, new Street())).getId();
                            subTitleLabelText = streetId > 0 ? "( " + filterMap.get(STREET).getText() + " )" : "(улица не выбран)";
                            importButton.setVisible(streetId > 0);
                        }
                    }

                    // The house branch sets its labels here, before querying; the other branches
                    // set them in the else at the end.
                    titleLabel.setText(titleLabelText);
                    subTitleLabel.setText(subTitleLabelText);

                    // All four parent ids are sent at once; each level that is not locked
                    // contributes a blank bean's id. The house search takes no match-mode
                    // argument.
                    int cityId = ((City) objectMap.getOrDefault(CITY, new City())).getId();
                    int areaId = ((Area) objectMap.getOrDefault(AREA, new Area())).getId();
                    int quarterId = ((Quarter) objectMap.getOrDefault(QUARTER, new Quarter())).getId();
                    int streetId = ((Street) objectMap.getOrDefault(STREET, new Street())).getId();

                    SearchResult<House> searchResult = addressService.searchHouseList(cityId, areaId, quarterId, streetId, filterMap.get(HOUSE).getText(), pagePanel.getPage());
                    houseTableModel.setData(searchResult.getList());
                    pagePanel.setPage(searchResult.getPage());

                    recordCountLabel.setText("Всего записей: " + searchResult.getPage().getRecordCount());

                    tableLayout.show(tablePanel, mode.getType());
                } else {
                    // Country, city and city-item branches only have their labels set here.
                    titleLabel.setText(titleLabelText);
                    subTitleLabel.setText(subTitleLabelText);
                }
            } catch (Exception e) {
                ClientUtils.showErrorMessageDialog(e);
            }
        }
    }

    /**
     * Turns the combo's display label into the code the search calls expect; an unmatched label
     * gives an empty string.
     */
    private String getSearchMode(BGComboBox<String> comboBox) {
        String result = "";
        String s = comboBox.getSelectedItem();
        if (s.equals("подстрока")) result = "subs";
        else if (s.equals("начинается")) result = "start";
        else if (s.equals("заканчивается")) result = "end";
        else if (s.equals("равна")) result = "equal";

        return result;
    }

    /**
     * Locks a level: keeps its object, freezes the filter to show the title and disables search
     * and match mode. The clear button stays enabled so the lock can be undone. The key must be
     * one registered by getSearchPanel, or the map lookups return null.
     */
    private void setBlock(String mode, Object item, String title) {
        objectMap.put(mode, item);

        filterMap.get(mode).setEditable(false);
        filterMap.get(mode).setText(title);

        buttonMap.get(mode).setEnabled(false);
        searchModeMap.get(mode).setEnabled(false);
    }

    /**
     * Reverses setBlock: forgets the object and makes the filter empty and editable again.
     */
    private void unsetBlock(String mode) {
        objectMap.remove(mode);

        filterMap.get(mode).setEditable(true);
        filterMap.get(mode).setText("");

        buttonMap.get(mode).setEnabled(true);
        searchModeMap.get(mode).setEnabled(true);
    }

    ////  ~~~~~~~~~~~~~~~~~~~~~~~~ Models ~~~~~~~~~~~~~~~~~~~~~~~~

    class CountryTableModel
        extends BGTableModel<Country>
    {
        /**
         * Passes its own class name to BGTableModel, as every model here does.
         */
        public CountryTableModel()
        {
            super(CountryTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            // Country rows need no getValue override; the "title" column is resolved by the base
            // class.
            addColumn("Страна", 0, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    class CityTableModel
        extends BGTableModel<City>
    {
        public CityTableModel()
        {
            super(CityTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("Страна", 100, 150, 200, "countryTitle", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Город", 0, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        /**
         * Country title comes from the nested Country and the city title from toTitle(); other
         * columns, such as the id, fall back to the base class.
         */
        @Override
        public Object getValue(City row, int c) throws Exception {
            String identifier = getIdentifier(c);
            if ("countryTitle".equals(identifier)) return row.getCountry().getTitle();
            else if ("title".equals(identifier)) return row.toTitle();

            return super.getValue(row, c);
        }
    }

    class CityItemTableModel
        extends BGTableModel<CityItem>
    {
        /**
         * Used by initColumns as the header of the title column; setData sets it to the plural
         * name of the listed level.
         */
        private String name = "?";

        public CityItemTableModel(String name) {
            super(CityItemTableModel.class.getName());
            this.name = name;
        }

        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("Страна", 100, 150, 200, "country_title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Город", 0, 150, 250, "city_title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn(name, 0, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        /**
         * Country and city titles are read through the item's city, so each row must have a city
         * with a country.
         */
        @Override
        public Object getValue(CityItem row, int c) throws Exception {
            switch (getIdentifier(c)) {
                case "country_title": return row.getCity().getCountry().getTitle();
                case "city_title": return row.getCity().getTitle();
                case "title": return row.toTitle(); 
            }

            return super.getValue(row, c);
        }
    }

    class HouseTableModel
        extends BGTableModel<House>
    {
        public HouseTableModel()
        {
            super(HouseTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("Страна", 100, 150, 200, "country_title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Город", 0, 150, 250, "city_title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Район/Квартал/Улица", 0, -1, -1, "item_title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Дом", 70, 70, 70, "house", true, HorizontalAlignmentTableCellRenderer.RIGHT());
            addColumn("Комментарий", 0, -1, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        /**
         * item_title joins the area, quarter and street titles with " / ", putting a placeholder
         * in place of each null title. Example: area and quarter without titles and street "Main"
         * give "[не задан] / [не задан] / Main". The area, quarter and street objects themselves
         * must be non-null.
         */
        @Override
        public Object getValue(House row, int c) throws Exception {
            switch (getIdentifier(c)) {
                case "country_title" -> { return row.getCountry().getTitle(); }
                case "city_title" -> { return row.getCity().getTitle(); }
                case "item_title" -> {
                    return String.join(" / ",
                        Optional.ofNullable(row.getArea().getTitle()).orElse("[не задан]"),
                        Optional.ofNullable(row.getQuarter().getTitle()).orElse("[не задан]"),
                        Optional.ofNullable(row.getStreet().getTitle()).orElse("[не задана]"));
                }
                // The house column shows getHouseFrac(); comment and id fall to the base class.
                case "house" -> { return row.getHouseFrac(); }
            }

            return super.getValue(row, c);
        }
    }

    /**
     * Dialog whose data is the parent id from the import button; it collects free text and sends
     * it to AddressService for the level currently listed.
     */
    class ImportDialog extends BGEditorDialog<Integer> {
        private JTextArea text = new JTextArea(20, 50);

        public ImportDialog(String title, Integer data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            text.setMargin(new Insets(3, 3, 3, 3));

            // GridBagConstraints.RELATIVE as gridy stacks the label above the text area in one
            // column.
            panel.add(new JLabel("Введите данные для импорта"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(new JScrollPane(text), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }

        @Override
        public boolean doApply() throws Exception {
            // Blank or whitespace-only text is rejected with false before any service call.
            if (text.getText().isBlank()) {
                ClientUtils.showErrorMessageDialog("Введите данные для импорта...");
                return false;
            }

            // Maps the outer mode to the level's numeric code; a constant not listed here gives 0.
            final int mode =  switch (DirectoryAddressEditorTab.this.mode) {
                case COUNTRY -> AddressEntityType.COUNTRY.getCode();
                case CITY -> AddressEntityType.CITY.getCode();
                case STREET -> AddressEntityType.STREET.getCode();
                case AREA -> AddressEntityType.AREA.getCode();
                case QUARTER -> AddressEntityType.QUARTER.getCode();
                case HOUSE -> AddressEntityType.HOUSE.getCode();
                default -> 0;
            };

            // Sends the code, the parent id and the raw text, then reloads the current level so
            // the imported rows show.
            DirectoryAddressEditorTab.this.getWebService(AddressService.class, 0).addressImport(mode, data, text.getText());
            DirectoryAddressEditorTab.this.setData(DirectoryAddressEditorTab.this.mode);

            return true;
        }
    }
}
