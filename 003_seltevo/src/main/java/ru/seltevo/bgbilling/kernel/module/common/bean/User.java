/*
 * A user account: login, personal details, password digest, status, contract links, role and menu
 * ids, and configuration text, with most getters marked for XML. Passwords go in as plain text and
 * are stored and compared as digests from Utils.getDigest with "utf-8". The configuration text is
 * parsed into Preferences when first needed and kept behind a soft reference, so the garbage
 * collector may drop it and it is then rebuilt on the next call.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Calendar;

import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class User
    extends IdTitle
{
    /**
     * Configuration key read by isShowActionsPermitErrors.
     */
    private static final String CO_USER_ACTIONS_PERMIT_SHOW_ERRORS = "user.actions.permit.show_errors";

    /**
     * Status values; getStatusString treats only 0 as working.
     */
    public final static int STATUS_ENABLE = 0;
    public final static int STATUS_DISABLE = 1;

    public final static int USER_SERVER = 0;
    public final static int USER_CONTRACT = -1;

    private String login;
    private String name;
    private String email;
    private String description;
    private String password;
    private boolean needChangePassword;
    private boolean disableSavePassword;
    private Calendar date;
    private int status = STATUS_ENABLE;
    private int contractPid;
    private int contractCid;
    /**
     * Stays -1 until setMenuId is called.
     */
    private int menuId = -1;
    private String config;
    private String contractTitle;
    /**
     * Cache for the parsed config; null until first use, and may be cleared by the garbage
     * collector under memory pressure.
     */
    private Reference<Preferences> configSetup;
    private int roleId;

    public User()
    {}

    public User( int id, String title )
    {
        super( id, title );
    }

    @Override
    public User setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public User setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    @XmlAttribute
    public int getRoleId()
    {
        return roleId;
    }

    public User setRoleId( int roleId )
    {
        this.roleId = roleId;
        return this;
    }

    @XmlAttribute
    public String getLogin()
    {
        return login;
    }

    public User setLogin( String login )
    {
        this.login = login;
        return this;
    }

    @XmlAttribute
    public String getName()
    {
        return name;
    }

    public User setName( String name )
    {
        this.name = name;
        return this;
    }

    @XmlAttribute
    public String getEmail()
    {
        return email;
    }

    public User setEmail( String email )
    {
        this.email = email;
        return this;
    }

    @XmlAttribute
    public String getDescription()
    {
        return description;
    }

    public User setDescription( String description )
    {
        this.description = description;
        return this;
    }

    @XmlAttribute
    public String getPassword()
    {
        return password;
    }

    public User setPassword( String password )
    {
        this.password = password;
        return this;
    }

    /**
     * Stores the digest instead of the given text; unlike the other setters it returns nothing, so
     * it cannot be chained.
     */
    public void setPasswordPlainText( String passwordPlainText )
    {
        setPassword( Utils.getDigest( passwordPlainText, "utf-8" ) );
    }

    /**
     * A null argument returns false before any digest is made; otherwise the digest of the
     * argument is compared with the stored password ignoring letter case, so two digests that
     * differ only in case count as equal.
     */
    public boolean equalsPasswordPlainText( String passwordPlainText )
    {
        if( passwordPlainText == null ) return false;
        return getPassword().equalsIgnoreCase( Utils.getDigest( passwordPlainText, "utf-8" ) );
    }

    @XmlAttribute
    public boolean isNeedChangePassword()
    {
        return needChangePassword;
    }

    public User setNeedChangePassword( boolean needChangePassword )
    {
        this.needChangePassword = needChangePassword;
        return this;
    }

    @XmlAttribute
    public boolean isDisableSavePassword()
    {
        return disableSavePassword;
    }

    public User setDisableSavePassword( boolean disableSavePassword )
    {
        this.disableSavePassword = disableSavePassword;
        return this;
    }

    @XmlAttribute
    public Calendar getDate()
    {
        return date;
    }

    public User setDate( Calendar date )
    {
        this.date = date;
        return this;
    }

    @XmlAttribute
    public int getStatus()
    {
        return status;
    }

    public User setStatus( int status )
    {
        this.status = status;
        return this;
    }

    @XmlAttribute
    public int getContractPid()
    {
        return contractPid;
    }

    public User setContractPid( int contractPid )
    {
        this.contractPid = contractPid;
        return this;
    }

    @XmlAttribute
    public int getContractCid()
    {
        return contractCid;
    }

    public User setContractCid( int contractCid )
    {
        this.contractCid = contractCid;
        return this;
    }

    @XmlElement
    public String getConfig()
    {
        return config;
    }

    public User setConfig( String config )
    {
        this.config = config;
        return this;
    }

    @XmlAttribute
    public String getStatusString()
    {
        // Status 0 gives "работает", and any other value gives "заблокирован": 1 (STATUS_DISABLE)
        // does, and so would 5.
        String result = "";
        switch( status )
        {
            case 0:
                result = "работает";
                break;
            default:
                result = "заблокирован";
                break;
        }
        return result;
    }

    @XmlAttribute
    public String getContractTitle()
    {
        return this.contractTitle;
    }

    /**
     * Returns nothing, unlike the other setters, so it cannot be chained.
     */
    public void setContractTitle( String contractTitle )
    {
        this.contractTitle = contractTitle;
    }

    public Preferences getConfigSetup()
    {
        Preferences result;
        // A new Preferences object is built from config, split on "\n", when nothing is cached yet
        // or the soft reference has been cleared; otherwise the cached object is returned.
        if( configSetup == null || ( result = configSetup.get() ) == null )
            configSetup = new SoftReference<Preferences>( result = new Preferences( config, "\n" ) );
        return result;
    }

    public boolean isShowActionsPermitErrors()
    {
        // The setting is read with 1 as the second argument, and only a result above zero turns
        // the display on. A value of 1 or 3 gives true, and 0 or -1 gives false.
        return getConfigSetup().getInt( CO_USER_ACTIONS_PERMIT_SHOW_ERRORS, 1 ) > 0;
    }

    @XmlAttribute
    public int getMenuId()
    {
        return menuId;
    }

    public User setMenuId( int menuId )
    {
        this.menuId = menuId;
        return this;
    }
}
