/*
 * Edits a list-type entity attribute in a table cell through a combo box. When the cell opens, the
 * current EntityAttrList of the cell's EntityAttrEntry becomes an IdTitle, with id -1 when there
 * is none. The combo's choices are then reloaded from EntityService for that attribute's spec, and
 * the IdTitle is handed to the DefaultCellEditor machinery. When editing stops, the chosen item is
 * written back into the same entry: its attribute is created, updated in place, or cleared.
 */
package ru.seltevo.oss.kernel.entity.client.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.function.Supplier;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.function.TryCall;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

//Редактор колонки с атрибутом EntityAttrList.
class EntityAttrListCellEditor extends DefaultCellEditor implements TableCellEditor {

    private Supplier<ClientContext> supplier;
    /**
     * Entry being edited, set when the editor opens; while it is still null, stopCellEditing only
     * delegates to the base class.
     */
    private EntityAttrEntry value = null;

    private BGUComboBox<IdTitle> comboBox;

    public EntityAttrListCellEditor(Supplier<ClientContext> supplier) {
        super(newCombo());
        this.supplier = supplier;
        // DefaultCellEditor keeps the combo passed to super in editorComponent. It is cast back
        // here so setData can be called on it. newCombo is static because nothing of the instance
        // can be used before super returns.
        comboBox = (BGUComboBox<IdTitle>) editorComponent;
    }

    private static BGUComboBox<IdTitle> newCombo() {
        return new BGUComboBox<>(false);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, boolean isSelected, final int row, final int column) {
        this.value = (EntityAttrEntry) value;
        EntityAttrList attrList = (EntityAttrList) this.value.getAttr();

        IdTitle idTitle;
        if (attrList != null) {
            idTitle = new IdTitle(attrList.getValue(), attrList.getTitle());
        } else {
            // Id -1 stands for "no value"; stopCellEditing treats a selected id of -1 as clearing
            // the attribute.
            idTitle = new IdTitle(-1, null);
        }

        TryCall.call(() -> {
            EntityService entityService = supplier.get().getPort(EntityService.class, 0);
            // Choices are fetched again on every open, keyed by the spec attribute id of the
            // edited entry.
            comboBox.setData(entityService.entitySpecAttrListItemList(this.value.specAttr.getId()).stream()
                    .map((EntitySpecAttrListItem entitySpecAttrListItem) -> entitySpecAttrListItem.toIdTitle()).toList());
        });
        Component result = super.getTableCellEditorComponent(table, idTitle, isSelected, row, column);
        result.requestFocus();

        return result;
    }

    @Override
    public boolean stopCellEditing() {
        if (this.value == null) return super.stopCellEditing();

        IdTitle item = (IdTitle) getCellEditorValue();
        // Example: choosing id 5, title "A" updates an existing EntityAttrList to 5/"A". With no
        // attribute yet, a new one is built from the entity id, the spec attribute id, 5 and "A".
        // A null item or id -1 sets the attribute to null.
        if (item != null && item.getId() != -1) {
            EntityAttrList _value = (EntityAttrList) value.getAttr();
            if(_value == null) {
                value.setAttr(new EntityAttrList(value.getEntity().getEntityId(), value.getSpecAttr().getId(), item.getId(), item.getTitle()));
            } else {
                _value.setValue(item.getId());
                _value.setTitle(item.getTitle());
            }
        }
        else
            value.setAttr(null);

        return super.stopCellEditing();
    }

    //В таблице редактор открываем только 2-ным кликом.
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            // A single click returns false, so a mouse opens the editor only on a double or later
            // click.
            return ((MouseEvent) anEvent).getClickCount() >= 2;
        }
        // Events other than mouse events, such as key presses or a null event, always allow
        // editing.
        return true;
    }
}
