/*
 * Backs the contract's password tab: execute only picks the page title and JSP, log shows recent
 * password changes, and password checks and saves a new password. Both log and password end by
 * dispatching to a module view, password_log or password_form. password reports its result through
 * result params, either status "ok" or errorMessage, which the form view reads.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPasswordLogItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractPasswordChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractPasswordLogDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.server.util.PswdGen;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Обработчик web-действий для вкладки "Пароль" на договоре.
 *
 */
public class ActionPassword extends AbstractAction
{
    public ActionPassword()
    {
        super( "contract" );
    }

    @Override
    public void execute() throws Exception
    {
        setResultParam( "pageTitle", getPageTitle( 4, moduleName ) );

        setResultParam( "jspPage", "contract/password.jsp" );
    }

    /**
     * Requests page 1 with 15 rows sorted by lastUpdate descending, so only the 15 newest change
     * records for the current contract are shown; the user map lets the view turn stored user ids
     * into names.
     */
    public void log() throws Exception
    {
        ContractPasswordLogDao contractPasswordLogDao = new ContractPasswordLogDao( con );

        SearchResult<ContractPasswordLogItem> searchResult = new SearchResult<>( new Page( 1, 15 ) );
        searchResult.setSort( new String[] { "lastUpdate:DESC" } );
        contractPasswordLogDao.searchContractPasswordLogItemByContractId( searchResult, contractId );

        setResultParam( "logList", searchResult.getList() );
        setResultParam( "userMap", UserMap.getMap() );
        requestDispatcher( moduleName, "password_log" );
    }

    /**
     * When either pswd1 or pswd2 is absent, as when the form is first opened, all checks are
     * skipped and the form is rendered with no status and no error.
     */
    public void password() throws BGException
    {
        String pswd1 = context.getRequest().getParameter( "pswd1" );
        String pswd2 = context.getRequest().getParameter( "pswd2" );
        try
        {
            if( pswd1 != null && pswd2 != null )
            {
                if( !pswd1.equals( pswd2 ) )
                    throw new BGMessageException( "Пароли не совпадают!" );

                // Length bounds and the allowed character set come from the setup on every call,
                // so configuration changes apply without a restart.
                int passwordMin = PswdGen.getPasswordLengthMin( setup );
                int passwordMax = PswdGen.getPasswordLengthMax( setup );
                String passwordChars = PswdGen.getPasswordChars( setup );

                // The trimmed value is the one checked, so "  abc  " is measured as "abc", length
                // 3.
                String pswd = pswd1.trim();
                // A value of only blanks gets the same length message as one that is too short or
                // too long.
                if( Utils.isEmptyString( pswd ) )
                    throw new BGMessageException( "Длина пароля должна быть от " + passwordMin + " до " + passwordMax + " символов!" );

                if( pswd.length() < passwordMin || pswd.length() > passwordMax )
                    throw new BGMessageException( "Длина пароля должна быть от " + passwordMin + " до " + passwordMax + " символов!" );

                if( !PswdGen.checkChars( pswd, passwordChars ) )
                    throw new BGMessageException( "Пароль должен состоять из следующих символов: " + passwordChars );

                try( ContractDao contractDao = new ContractDao( con, userId ) )
                {
                    ContractPasswordLogDao contractPasswordLogDao = new ContractPasswordLogDao( con );
                    // ContractDao is closed by the try-with-resources block; the event is
                    // published and a log record added only when updatePassword returns true, and
                    // a false result leaves neither status nor errorMessage set.
                    if( contractDao.updatePassword( contractId, pswd1, pswd2, false ) )
                    {
                        EventProcessor.getInstance()
                                .publish( new ContractPasswordChangedEvent( userId, contractId, pswd1 ) );
                        contractPasswordLogDao.addContractPasswordLogItem( new ContractPasswordLogItem()
                                .setDatetime( new Date() )
                                .setContractId( contractId )
                                .setUserId( -1 ) );

                        setResultParam( "status", "ok" );
                    }
                }
                catch( Exception ex )
                {
                    // Failures while saving are turned into errorMessage here, so they never reach
                    // the outer catch, which handles the validation messages.
                    setResultParam( "errorMessage", ex.getMessage() );
                }
            }
        }
        catch( Exception ex )
        {
            setResultParam( "errorMessage", ex.getMessage() );
        }

        // Runs on every path, so the form is always re-rendered with whatever status or error was
        // set above.
        requestDispatcher( moduleName, "password_form" );
    }
}
