/*
 * Answers login-module callbacks with the user name, password and database connection fixed at
 * construction, matching each callback by its type.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import seltevo.billing.server.admin.bgsecure.bean.UserLoginModule;

/**
 * Передаёт модулю авторизации логин, пароль и соединение с БД для поиска пользователя.
 */
public class UserCallbackHandler
	implements CallbackHandler
{
	private final String userName;
	/**
	 * The caller's array is stored by reference; PasswordCallback.setPassword copies it, so
	 * clearing the caller's array later does not affect callbacks already handled.
	 */
	private final char[] password;
	private final Connection con;

	public UserCallbackHandler( String userName, char[] password, Connection con )
	{
		this.userName = userName;
		this.password = password;
		this.con = con;
	}

	@Override
	public void handle( Callback[] callbacks )
		throws UnsupportedCallbackException
	{
		// Callbacks are filled in array order; the first one of any other type throws
		// UnsupportedCallbackException, leaving earlier ones filled and later ones untouched.
		for( Callback callback : callbacks )
		{
			if( callback instanceof NameCallback )
			{
				((NameCallback)callback).setName( userName );
			}
			else if( callback instanceof PasswordCallback )
			{
				((PasswordCallback)callback).setPassword( password );
			}
			else if( callback instanceof UserLoginModule.ConnectionCallback )
			{
				((UserLoginModule.ConnectionCallback)callback).setConnection( con );
			}
			else
			{
				throw new UnsupportedCallbackException( callback );
			}
		}
	}
}
