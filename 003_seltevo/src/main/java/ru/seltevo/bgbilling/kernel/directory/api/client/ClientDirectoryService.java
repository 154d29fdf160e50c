/*
 * Adapts a web-service port to the Directory interface by calling its operations through
 * reflection. Each of the five operations uses a Method supplied at construction and invoked on
 * the shared port; a null Method makes that operation throw UnsupportedOperationException.
 * Failures inside the invoked method arrive wrapped in InvocationTargetException and are
 * unwrapped, so callers see a BGException: the original one if the cause already was one,
 * otherwise a new BGException wrapping the cause.
 */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

class ClientDirectoryService<K extends Id> implements Directory<K> {

    private final Object port;
    private final Method methodGet;
    private final Method methodGetByTitle;
    private final Method methodList;
    /**
     * Fixed argument array passed unchanged to methodList on every call to directoryItems; its
     * length and types must match the parameters of methodList, or invoke fails with
     * IllegalArgumentException.
     */
    private final Object[] methodListArgs;
    private final Method methodUpdate;
    private final Method methodDelete;

    public ClientDirectoryService(Object port, Method methodGet, Method methodGetByTitle, Method methodList, Object[] methodListArgs,
                                  Method methodUpdate, Method methodDelete) {
        this.port = port;
        this.methodGet = methodGet;
        this.methodGetByTitle = methodGetByTitle;
        this.methodList = methodList;
        this.methodListArgs = methodListArgs;
        this.methodUpdate = methodUpdate;
        this.methodDelete = methodDelete;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K getDirectoryItem( int id)
            throws Exception
    {
        if (methodGet == null)
            throw new UnsupportedOperationException();
        else
        {
            try
            {
                // The int id is boxed into the varargs array of invoke, so methodGet must take a
                // single int or Integer parameter.
                return (K)methodGet.invoke(port, id);
            }
            catch (InvocationTargetException e)
            {
                // Only the cause is rethrown and the reflection wrapper is dropped. Other
                // reflection errors such as IllegalAccessException are not caught here and
                // propagate as they are, which the declared throws Exception allows.
                Throwable cause = e.getCause();
                if (cause instanceof BGException)
                    throw (BGException)cause;
                else
                    throw new BGException(e.getCause());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public K getDirectoryItem( String title)
            throws Exception
    {
        if (methodGetByTitle == null)
            throw new UnsupportedOperationException();
        else
        {
            try
            {
                return ( K)methodGetByTitle.invoke( port, title);
            }
            catch (InvocationTargetException e)
            {
                Throwable cause = e.getCause();
                if( cause instanceof BGException)
                    throw ( BGException)cause;
                else
                    throw new BGException( e.getCause());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<K> directoryItems()
            throws Exception
    {
        if (methodList == null)
            throw new UnsupportedOperationException();
        else
        {
            try
            {
                return (List<K>)methodList.invoke(port, methodListArgs);
            }
            catch (InvocationTargetException e)
            {
                Throwable cause = e.getCause();
                if (cause instanceof BGException)
                    throw (BGException)cause;
                else
                    throw new BGException(e.getCause());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public K updateDirectoryItem( K item)
            throws Exception
    {
        if (methodUpdate == null)
            throw new UnsupportedOperationException();
        else
        {
            try
            {
                // The port's update call returns an id, which is unboxed and written back into the
                // passed item, so the returned item carries whatever id the service reported.
                int id = (Integer)methodUpdate.invoke(port, item);
                item.setId( id);

                return item;
            }
            catch (InvocationTargetException e)
            {
                Throwable cause = e.getCause();
                if (cause instanceof BGException)
                    throw (BGException)cause;
                else
                    throw new BGException(e.getCause());
            }
        }
    }

    @Override
    public int deleteDirectoryItem( int id)
            throws Exception
    {
        if (methodDelete == null)
            throw new UnsupportedOperationException();
        else
        {
            try
            {
                // A method declared void makes invoke return null, so a void delete operation,
                // like any other non-Integer result, is reported as 0.
                Object obj = methodDelete.invoke(port, id);
                if (obj instanceof Integer)
                    return (Integer)obj;
                else
                    return 0;
            }
            catch (InvocationTargetException e)
            {
                Throwable cause = e.getCause();
                if (cause instanceof BGException)
                    throw (BGException)cause;
                else
                    throw new BGException(e.getCause());
            }
        }
    }
}
