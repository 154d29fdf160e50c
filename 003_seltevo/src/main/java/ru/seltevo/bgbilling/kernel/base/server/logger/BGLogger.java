package ru.seltevo.bgbilling.kernel.base.server.logger;

import jakarta.xml.bind.annotation.XmlTransient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Основа классов, которые пишут в журнал: у каждого экземпляра есть log4j-логгер, названный по
 * его классу. Статические error(...) пишут в логгер вызвавшего их класса, для кода без своего
 * логгера. Для JAXB класс прозрачен: его свойства не попадают в XML наследников (Event).
 */
@XmlTransient
public class BGLogger
{
    /**
     * RETAIN_CLASS_REFERENCE is required for getCallerClass, which throws
     * UnsupportedOperationException without it.
     */
    private static final StackWalker STACK_WALKER = StackWalker.getInstance( StackWalker.Option.RETAIN_CLASS_REFERENCE );

    /**
     * getClass() is the runtime class, so a subclass logs under its own name and not under
     * BGLogger.
     */
    private final Logger logger = LogManager.getLogger( getClass() );

    protected Logger getLogger()
    {
        return logger;
    }

    protected void logError( Throwable t )
    {
        // t.getMessage() may be null, and the entry then has no message text but still has the
        // stack trace.
        logger.error( t.getMessage(), t );
    }

    protected void logError( String message, Throwable t )
    {
        logger.error( message, t );
    }

    public static void error( Throwable t )
    {
        // The caller is whoever invoked error directly. Wrapping this call in another helper would
        // log under the helper's class.
        LogManager.getLogger( STACK_WALKER.getCallerClass() ).error( t.getMessage(), t );
    }

    public static void error( String message )
    {
        LogManager.getLogger( STACK_WALKER.getCallerClass() ).error( message );
    }

    public static void error( String message, Throwable t )
    {
        LogManager.getLogger( STACK_WALKER.getCallerClass() ).error( message, t );
    }
}
