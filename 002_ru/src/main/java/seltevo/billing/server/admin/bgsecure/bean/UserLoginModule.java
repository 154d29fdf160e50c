/*
 * Authenticates a billing user through JAAS by login and password, or by login alone in the
 * WithoutPassword variant. The static auth method takes a pooled database connection, wraps the
 * login, password and connection in a UserCallbackHandler and runs a LoginContext under the given
 * configuration name. JAAS then calls initialize, login and commit on this module. login() pulls
 * the connection and credentials through callbacks, loads the user and checks it, then keeps a
 * UserPrincipal that commit() adds to the Subject. getUser later reads that principal back out of
 * the returned Subject.
 */
package seltevo.billing.server.admin.bgsecure.bean;

import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserCallbackHandler;
import ru.seltevo.common.Utils;

/**
 * Модуль авторизации.
 */
public class UserLoginModule
    implements LoginModule
{
    protected Subject subject;
    protected CallbackHandler callbackHandler;
    protected Map<String, ?> sharedState;
    protected Map<String, ?> options;
    
    protected UserPrincipal user;
    protected boolean loginOK;
    
    /**
     * Авторизовать пользователя.
     * @param loginContextName Конфигурация модуля авторизации.
     * @param userName логин пользователя
     * @param userPswd пароль пользователя
     * @return контекст пользователя
     * @throws SQLException 
     * @throws LoginException 
     */
    public static Subject auth(String loginContextName, String userName, String userPswd) 
    		throws SQLException, LoginException {
    	// The connection is closed when the try block ends, so the whole JAAS login, user lookup
    	// included, must finish inside it.
    	try (Connection conSlave = Setup.getSetup().getDBSlaveConnectionFromPool()) {
        	if( conSlave == null ) {
        		throw new LoginException( "Не установлено соединение с базой данных! " +
        		"Проверьте настройки в data.properties. " );
            }
    	
        	// The handler gets the live connection so that login() can receive it through
        	// ConnectionCallback instead of opening its own.
        	CallbackHandler callbackHandler = new UserCallbackHandler( userName, userPswd.toCharArray(), conSlave );
        	LoginContext loginContext = new LoginContext( loginContextName, callbackHandler );
        	loginContext.login();
        	return loginContext.getSubject();
    	}
    }
    
    public static User getUser(Subject subject) {
        // Returns the User of the first UserPrincipal found, or null when the Subject has none,
        // for example when commit never added one.
        for (Iterator iterator = subject.getPrincipals(UserPrincipal.class).iterator(); iterator.hasNext();) {
            UserPrincipal principal = (UserPrincipal) iterator.next();
            return principal.getUser();
        }
        return null;
    }
        
	public
	class UserPrincipal
	    implements Principal
	{
	    private final User user;
	
	    public UserPrincipal(User user)
	    {
	        this.user = user;
	    }
	
	    public String getName()
	    {
	        return user.getLogin();
	    }
	
	    /**
	     * Two principals are equal when their users have the same id, and hashCode returns that
	     * id, so a Set of principals keeps one entry per user id.
	     */
	    public boolean equals(Object obj)
	    {
	        if(obj == this)
	            return true;
	        if(obj instanceof UserPrincipal)
	            return ((UserPrincipal)obj).user.getId() == user.getId();
	        else
	            return false;
	    }
	
	    public User getUser()
	    {
	        return user;
	    }
	
	    public int hashCode()
	    {
	        return user.getId();
	    }
	
	    public String toString()
	    {
	        return getName();
	    }
	}

	/**
	 * Carries the database connection from the callback handler into login(), which reads it only
	 * after handle returns.
	 */
	public
	class ConnectionCallback
	    implements Callback
	{
	    private Connection con;
	
	    public Connection getConnection()
	    {
	        return con;
	    }
	
	    public void setConnection(Connection con)
	    {
	        this.con = con;
	    }
	}

	public static
	class WithoutPassword
	    extends UserLoginModule
	{

	    /**
	     * Same checks as the base login(User, ...) but with no password step, so any existing user
	     * with status 0 passes.
	     */
	    protected void login(User user, NameCallback name, PasswordCallback pswd)
        throws LoginException
    	{
	        if(user == null)
	        {
	            throw new AccountNotFoundException( "Пользователь \"" + name.getName() + "\" - не найден в БД" );
	        } else
	        if(user.getStatus() != 0)
	        {
	            throw new AccountLockedException( "Пользователь \"" + name.getName() + "\" - заблокирован" );
	        } else
	        {
	            return;
	        }
    	}

	}
	
	/**
	 * Resets loginOK and user so that state from an earlier attempt cannot reach commit().
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options)
	{
	    this.subject = subject;
	    this.callbackHandler = callbackHandler;
	    this.sharedState = sharedState;
	    this.options = options;
	    
	    loginOK = false;
	    user = null;
	}

	/**
	 * Checks run in a fixed order: a missing user fails first, then a status other than 0, then a
	 * blank stored password or a plain-text mismatch. For example, a blocked user with the right
	 * password still gets AccountLockedException.
	 */
	protected void login(User user, NameCallback name, PasswordCallback pswd)
	    throws LoginException
	{
	    if(user == null)
	    {
	        throw new AccountNotFoundException( "Пользователь \"" + name.getName() + "\" - не найден в БД." );
	    } else
	    if(user.getStatus() != 0)
	    {
	        throw new AccountLockedException( "Пользователь \"" + name.getName() + "\" - заблокирован." );
	    } else
	    if(Utils.isBlankString(user.getPassword()) || !user.equalsPasswordPlainText(new String(pswd.getPassword())))
	    {
	        throw new FailedLoginException( "Неправильный пароль." );
	    } else
	    {
	        return;
	    }
	}

	public boolean login()
	throws LoginException
	{
	    loginOK = false;
	    
	    NameCallback name = new NameCallback("user");
	    PasswordCallback pswd = new PasswordCallback("pswd", false);
	    ConnectionCallback con = new ConnectionCallback();
	    
	    // The connection callback must be handled before the name is used, since the user lookup
	    // on the next lines depends on both.
	    Callback callbacks[] = {
	        con, name, pswd
	    };
	    
	    try
	    {
	        callbackHandler.handle(callbacks);
	        User user = (new UserManager(con.getConnection())).getUserByLogin(name.getName());
	        login(user, name, pswd);
	        
	        this.user = new UserPrincipal( user );
	        loginOK = true;
	        return true;
	        
	    }
	    catch (LoginException e)
	    {
	        // Only the message survives: the subtype, such as AccountLockedException or
	        // FailedLoginException, is replaced by a plain LoginException.
	        throw new LoginException(e.getLocalizedMessage());
	    }
	    catch( Exception e )
	    {
	        e.printStackTrace();
	        throw new LoginException(e.getLocalizedMessage());
	    }
	}

	/**
	 * Adds the principal only after a successful login(), so a failed attempt leaves the Subject
	 * unchanged.
	 */
	public boolean commit()
	throws LoginException
	{
	    if(!loginOK)
	        return false;
	    subject.getPrincipals().add(user);
	    
	    return true;
	}

	/**
	 * Returns false and leaves loginOK and user as they are.
	 */
	public boolean abort()
	throws LoginException
	{
	    return false;
	}

	public boolean logout()
	throws LoginException
	{
	    return false;
	}

}
