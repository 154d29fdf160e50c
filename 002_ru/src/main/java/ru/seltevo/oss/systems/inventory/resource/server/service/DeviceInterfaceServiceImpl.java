/*
 * Web service for device interfaces (ports) and for the subscriptions that bind subscribers to
 * them for a period. Both DAOs are created once in init from the service connection and moduleId
 * and are shared by every call. Port changes are checked against subscriptions before they are
 * written. Updates and deletes publish a DeviceInterfaceModifiedEvent with the old and new port
 * after the transaction commits. Subscribing and the searches for free interfaces treat an
 * interface as busy in a period when the subscription DAO returns any row for it and that period.
 */
package ru.seltevo.oss.systems.inventory.resource.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.modules.inet.common.bean.InvDevice;
import ru.seltevo.bgbilling.modules.inet.common.service.InetDeviceService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DevicePortSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.event.DeviceInterfaceModifiedEvent;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceInterfaceService;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DevicePortDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DevicePortSubscriptionDao;

/**
 * WebService для управления интерфейсами устройств
 * class DeviceService используется для управления устройствами и деревом
 */
@WebService(endpointInterface = "ru.seltevo.oss.systems.inventory.resource.common.service.DeviceInterfaceService")
public class DeviceInterfaceServiceImpl
        extends AbstractService
        implements DeviceInterfaceService {
    private DevicePortDao devicePortDao;
    private DevicePortSubscriptionDao devicePortSubscriptionDao;

    @PostConstruct
    protected void init() {
        // The container runs this after construction; until it does, both DAO fields are null and
        // the methods below cannot work.
        devicePortDao = new DevicePortDao(getConnection(), moduleId);
        devicePortSubscriptionDao = new DevicePortSubscriptionDao(getConnection(), moduleId);
    }

    @Deprecated
    @Override
    public List<DeviceInterface> devicePortList(int deviceId) throws BGException {
        // Same as the two-argument form, without loading subscriptions.
        return devicePortList(deviceId, false);
    }

    @Override
    public List<DeviceInterface> devicePortList(int deviceId, boolean loadSubscription) throws BGException {
        return tryReturn(() -> devicePortDao.list(deviceId, -1, true, true, loadSubscription));
    }

    @Override
    public DeviceInterface devicePort(int deviceId, int port) throws BGException {
        return tryReturn(() -> devicePortDao.get(deviceId, port));
    }

    @Override
    public void devicePortDelete(int deviceId, int port) throws BGException {
        tryCall(() -> {
            // Any subscription row returned for the port, queried here with null dates, blocks the
            // delete, so the caller must unsubscribe those subscribers first.
            List<DevicePortSubscription> subs = devicePortSubscriptionDao.list(deviceId, port, null, null);
            if (subs.size() > 0){
                throw new BGException("На этот интерфейс есть подписчики, удалите вначале их");
            }
            // The old state is read before deleting so the event can carry it; a null new state
            // marks the event as a deletion.
            DeviceInterface oldIface = devicePortDao.get(deviceId, port);
            devicePortDao.delete(deviceId, port);
            context.publishAfterCommit(new DeviceInterfaceModifiedEvent(moduleId, userId, oldIface, null));

        });
    }

    @Override
    public void devicePortUpdate(DeviceInterface port, boolean deviceTypeUpdate) throws BGException {
        tryCall(() -> {
            // oldPort is null when the port is not stored yet, and the checks below that need an
            // old value are then skipped.
            DeviceInterface oldPort = devicePortDao.get(port.getDeviceId(), port.getPort());
            // Renaming is allowed when the interface did not exist before or the device type's
            // interfaces are unique.
            if (!deviceTypeUpdate){ //переименование проверяется только вне обновления типа устройства
                // Whether the device type's interfaces are unique is asked of the inet module's
                // device service for the same moduleId.
                InetDeviceService inetDeviceService = context.getService(InetDeviceService.class, moduleId);
                InvDevice invDevice = (InvDevice) (Object) inetDeviceService.deviceGet(port.getDeviceId());
                if (oldPort != null && !port.getTitle().equals(oldPort.getTitle()) && !inetDeviceService.isUniqueInterface(invDevice.getDeviceTypeId())) {
                    throw new BGMessageException("Нельзя изменить название интерфейса");
                }
            }
            // Runs only when an existing port moves from a non-zero status to 0, the status
            // devicePortSubscribe rejects as reserved; a new port, or a port already at 0, skips
            // this check.
            if (!(oldPort == null || oldPort.getStatus() == 0) && port.getStatus() == 0){ //резервировать нельзя при наличии действующих подписок
                List<DevicePortSubscription> subs = devicePortSubscriptionDao.list(port.getDeviceId(), port.getPort(),
                        null, null);
                boolean notReserve = false;
                Date date = new Date();
                // Only subscriptions whose range contains the current moment count; ended or
                // future subscriptions do not block the change.
                for (DevicePortSubscription devicePort : subs) {
                    if (TimeUtils.dateInRange(date, devicePort.getDateFrom(), devicePort.getDateTo()))
                        notReserve = true;
                }
                if (subs.size() > 0 && notReserve) {
                    throw new BGException("Вы не можете зарезервировать интерфейс, так как на него есть подписчики ");
                }
            }
            devicePortDao.update(port);
            // The event carries the state before and after the change, with a null old state for a
            // port that was not stored before.
            context.publishAfterCommit(new DeviceInterfaceModifiedEvent(moduleId, userId, oldPort, port));
        });
    }

    /**
     * Обновление комментария интерфейса.
     * @param deviceInterface порт
     * @throws BGException исключение
     */
    @Override
    public void devicePortCommentUpdate(DeviceInterface deviceInterface) throws BGException {
        // Unlike devicePortUpdate, this publishes no event.
        tryCall(() -> devicePortDao.updateDevicePortComment(deviceInterface.getDeviceId(),
                deviceInterface.getPort(), deviceInterface.getComment()));
    }

    @Override
    public boolean devicePortSubscribe(int subscriberId, String subscriberTitle, int deviceId, int port, Date dateFrom, Date dateTo, boolean isInterfacePersonal) throws BGException {
        return tryReturn(() -> {

            // Going through devicePort means a missing port or a port with status 0 is rejected
            // before anything is changed.
            DeviceInterface devicePort = devicePort(deviceId, port);
            if (devicePort == null){
                throw new BGMessageException("Этого интерфейса нет на этом устройтстве ");
            }

            if (devicePort.getStatus() == 0) {
                throw new BGMessageException("Этот интерфейс зарезервирован на устройтстве ");
            }

            // The subscriber's existing subscriptions are deleted first through
            // devicePortUnsubscribe, so an earlier row of theirs on this port no longer counts in
            // the check below.
            devicePortUnsubscribe(subscriberId);

            // For a personal interface, any other subscription overlapping the requested period
            // makes it unavailable; a shared interface skips this check.
            if (isInterfacePersonal) {
                List<DevicePortSubscription> subList = devicePortSubscriptionDao
                        .list(deviceId, port, dateFrom, dateTo);
                if (subList.size() > 0){
                    throw new BGMessageException("Этот интерфейс используется другими подписчиками");
                }
            }

            // The id of -1 marks the subscription as new.
            final DevicePortSubscription result = new DevicePortSubscription()
                    .setId(-1)
                    .setDeviceId(deviceId)
                    .setPortId(port)
                    .setDateFrom(dateFrom)
                    .setDateTo(dateTo)
                    .setSubscriberId(subscriberId)
                    .setSubscriberTitle(subscriberTitle);

            devicePortSubscriptionDao.update(result);

            // The body never returns false; every failure path throws instead.
            return true;
        });
    }

    @Override
    public void devicePortUnsubscribe(int subscriberId) throws BGException {
        tryCall(() -> devicePortSubscriptionDao.deleteBySubscriberId(subscriberId));
    }

    @Override
    public Result<DevicePortSubscription> devicePortSubscriptionList(int deviceId, int port, Date dateFrom, Date dateTo, Page page) throws BGException {
        // Paged listing; the date bounds are passed straight to the subscription DAO.
        return tryReturn(() -> devicePortSubscriptionDao.list(deviceId, port, dateFrom, dateTo, page));
    }

    @Override
    public Integer nextFreeInterface(int deviceId, Date dateFrom, Date dateTo) throws BGException {
        return tryReturn(() -> {
            List<DeviceInterface> portList = devicePortDao.list(deviceId, 1, false, false, null);
            devicePortList(deviceId,false);
            Integer port = null;
            // Ports are checked in the order the DAO returns them, and the first one with no
            // subscription in the period wins.
            for (DeviceInterface iface : portList) {
                List<DevicePortSubscription> subList = devicePortSubscriptionDao.list(deviceId, iface.getPort(), dateFrom, dateTo);
                if (subList.size()==0){
                    port = iface.getPort();
                    break;
                }
            }
            // A null port means every listed port is taken, or none were listed, and this is
            // reported as a BGMessageException.
            if (port == null){
                throw new BGMessageException("Нет свободных интерфейсов в ресурсе ");
            }
            return port;
        });
    }

    @Override
    public List<DeviceInterface> deviceInterfaceListFree(int deviceId, Date dateFrom, Date dateTo, String interfaceTitle) throws BGException {
        return tryReturn(() -> {
            List<DeviceInterface> result = new ArrayList<>();

            // Unlike nextFreeInterface, this collects every free port instead of stopping at the
            // first, and it passes interfaceTitle through to the DAO.
            List<DeviceInterface> portList = devicePortDao.list(deviceId, 1, true, false, interfaceTitle);
            for (DeviceInterface iface : portList) {
                List<DevicePortSubscription> subList = devicePortSubscriptionDao.list(deviceId, iface.getPort(), dateFrom, dateTo);
                if (subList.size()==0){
                    result.add(iface);
                }
            }
            return result;
        });
    }
}
