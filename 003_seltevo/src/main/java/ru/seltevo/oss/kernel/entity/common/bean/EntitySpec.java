/*
 * Describes an entity type: linked module ids, a type id, a comment, a hidden flag, attribute
 * specs and a template for building entity titles. The instance createEntityTitle runs an Entity
 * through a MacrosFormat subclass that is cached per thread and understands title and attr(id).
 * The static createEntityTitle scans ${...} placeholders with a regex and resolves type, id, title
 * and typed attribute references from an attribute map it is given. Both return the plain title
 * when the template is blank.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.util.MacrosFormat;
import ru.seltevo.oss.kernel.entity.common.bean.dto.EntitySpecDTO;
import ru.seltevo.oss.kernel.entity.common.event.EntitySpecModifiedEvent;

/**
 * Спецификация сущности.
 */
@DirectoryItem(eventClass = EntitySpecModifiedEvent.class)
public class EntitySpec
        extends IdTitle
{
    /**
     * Matches ${name}, where name is word characters and colons (for example ${address:12}). Group
     * 1 captures the text inside the braces.
     */
    private static Pattern macrosPattern = Pattern.compile("\\$\\{([\\w:]+)\\}");

    /**
     * Each thread gets its own formatter, held through a SoftReference so the garbage collector
     * can reclaim it under memory pressure. transient keeps it out of Java serialization.
     */
    private final transient ThreadLocal<SoftReference<EntityMacrosFormat>> macrosFormat = new ThreadLocal<>();

    private Set<Integer> moduleIds;
    /**
     * Empty by default, so createEntityTitle returns the entity's own title until a template is
     * set.
     */
    private String entityTitleMacros = "";
    private int entitySpecTypeId;
    private String comment;
    private boolean hidden;
    private List<? extends AbstractSpecAttr> attributeList;

    public EntitySpec()
    {
    }

    public EntitySpec(String title)
    {
        super.setTitle(title);
    }

    /**
     * Идентификаторы модулей, связанных с сущностью.
     */
    @XmlAttribute
    public Set<Integer> getModuleIds()
    {
        return moduleIds;
    }

    /**
     * Идентификатор типа сущности.
     */
    @XmlAttribute
    public int getEntitySpecTypeId()
    {
        return entitySpecTypeId;
    }

    /**
     * Макрос для заголовка сущности.
     */
    @XmlAttribute
    public String getEntityTitleMacros()
    {
        return entityTitleMacros;
    }

    /**
     * Комментарий.
     */
    @XmlElement
    public String getComment()
    {
        return comment;
    }

    /**
     * Спрятан или нет спец.
     */
    @XmlAttribute
    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * Список параметров.
     */
    @XmlElementWrapper
    public List<? extends AbstractSpecAttr> getAttributeList()
    {
        return attributeList;
    }

    public EntitySpec setHidden(boolean hidden)
    {
        this.hidden = hidden;
        return this;
    }

    public EntitySpec setModuleIds(Set<Integer> moduleIds)
    {
        this.moduleIds = moduleIds;
        return this;
    }

    public EntitySpec setEntitySpecTypeId(int entitySpecTypeId)
    {
        this.entitySpecTypeId = entitySpecTypeId;
        return this;
    }

    public EntitySpec setEntityTitleMacros(String entityTitleMakros)
    {
        this.entityTitleMacros = entityTitleMakros;
        return this;
    }

    public EntitySpec setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public EntitySpec setAttributeList(List<? extends AbstractSpecAttr> attributes)
    {
        this.attributeList = attributes;
        return this;
    }

    /** Формат для формирования имени сущности на основе макроса {@link #entityTitleMacros}. */
    class EntityMacrosFormat
            extends MacrosFormat
    {
        /** Вызов макроса, в котором первый глобальный аргумент это сущность {@link Entity}. Поддержка макросов:
         * <ul>
         *     <li>title - имя сущности;</li>
         *     <li>attr(id) - значение атрибута по идентификатору.</li>
         * </ul> */
        @Override
        protected Object invoke(String macros, Object[] args, Object[] globalArgs)
        {
            // The entity must be the first global argument. createEntityTitle passes it that way,
            // and any other type fails with ClassCastException.
            final Entity entity = (Entity) globalArgs[0];
            if ("title".equals(macros))
                return entity.getTitle();
            if ("attr".equals(macros))
            {
                final Map<Integer, EntityAttr> entityAttributes = entity.getEntityAttributes();
                if (entityAttributes != null)
                {
                    // An Integer argument is used as the key directly, and any other argument is
                    // parsed from its string form. An unknown macro, a missing attribute map or an
                    // absent attribute all produce an empty string.
                    Object id = args[0];
                    final EntityAttr attr;
                    if (id instanceof Integer)
                        attr = entityAttributes.get((Integer) id);
                    else
                        attr = entityAttributes.get(Utils.parseInt(id.toString()));
                    if (attr != null)
                        return attr.toString();
                }
            }
            return "";
        }
    }

    /**
     * Reuses this thread's formatter when the soft reference exists and has not been cleared.
     * Otherwise it builds a new formatter and caches it.
     */
    private MacrosFormat getMacrosFormat()
    {
        final SoftReference<EntityMacrosFormat> ref = macrosFormat.get();
        if (ref != null)
        {
            EntityMacrosFormat result = ref.get();
            if (result != null)
                return result;
        }
        final EntityMacrosFormat result = new EntityMacrosFormat();
        // The template is read only here, so a later setEntityTitleMacros is not seen by a thread
        // whose cached formatter is still alive.
        result.setPattern(entityTitleMacros);
        macrosFormat.set(new SoftReference<>(result));
        return result;
    }

    /**
     * A blank template returns the entity's own title. Any exception thrown while formatting is
     * caught, and its message is returned in place of a title.
     */
    public String createEntityTitle(final Entity entity)
    {
        if (Utils.isBlankString(entityTitleMacros))
            return entity.getTitle();
        try
        {
            // The capacity of 20 is only an initial size hint; the buffer grows as needed.
            return getMacrosFormat().format(new StringBuffer(20), entity).toString();
        }
        catch (Exception ex)
        {
            return ex.getMessage();
        }
    }

    /**
     * Конвертирует в DTO.
     */
    public EntitySpecDTO toEntitySpecDTO()
    {
        // Only id, title, comment and the title template go into the DTO. Module ids, type id,
        // hidden flag and attribute list are not carried over.
        return new EntitySpecDTO().setId(getId()).setTitle(getTitle()).setComment(comment).setEntityTitleMacros(entityTitleMacros);
    }

    /**
     * For example, a template "${type} #${id}: ${address:5}" with spec title "Port", entity id 42
     * and attribute 5 printing "Main st 1" gives "Port #42: Main st 1". Text outside placeholders
     * is copied unchanged.
     */
    public static String createEntityTitle(int entityId, String title, EntitySpec spec, Map<Integer, EntityAttr> attributes)
    {
        String macros = spec.getEntityTitleMacros();
        if (Utils.isBlankString(macros))
            return title;
        Matcher m = macrosPattern.matcher(macros);

        StringBuffer result = new StringBuffer();
        int end = 0;
        // Before each placeholder's value, the literal text between the previous match end and
        // this match start is appended.
        while (m.find())
        {
            int start = m.start();
            result.append(macros.substring(end, start));
            result.append(processTitleMacros(m.group(1), entityId, title, spec, attributes));
            end = m.end();
        }
        // Appends whatever follows the last placeholder, or the whole template when nothing
        // matched.
        result.append(macros.substring(end, macros.length()));

        title = result.toString();

        return title;
    }

    /**
     * Reads the number after the first ':' and, failing that, after the first '_'. The separator
     * must be neither the first nor the last character. For example, "address:12" gives 12, "x_7"
     * gives 7 and "title" gives 0. Text that does not parse falls back to the 0 passed to
     * Utils.parseInt.
     */
    private static int getMacrosParamId(String str)
    {
        int pos = str.indexOf(':');
        if (pos > 0 && pos < str.length() - 1)
            return Utils.parseInt(str.substring(pos + 1), 0);

        pos = str.indexOf('_');
        if (pos > 0 && pos < str.length() - 1)
            return Utils.parseInt(str.substring(pos + 1), 0);

        return 0;
    }

    /**
     * type, id and title map to the spec title, the entity id and the given title. The address:,
     * date:, text: and list: prefixes look up the attribute by the parsed id, so attributes must
     * be non-null whenever such a placeholder appears. Any other name, or an absent attribute,
     * gives an empty string.
     */
    private static String processTitleMacros(String macros, int entityId, String title, EntitySpec spec, Map<Integer, EntityAttr> attributes)
    {
        if (macros.equals("type"))
            return spec.getTitle();
        if (macros.equals("id"))
            return String.valueOf(entityId);
        if (macros.equals("title"))
            return title;
        if (macros.startsWith("address:") || macros.startsWith("date:") || macros.startsWith("text:")
                || macros.startsWith("list:"))
        {
            EntityAttr attr = attributes.get(getMacrosParamId(macros));
            if (attr != null)
                return attr.toString();
        }
        return "";
    }

    /**
     * Narrows the return type so that chained setters stay typed as EntitySpec.
     */
    @Override
    public EntitySpec setId(int id)
    {
        super.setId(id);
        return this;
    }

    @Override
    public EntitySpec setTitle(String title)
    {
        super.setTitle(title);
        return this;
    }
}
