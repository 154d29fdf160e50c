/*
 * Shared server-side logic for device services, generic over a device class D and its type class
 * T. Device groups go through a DeviceGroupDao built from the service connection and moduleId.
 * Devices, device types and the type directory come from the abstract getters each subclass
 * supplies. The DAO-backed operations run inside tryCall or tryReturn from AbstractService, except
 * deviceTypeDelete and deviceDelete, which call the DAO directly. Device manager methods are
 * looked up by class name, and configuration parameters come from loading a class dynamically and
 * calling its configParameterList by reflection.
 */
package ru.seltevo.oss.systems.inventory.resource.server.service;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceManagerMethod;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceService;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceGroupDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceManagerMethodMap;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceTypeDao;

public abstract class AbstractDeviceServiceImpl<D extends Device<D, T>, T extends DeviceType>
        extends AbstractService
        implements DeviceService<D, T> {

    private DeviceGroupDao deviceGroupDao = null;

    /**
     * Возвращает DeviceGroupDao для текущего соединения.
     */
    protected DeviceGroupDao getDeviceGroupDao() {
        return Optional.ofNullable(deviceGroupDao).orElse(deviceGroupDao = new DeviceGroupDao(getConnection(), moduleId));
    }

    @Override
    public DeviceGroup deviceGroupGet(int id) throws BGException {
        return tryReturn(() -> getDeviceGroupDao().get(id));
    }

    @Override
    public DeviceGroup deviceGroupRoot() throws BGException {
        return tryReturn(() -> getDeviceGroupDao().root());
    }

    @Override
    public void deviceGroupDelete(int id) throws BGException {
        tryCall(() -> getDeviceGroupDao().delete(id));
    }

    @Override
    public int deviceGroupUpdate(DeviceGroup b) throws BGException {
        // The id is read from b after update, so for a new group it is whatever id the DAO has set
        // on the object.
        return tryReturn(() -> {
            getDeviceGroupDao().update(b);
            return b.getId();
        });
    }

    @Override
    public List<T> deviceTypeList() throws BGException {
        return tryReturn(() -> getDeviceTypeDirectory().directoryItems());
    }

    @Override
    public List<IdTitle> deviceTypeTitleList() throws BGException {
        // Converts each directory item to an IdTitle, giving ids and titles without the full type
        // objects.
        return tryReturn(() -> getDeviceTypeDirectory().directoryItems().stream()
                .map(IdTitle::toIdTitle)
                .toList());
    }

    @Override
    public void deviceTypeDelete(int id) throws Exception {
        // A type can be deleted only when the device DAO lists no devices of it; otherwise a
        // BGMessageException stops the call before the directory is touched.
        if (getDeviceDao().listByType(id, false).size()>0) {
            throw new BGMessageException("Удаление невозможно, существуют зависимые устройства");
        }
        getDeviceTypeDirectory().deleteDirectoryItem(id);
    }

    @Override
    public int deviceTypeUpdate(T d) throws BGException {
        // Returns the id taken from the item that updateDirectoryItem hands back.
        return tryReturn(() -> getDeviceTypeDirectory().updateDirectoryItem(d).getId());
    }

    @Override
    public D deviceRoot(DeviceTreeFilter deviceTreeFilter) throws BGException {
        return tryReturn(() -> getDeviceDao().root(deviceTreeFilter));
    }

    @Override
    public void deviceMove(int id, Set<Integer> children) throws BGException {
        tryCall(() -> getDeviceDao().move(id, children));
    }

    @Override
    public void deviceDelete(int id) throws Exception {
        getDeviceDao().delete(id);
    }

    @Override
    public List<D> deviceList(int deviceTypeId) throws BGException {
        return tryReturn(() -> getDeviceDao().list(deviceTypeId, false));
    }


    /**
     * Subclasses supply these three sources; this base class only combines them and may call them
     * on every request.
     */
    protected abstract Directory<T> getDeviceTypeDirectory() throws Exception;

    protected abstract DeviceDao<D, T> getDeviceDao() throws Exception;

    protected abstract DeviceTypeDao<T> getDeviceTypeDao() throws Exception;

    @Override
    public List<DeviceManagerMethod> deviceManagerMethodList(int deviceTypeId) throws Exception {
        // An unknown type, or a type without a device manager class, yields an empty list instead
        // of an error; otherwise the method list for that class name comes from the shared
        // DeviceManagerMethodMap instance.
        T t = deviceTypeGet(deviceTypeId);
        if (t == null) {
            return Collections.emptyList();
        }
        String className = t.getDeviceManagerClass();
        if (Utils.isBlankString(className)) {
            return Collections.emptyList();
        }
        return DeviceManagerMethodMap.getInstance().getMethodList(className);
    }

    @Override
    public List<ConfigParameter> configParameterList(String className) throws BGException, BGMessageException {
        // An empty name, or the NO_SELECT value after trimming, means no handler is chosen and
        // gives an empty list.
        if (Utils.isEmptyString(className) || NO_SELECT.equals(className.trim())) return Collections.emptyList();
        List<ConfigParameter> configParameters = new ArrayList<>();
        try {
            // The loaded class needs a public no-argument constructor and a public no-argument
            // configParameterList method that returns a list of ConfigParameter.
            Class<?> c = DynamicClassManager.getInstance().loadClass(className);
            Method m = c.getMethod("configParameterList");
            List<ConfigParameter> list = (List<ConfigParameter>) m.invoke(c.getConstructor().newInstance());
            // Each parameter is tagged with the handler's simple class name, so callers can tell
            // which handler it belongs to.
            list.forEach(configParameter -> configParameter.setHandlerName(c.getSimpleName()));
            configParameters.addAll(list);
        } catch (Exception ex) {
            // Any failure in loading, instantiating or invoking is logged and swallowed, so the
            // caller gets an empty list instead of an exception.
            BGLogger.error(ex);
        }
        return configParameters;
    }
}
