/*
 * Tree node carrying display text, an icon name, selection, enabled and mark flags, an optional
 * background color and a string-keyed attribute map. Several setters return the node so calls can
 * be chained, and toString returns the text, so JTree's default rendering shows it. mustSave
 * defaults to true and tells code that saves a panel layout whether to write this node.
 */
package seltevo.billing.module.common;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public class ModTreeNode extends DefaultMutableTreeNode
{
    private String txt = null;
    /**
     * Hashtable rejects null keys and values, which is why setAttribute skips them instead of
     * storing them.
     */
    private Hashtable<String, Object> attr = new Hashtable<String, Object>();
    private String icon;
    private boolean sel = false;
    private boolean en = true;
    private boolean mark = false;
    private Color background = null;
    /** Признак, указывающий, что при сохранении схемы панели необходимо также записывать значение этой ноды */
    private boolean mustSave = true;

    public Color getBackground()
    {
        return background;
    }

    public void setBackground(Color background)
    {
        this.background = background;
    }

    public boolean isMark()
    {
        return mark;
    }

    public void setMark(boolean mark)
    {
        this.mark = mark;
    }

    /**
     * Starts with empty text rather than null, so toString does not return null for nodes made
     * this way.
     */
    public ModTreeNode()
    {
        txt = "";
    }

    public ModTreeNode(String txt)
    {
        this.txt = txt;
    }

    public ModTreeNode(String txt, String icon)
    {
        this.txt = txt;
        this.icon = icon;
    }

    public ModTreeNode(String txt, String icon, boolean sel)
    {
        this.txt = txt;
        this.icon = icon;
        this.sel = sel;
    }

    /**
     * A null key or value is ignored, an existing key is overwritten, and the node is returned in
     * every case.
     */
    public ModTreeNode setAttribute(String key, Object obj)
    {
        if(key != null && obj != null)
        {
            attr.put(key, obj);
        }
        return this;
    }

    public Object getAttribute(String key)
    {
        return key == null ? null : attr.get(key);
    }

    public ModTreeNode setText(String txt)
    {
        this.txt = txt;
        return this;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getText()
    {
        return txt;
    }

    public String getIcon()
    {
        return icon;
    }

    public boolean isSel()
    {
        return sel;
    }

    public boolean isEn()
    {
        return en;
    }

    public void setSel(boolean isSel)
    {
        this.sel = isSel;
    }

    public ModTreeNode setEn(boolean isEn)
    {
        this.en = isEn;
        return this;
    }

    /**
     * Text "Root" with attribute id=5 gives "title =Root; attribute = [id = 5; ]"; with several
     * attributes the order follows Hashtable iteration and is not fixed.
     */
    public String getListItemInfo()
    {
        StringBuffer buf = new StringBuffer().append("title =").append(getText()).append("; attribute = [");

        String key;

        for(Iterator<String> iter = attr.keySet().iterator(); iter.hasNext();)
        {
            key = iter.next();
            buf.append(key).append(" = ").append(attr.get(key)).append("; ");
        }
        buf.append("]");

        return buf.toString();
    }

    @Override
    public String toString()
    {
        return getText();
    }

    /**
     * Должна ли быть сохранена эта нода при сохранении схемы панели
     */
    public boolean isMustSave()
    {
        return mustSave;
    }

    public void setMustSave( boolean mustSave )
    {
        this.mustSave = mustSave;
    }
}
