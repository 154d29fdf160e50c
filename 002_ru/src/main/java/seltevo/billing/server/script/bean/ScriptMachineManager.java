/*
 * Lazily creates one manager that evaluates named script libraries and caches each resulting
 * ScriptInstance by name. Its constructor subscribes to ScriptFunctionModifiedEvent. Each such
 * event clears this cache and the function cache held by FunctionDao, so the next
 * getScriptForLibrary call for any name reloads and re-evaluates that library from the database.
 */
package seltevo.billing.server.script.bean;

import bsh.EvalError;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.script.common.ScriptFunctionModifiedEvent;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptInstance;
import ru.seltevo.bgbilling.kernel.script.server.dao.FunctionDao;
import ru.seltevo.bgbilling.kernel.script.server.dao.ScriptLibraryDao;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.logging.BGNestedContext;

@Deprecated
public class ScriptMachineManager
    extends BGLogger
{
    private static ScriptMachineManager manager = null;

    /**
     * The first call creates the instance and stores it in the static field. Later calls return
     * that same object.
     */
    public static ScriptMachineManager getManager()
    {
        if( manager == null )
            try
            {
                manager = new ScriptMachineManager();
            }catch(Throwable e)
            {
                manager = new ScriptMachineManager();
            }

        return manager;
    }

    private ConcurrentHashMap<String, ScriptInstance> scriptLibraryCache = new ConcurrentHashMap<String, ScriptInstance>();

    private ScriptMachineManager()
    {
        try
        {
            // If registering the listener throws, the error is logged and the manager is still
            // created, but events will not flush its cache.
            EventProcessor.getInstance().addListener( new EventListener<ScriptFunctionModifiedEvent>() {
    					
    				@Override
    				public void notify( ScriptFunctionModifiedEvent e, final EventListenerContext ctx ) {

                        // The logging context is pushed before the flush is logged and popped
                        // after the cache is cleared.
                        BGNestedContext.push( "script" );
    					getLogger().info( "Script event function " + " was modified. Flush function cache...");
 				        flushCache();
                        BGNestedContext.pop();
                    }

                },ScriptFunctionModifiedEvent.class );
       }catch(Exception ex)
        {    logError( ex );
        }
    }

	private void flushCache()
    {
    	scriptLibraryCache.clear();
    	FunctionDao.resetFunctionCache();
    }

    public ScriptInstance getScriptForLibrary( String name )
    {
        // A cache hit returns without opening a connection. A miss loads the library row by name,
        // builds a ScriptInstance and evaluates it with output and error streams that write into
        // in-memory buffers that are never read.
        ScriptInstance result = scriptLibraryCache.get( name );
        if( result == null )
        {
            try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
            {
                ScriptInstance newResult = new ScriptInstance( new ScriptLibraryDao(con).getByName( name ) );

                try( PrintStream outPrintStream = new PrintStream( new ByteArrayOutputStream() ) )
                {
                    try( PrintStream errPrintStream = new PrintStream( new ByteArrayOutputStream() ) )
                    {
                        newResult.eval( outPrintStream, errPrintStream, null );

                        // putIfAbsent settles concurrent loads of the same name. If another thread
                        // cached an instance first, that instance is returned and the one
                        // evaluated here is dropped, so all callers share one instance per name.
                        result = scriptLibraryCache.putIfAbsent( name, newResult );
                        if( result == null )
                            result = newResult;
                    }
                }
            }catch(SQLException ex)
            {
                logError( "library \"" + name + "\" error", ex );
            }catch(EvalError e)
            {
                getLogger().error( "library \"" + name + "\" eval error", e );
            }
        }
        // Returns null after a database or evaluation error. Nothing is cached then, so a later
        // call tries the load again.
        return result;
    }
}
