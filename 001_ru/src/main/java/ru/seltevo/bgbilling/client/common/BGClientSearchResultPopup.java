/*
 * Shows a popup that searches contracts by title text and lists the first 50 matches, each as a
 * row with title, comment and an open button. doSearch(String) stores the text and asks the
 * ContractService port from the ClientContext. The results are converted to JSON objects, and
 * setSearchResultToListPanel rebuilds the rows from them. The selected row is kept in
 * selectedPanel: arrow keys, mouse hover and double click move it through selectPanel, and
 * openSelectedPanel opens that contract in an editor tab and hides the popup. Three checkboxes in
 * the bottom panel write filter flags into prefCheckBox and rerun the search with the stored text.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.BGClient;
import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractSearchParam;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;

/**
 *
 * Вспомогательный класс поиска и представления результата поиска по
 * введенной фразе
 *
 */
public class BGClientSearchResultPopup extends JPopupMenu{

  /**
   * Text of the most recent accepted search; starts empty and is reused when a filter checkbox
   * changes, so toggling a filter repeats the last query.
   */
  private String lastSearchText = "";

  /**
   * Plain Color copies of the look-and-feel text field background and list selection colour, used
   * for the popup background and for the highlighted row.
   */
  private Color bgColor;
  private Color bgSelectColor;

  private ClientContext clientContext;
  /**
   * Currently highlighted result row, or null; it is reset whenever the results are rebuilt.
   */
  private JPanel selectedPanel;

  private JPanel prefPanel;
  /**
   * Search filter flags indexed by a checkbox's action command: 2 for hidden, 3 for sub-contracts,
   * 4 for closed; indices 0 and 1 are never written by this class.
   */
  private boolean[] prefCheckBox = new boolean[5];

  /**
   * Holds one row panel per result followed by a trailing glue component, so the last result sits
   * at index count - 2 and a count of 1 means there are no results.
   */
  private JPanel panelWithSearchResult = new JPanel(new GridBagLayout());

  public BGClientSearchResultPopup(ClientContext clientContext){
    this.clientContext = clientContext;

    bgColor = new Color(UIManager.getDefaults().getColor("TextField.background").getRGB());
    bgSelectColor = new Color(UIManager.getDefaults().getColor("List.selectionBackground").getRGB());

    // Arrow keys move the highlight through the result rows with wrap-around; the loops stop
    // before the last component, so the glue is never cast or selected.
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent keyEvent) {
        if(keyEvent.getKeyCode() == KeyEvent.VK_UP){
          if(selectedPanel == null){
            if(panelWithSearchResult.getComponentCount() > 1){
              // UP with nothing selected starts at the last result; e.g. 3 results plus glue give
              // count 4 and index 2.
              selectPanel((JPanel) panelWithSearchResult.getComponents()[panelWithSearchResult.getComponentCount() - 2]);
            }
          } else {
            if(panelWithSearchResult.getComponentCount() > 1){
              for(int i = 0; i < panelWithSearchResult.getComponentCount() - 1; i++){
                JPanel testPanel = (JPanel) panelWithSearchResult.getComponents()[i];
                if(selectedPanel == testPanel){
                  // Moves up one row, wrapping from the first row to the last; if the selected row
                  // is no longer among the current rows, nothing changes.
                  selectPanel((JPanel) panelWithSearchResult.getComponents()[i > 0 ? i - 1 : panelWithSearchResult.getComponentCount() - 2]);
                  return;
                }
              }
              return;
            }
          }
        } else if(keyEvent.getKeyCode() == KeyEvent.VK_DOWN){
          if(selectedPanel == null){
            if(panelWithSearchResult.getComponentCount() > 1){
              // DOWN with nothing selected starts at the first row.
              selectPanel((JPanel) panelWithSearchResult.getComponents()[0]);
            }
          } else {
            if(panelWithSearchResult.getComponentCount() > 1){
              for(int i = 0; i < panelWithSearchResult.getComponentCount() - 1; i++){
                JPanel testPanel = (JPanel) panelWithSearchResult.getComponents()[i];
                if(selectedPanel == testPanel){
                  // Moves down one row, wrapping from the last row at index count - 2 back to 0.
                  selectPanel((JPanel) panelWithSearchResult.getComponents()[i < panelWithSearchResult.getComponentCount() - 2 ? i + 1 : 0]);
                  return;
                }
              }
              return;
            }
          }
        }
      }
    });

    // The popup size is taken from the main frame once, at construction, and is not updated later.
    Dimension dimension = BGClient.getFrame().getSize();

    // формируем панель с результатом
    JScrollPane scrollPane = new JScrollPane(panelWithSearchResult);
    scrollPane.setOpaque(false);
    scrollPane.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(5, 5, 5, 5),
      new BGTitleBorder("Результаты поиска")
    ));
    // Scrolls 20 pixels per unit step, for example an arrow click.
    scrollPane.getVerticalScrollBar().setUnitIncrement(20);

    setLayout(new BorderLayout());
    setBackground(bgColor);
    // Width is the frame width minus 800 but at least 800, and height is the frame height minus
    // 200; e.g. a 1920x1080 frame gives 1120x880, and a 1400-wide frame gives width 800.
    setPreferredSize(new Dimension(Math.max(dimension.width - 800, 800), dimension.height - 200));
    add("Center", scrollPane);
    // Building the filter panel here also fills prefCheckBox with the configured defaults before
    // any search runs.
    add("South", getPrefPanel());
  }

  public void doSearch(String searchText) {
    // Blank text and a repeat of the previous text are ignored, so input that does not change the
    // query sends no request.
    if(searchText == null || searchText.isBlank()){
      return;
    }
    if(lastSearchText.equals(searchText)) {
      return;
    }
    lastSearchText = searchText;

    doSearch();
  }

  public void doSearch() {
    try {
      // Searches by title with the current filter flags; only the first page of 50 entries is
      // requested, so further matches are not listed.
      final ContractSearchParam searchParam = new ContractSearchParam()
        .setContractId(0)
        .setContractTitle(lastSearchText)
        .setFaceType(-1)
        .setShowSubContracts(prefCheckBox[3])
        .setShowClosed(prefCheckBox[4])
        .setShowHidden(prefCheckBox[2])
        .setPage(new Page(1, 50))
        .setInAllLabels(false);

      // Each found contract becomes a JSONObject with the keys cid, contractTitle and
      // contractComment, the keys that setSearchResultToListPanel reads.
      final var result = clientContext.getPort(ContractService.class)
          .searchContractList(searchParam);

      // формирование данных результата поиска
      setSearchResultToListPanel(result.getList().stream()
        .map(e ->
          new JSONObject()
            .put("cid", e.getContractId())
            .put("contractTitle", e.getContractTitle())
            .put("contractComment", Utils.maskBlank(e.getContractComment(), ""))).toList());
    } catch(Exception ex){
      // Any failure, including one from the service call, is shown as an error dialog, and the
      // previous rows stay on screen because the list is not rebuilt.
      ClientUtils.showErrorMessageDialog(ex);
    }
  }

  /**
   * Rebuilds the list: entries with a missing or negative cid or a blank title are skipped, and
   * the old selection is dropped because its panel is removed.
   */
  public void setSearchResultToListPanel(List<JSONObject> searchResult){
    selectedPanel = null;
    panelWithSearchResult.setBackground(bgColor);
    panelWithSearchResult.removeAll();

    for(var contract : searchResult){
      int contractId = contract.optInt("cid", -1);
      String contractTitle = contract.optString("contractTitle", "");
      if(contractId < 0 || Utils.isBlankString(contractTitle)){
        continue;
      }
      String comment = contract.optString("contractComment", "");
      JPanel contractItemPanel = buildPanelByFindedContract(contractId, contractTitle, comment);

      // Rows get weighty 0, so they keep their natural height and stack from the top.
      panelWithSearchResult.add(contractItemPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE,
          1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(0, 0, 0, 0), 0, 0));
    }
    // Trailing glue with weighty 1 takes the spare vertical space; the key navigation depends on
    // it being the last component.
    panelWithSearchResult.add(Box.createGlue(), new GridBagConstraints(0, GridBagConstraints.RELATIVE,
        1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    // Revalidate and repaint are needed because children are replaced on a container that may
    // already be showing.
    panelWithSearchResult.revalidate();
    panelWithSearchResult.repaint();
  }

  /**
   * Shared by every row's button; the action command carries the contract id as text, which is
   * parsed back to open that contract's editor tab.
   */
  ActionListener openContractActionListener = e -> {
    BGClientBase.getFrame().getTabbedPane().addContractEditorTab(Utils.parseInt(e.getActionCommand()));
  };

  /**
   * Attached to each row panel, so getComponent is that row: hovering highlights it, and a double
   * click makes it the selection and opens it.
   */
  MouseAdapter openContractButtonMouseAdapter = new MouseAdapter() {
    @Override
    public void mouseEntered(MouseEvent e) {
      selectPanel((JPanel) e.getComponent());
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      if(e.getClickCount() == 2){
        selectedPanel = (JPanel) e.getComponent();
        openSelectedPanel();
      }
    }
  };

  /**
   * @return итоговую панель с типом JPanel
   */
  private JPanel buildPanelByFindedContract(int contractId, String contractTitle, String comment) {
    JButton button = new JButton("открыть");
    button.addActionListener(openContractActionListener);
    // The contract id is kept both as the button's action command and as the panel name, which
    // openSelectedPanel parses back.
    button.setActionCommand(String.valueOf(contractId));

    JPanel resultItemPanel = new JPanel(new GridBagLayout());
    resultItemPanel.setName(String.valueOf(contractId));
    resultItemPanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
    resultItemPanel.setOpaque(false);
    // Rows prefer 300x40; the list's BOTH fill and weightx 1 stretch them across its width.
    resultItemPanel.setPreferredSize(new Dimension(300, 40));
    resultItemPanel.setMaximumSize(new Dimension(300, 100));
    resultItemPanel.addMouseListener(openContractButtonMouseAdapter);

    resultItemPanel.add(new ContractTitleLabel(contractTitle), new GridBagConstraints(0, 0,
        1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    resultItemPanel.add(new ContractCommentLabel(comment), new GridBagConstraints(0, 1,
        1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    // The button sits in column 1, spans both rows and is anchored to the top, beside the title in
    // row 0 and the comment in row 1.
    resultItemPanel.add(button, new GridBagConstraints(1, 0,
        1, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));

    return resultItemPanel;
  }

  /**
   * Создание/получение панели с параметрами поиска
   */
  private JPanel getPrefPanel() {
    // Built once and cached; the checkboxes and their initial flags are set up only on the first
    // call.
    if (prefPanel == null) {
      ActionListener actionListener = e -> {
        // The checkbox's action command is its index in prefCheckBox; the new state is stored and
        // the last query is run again with it.
        prefCheckBox[Utils.parseInt(e.getActionCommand())] = ((PrefCheckBox) e.getSource()).isSelected();
        doSearch();
      };

      // Default filters come from the client setting dbinfo.contract.searchDefaultFilters; a
      // checkbox starts checked when this string contains its digit, e.g. "2,4" checks hidden and
      // closed.
      final String configurationString = ClientSetup.getInstance()
          .get("dbinfo.contract.searchDefaultFilters", "");

      PrefCheckBox hidden = new PrefCheckBox("Учитывать скрытые", "2",
          actionListener, configurationString);
      PrefCheckBox subContract = new PrefCheckBox("Учитывать субдоговора", "3",
          actionListener, configurationString);
      PrefCheckBox closed = new PrefCheckBox("Учитывать закрытые", "4",
          actionListener, configurationString);

      prefPanel = new JPanel(new GridBagLayout());
      prefPanel.setOpaque(false);
      prefPanel.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createEmptyBorder(0, 5, 5, 5),
          new BGTitleBorder("Параметры поиска")));

      prefPanel.add(hidden, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(0, 10, 0, 0), 0, 0));
      prefPanel.add(subContract, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(0, 10, 0, 0), 0, 0));
      prefPanel.add(closed, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(0, 10, 0, 0), 0, 0));
      // Glue with weightx 1 takes the remaining width, keeping the checkboxes packed at the left.
      prefPanel.add(Box.createGlue(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(0, 0, 0, 0), 0, 0));
    }
    return prefPanel;
  }

  /**
   * Устанавливаем выделенную панель
   */
  private void selectPanel(JPanel newSelectedPanel) {
    // The previous row is made non-opaque so its selection background stops painting before the
    // new row is highlighted.
    if(selectedPanel != null) {
      selectedPanel.setOpaque(false);
      selectedPanel.repaint();
    }
    selectedPanel = newSelectedPanel;
    // newSelectedPanel must not be null, since it is dereferenced here.
    selectedPanel.setOpaque(true);
    selectedPanel.setBackground(bgSelectColor);
    selectedPanel.repaint();
  }

  /**
   * Вспомогательный подкласс реализации лейбла для вызова его методов
   */
  static class ContractTitleLabel extends JLabel{
    /**
     * Title text shown in a bold 16-point variant of the label's default font.
     */
    public ContractTitleLabel(String text) {
      super(text);
      setFont(getFont().deriveFont(Font.BOLD, 16));
    }
  }

  static class ContractCommentLabel extends JLabel{
    public ContractCommentLabel(String text) {
      super(text);
      // Comment text shown in an italic 12-point variant of the default font.
      setFont(getFont().deriveFont(Font.ITALIC, 12));
    }
  }

  /**
   * Открытие контракта с выделенной панели
   */
  public void openSelectedPanel() {
    // Does nothing when no row is selected; otherwise it opens the contract whose id is the panel
    // name and hides the popup.
    if(selectedPanel != null){
      BGClientBase.getFrame().getTabbedPane().addContractEditorTab(Utils.parseInt(selectedPanel.getName()));
      this.setVisible(false);
    }
  }

  /**
   * Drops the reference to the selected row and hides the popup.
   */
  public void clearSelectedPanel(){
    selectedPanel = null;
    this.setVisible(false);
  }

  /**
   * Вспомогательный подкласс реализации чекбокса для вызова его методов
   */
  class PrefCheckBox extends JCheckBox{
    public PrefCheckBox(String title, String actionCommand,
        ActionListener actionListener, String configurationString) {

      super(title);
      setOpaque(false);
      setActionCommand(actionCommand);
      // contains is a substring test, so any occurrence of the digit counts; e.g. "34" checks both
      // sub-contracts and closed.
      setSelected(configurationString.contains(actionCommand));
      addActionListener(actionListener);
      // Copies the initial state into the outer prefCheckBox, so the first search uses the
      // configured defaults without a click; this is why the class is not static.
      prefCheckBox[Utils.parseInt(actionCommand)] = this.isSelected();
    }
  }

}
