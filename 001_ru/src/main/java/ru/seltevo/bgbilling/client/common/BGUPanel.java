/*
 * Provides a base Swing panel for billing client screens that ties each panel to a ClientContext
 * and adds helpers on top of AbstractBGUPanel. The context comes from a parent BGPanel or
 * BGDialog, or from ClientContext's current value when there is no parent. Asynchronous init runs
 * with its context pushed and then popped. Directories and web services are resolved through that
 * context, user names are read from the UserInfo directory, and edit dialogs are built by
 * reflection for a table's selected row.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGDialog;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Id;

public abstract class BGUPanel
    extends AbstractBGUPanel<ClientContext, BGUPanel>
{
    /**
     * UserInfo directory for module 0, assigned by getUserInfoDirectory.
     */
    private Directory<UserInfo> userInfoDirectory;

    public BGUPanel() {
        super();
    }

    public BGUPanel(ClientContext context) {
        super(context);
    }

    public BGUPanel( LayoutManager layout, ClientContext context ) {
        super( layout, context );
    }

    public BGUPanel(LayoutManager layout) {
        super(layout);
    }

    protected Directory<UserInfo> getUserInfoDirectory() throws BGException {
        return Optional.ofNullable(userInfoDirectory)
                .orElse(userInfoDirectory = getDirectory(UserInfo.class, 0));
    }

    public String getUserName(int id) throws Exception {
        // For id 5 with no matching directory item, the result is "??? [ID#5]".
        return getUserName(id, "??? [ID#" + id + "]");
    }

    public String getUserName(int id, String defaultValue) throws Exception {
        // Falls back to defaultValue when the directory has no item for the id; exceptions from
        // loading the directory propagate.
        return Optional.ofNullable(getUserInfoDirectory().getDirectoryItem(id))
                .map(a -> a.getName()).orElse(defaultValue);
    }

    @Override
    protected final void init() {
        super.init();
    }

    @Override
    public final void build() {
        super.build();
    }

    @Override
    protected final void beforeAsyncJbInit(ClientContext initContext) {
        // Must stay paired with the pop in afterAsyncJbInit so the pushed context does not remain
        // current after init.
        ClientContext.push(initContext);
    }

    @Override
    protected final void afterAsyncJbInit() {
        ClientContext.pop();
    }

    @Override
    protected final ClientContext innerGetContext(Container parent) {
        // Only BGPanel and BGDialog parents supply a context; any other non-null container yields
        // null.
        if (parent instanceof BGPanel) {
            return ((BGPanel) parent).getContext();
        } else if (parent instanceof BGDialog) {
            return ((BGDialog) parent).getContext();
        } else if (parent == null) {
            return ClientContext.get();
        } else {
            return null;
        }
    }

    @Override
    protected void initAction(DefaultAction result, String command, KeyStroke keyStroke) {

        // Only these five commands get an icon; any other command leaves the action unchanged.
        if ("new".equals(command)) {
            result.putValue(Action.SMALL_ICON, ClientUtils.getIcon("item_add"));
        } else if ("edit".equals(command)) {
            result.putValue(Action.SMALL_ICON, ClientUtils.getIcon("item_edit"));
        } else if ("delete".equals(command)) {
            result.putValue(Action.SMALL_ICON, ClientUtils.getIcon("item_delete"));
        } else if ("move_up".equals(command)) {
            result.putValue(Action.SMALL_ICON, ClientUtils.getIcon("item_up"));
        } else if ("move_down".equals(command)) {
            result.putValue(Action.SMALL_ICON, ClientUtils.getIcon("item_down"));
        }
    }

    public void setParameter( Object parameter ) {}

    protected String getUserEmail(String key) {
        List<String> list = ClientSetup.getInstance().getUserEmail(key);
        // Joins the stored addresses into one comma-separated string.
        return Utils.toString(list, ",");
    }

    protected ItemListener comboBoxSelect(Consumer<ItemEvent> consumer) {
        // An ItemListener is called for both DESELECTED and SELECTED when the choice changes, so
        // the consumer runs only for the new selection.
        return e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                consumer.accept(e);
            }
        };
    }

    protected void saveUserEmail(String key, String email) {
        ClientSetup.getInstance().saveUserEmail(key, Utils.toList(email));
    }

    protected <T, K extends BGEditorDialog<T>> void showEditDialog(BGTableModel<T> tableModel,
                                                                   Class<K> dialogClass, String dialogTitle) {
        showEditDialog(tableModel, dialogClass, new ShowEditDialogParams()
                .setDialogTitle(dialogTitle));
    }

    protected <T, K extends BGEditorDialog<T>> void showEditDialog(T a,
                                                                   Class<K> dialogClass, String dialogTitle) {
        showEditDialog(a, dialogClass, new ShowEditDialogParams()
                .setDialogTitle(dialogTitle));
    }

    protected <T, K extends BGEditorDialog<T>> void showEditDialog(BGTableModel<T> tableModel,
                                                                   Class<K> dialogClass, ShowEditDialogParams params) {
        // With no selected row, the params' error message is shown and no dialog is created.
        tableModel.optSelectedRow().ifPresentOrElse(
                a -> showEditDialog(a, dialogClass, params),
                () -> ClientUtils.showErrorMessageDialog(params.getErrorMessage())
        );
    }

    protected <T, K extends BGEditorDialog<T>> void showEditDialog(T a,
                                                                   Class<K> dialogClass, ShowEditDialogParams params) {
        // the dialog class must declare a constructor (panel, title, edited item)
        tryCall(() ->
                dialogClass.getConstructor(
                        getClass(),
                        String.class,
                        a.getClass()
                ).newInstance(this, params.getDialogTitle(), a).open()
        );
    }

    public <K extends Id> Directory<K> getDirectory(Class<K> clazz) throws BGException {
        // Delegates to the panel's current context, so the panel must already have one.
        return getContext().getDirectory(clazz);
    }

    public <K extends Id> Directory<K> getDirectory(Class<K> clazz, int moduleId) throws BGException {
        return getContext().getDirectory(clazz, moduleId);
    }

    public class WebServiceHolder<T> {
        /**
         * Lazily created service instance, reused after the first non-null result.
         */
        private T t;
        private Class<?> clazz;
        /**
         * -1 means no fixed module, so get uses the context's module id instead.
         */
        private int moduleId = -1;

        public WebServiceHolder(Class<?> clazz) {
            this.clazz = clazz;
        }

        public WebServiceHolder(Class<?> clazz, int moduleId) {
            this.clazz = clazz;
            this.moduleId = moduleId;
        }

        public T get() {
            if (t == null) {
                // Module ids of 0 and above are used as given; for example, the default -1
                // resolves to getContext().getModuleId().
                t = (T) BGUPanel.this.getWebService(clazz, moduleId > -1 ? moduleId : getContext().getModuleId());
            }

            return t;
        }
    }

    /**
     * Fluent settings for showEditDialog; only the title can be changed, so the error message
     * always keeps its default.
     */
    protected static class ShowEditDialogParams {
        private String dialogTitle = "Редактор";
        private String errorMessage = "Выберите строку для редактирования";

        public String getDialogTitle() {
            return dialogTitle;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public ShowEditDialogParams setDialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }
    }
}
