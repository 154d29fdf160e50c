/*
 * Snapshot of a script. Besides the inherited Script fields, it keeps the source script's id in
 * scriptId, along with a comment and a ScriptType. setScriptBackup copies a source Script into it,
 * and every setter returns ScriptBackup for chaining.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.script.common.enums.ScriptType;

/**
 * DTO - это слепок скрипта
 */
public class ScriptBackup
    extends Script
{

    /**
     * идентификатор скрипта из таблицы script
     * @see ru.seltevo.bgbilling.kernel.script.common.bean.Script#getId()
     */
    private int scriptId;
    private String comment;
    private ScriptType type;

    public String getComment()
    {
        return comment;
    }

    public int getScriptId()
    {
        return scriptId;
    }

    public ScriptType getType()
    {
        return type;
    }

    public ScriptBackup setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    @Override
    public ScriptBackup setId( final int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public ScriptBackup setScript( final String script )
    {
        super.setScript( script );
        return this;
    }

    /**
     * Проставляются поля scriptId, title, type, script и userId, остальные устанавливаются методами подкласса
     * @param script
     * @param type
     * @return
     */
    public ScriptBackup setScriptBackup( final Script script, final ScriptType type )
    {
        // The source id goes into scriptId, not into this backup's own id, which keeps whatever
        // setId gave it. timeRevision is not copied, so it stays as it was until setTimeRevision
        // is called.
        this.scriptId = script.getId();
        setTitle( script.getTitle() );
        // The type is taken from the argument, not from the source script.
        this.type = type;
        setScript( script.getScript() );
        setUserId( script.getUserId() );
        return this;
    }

    public ScriptBackup setScriptId( final int scriptId )
    {
        this.scriptId = scriptId;
        return this;
    }

    @Override
    public ScriptBackup setTimeRevision( final Date timeRevision )
    {
        super.setTimeRevision( timeRevision );
        return this;
    }

    @Override
    public ScriptBackup setTitle( final String title )
    {
        super.setTitle( title );
        return this;
    }

    public ScriptBackup setType( ScriptType type )
    {
        this.type = type;
        return this;
    }

    @Override
    public ScriptBackup setUserId( final int userId )
    {
        super.setUserId( userId );
        return this;
    }
}
