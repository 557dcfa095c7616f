/*
 * Tracks FenteVel device entries and the set of device ids marked done, entirely in memory.
 * Queries combine the two lists, and several also read the selected child, selected device or
 * children list from ParentDataRepository. A device is pending when it has an entry and its id is
 * not in doneDeviceIds. Listeners are told about changes when an entry is added and when a device
 * is first marked done.
 */
package app.core;

import com.tortenix.common.data.model.Child;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FenteVelTracker {
    private Set<Listener> listeners = new HashSet<>();
    private ArrayList<FenteVelDeviceInfo> deviceInfos = new ArrayList<>();
    private ArrayList<Long> doneDeviceIds = new ArrayList<>();
    /**
     * Scratch lists that isAllChildrenDone clears and rebuilds on every call. They hold no state
     * between calls.
     */
    private ArrayList<Long> pendingChildIds = new ArrayList<>();
    private ArrayList<Long> completedChildIds = new ArrayList<>();

    private void notifyListeners() {
        for(Listener listener: listeners)
            listener.onChanged();
    }

    public void addListener(Listener listener){
        listeners.add(listener);
    }

    /**
     * An existing entry with the same id is replaced and moved to the end, and the device is
     * removed from the done list, so re-adding makes it pending again.
     */
    public void addDeviceInfo(FenteVelDeviceInfo info){
        var existingInfo = findDeviceInfo(info.getId());
        if(existingInfo != null)
            deviceInfos.remove(existingInfo);

        deviceInfos.add(info);
        // The boxed Long makes this remove by value rather than by index.
        doneDeviceIds.remove((Long)info.getId());
        notifyListeners();
    }

    /**
     * Neither clears nor notifies listeners.
     */
    public void clear(){
        deviceInfos.clear();
        doneDeviceIds.clear();
    }

    /**
     * Returns {childId, deviceId} of the first pending device in insertion order, or null when
     * none is pending.
     */
    public long[] findPendingDevice(){
        if(deviceInfos.size() == 0)
            return null;

        for(var deviceInfo: deviceInfos){
             if(!doneDeviceIds.contains(deviceInfo.getId())){
                 return new long[] {deviceInfo.getChildId(), deviceInfo.getId()};
             }
        }
        return null;
    }

    /**
     * Returns 0 as "none" when there are no entries, no selected child, or no pending device of
     * that child.
     */
    public long findPendingDeviceId(){
        if(deviceInfos.size() == 0 || ParentDataRepository.getInstance().getSelectedChild().getValue() == null)
            return 0;

        var selectedChildId = ParentDataRepository.getInstance().getSelectedChild().getValue().id;
        for(var device: deviceInfos){
            if(device.getChildId() == selectedChildId && !doneDeviceIds.contains(device.getId())){
                return device.getId();
            }
        }
        return 0;
    }

    public FenteVelDeviceInfo findDeviceInfo(long id) {
        for(var device: deviceInfos) {
            if (device.getId() == id) {
                return device;
            }
        }
        return null;
    }

    public FenteVelDeviceInfo findCurrentDeviceInfo(){
        if(ParentDataRepository.getInstance().getSelectedDevice().getValue() == null)
            return null;

        var deviceInfo = findDeviceInfo(ParentDataRepository.getInstance().getSelectedDevice().getValue().id);
        if(deviceInfo == null || doneDeviceIds.contains(deviceInfo.getId())){
            return null;
        }
        return deviceInfo;
    }

    public boolean hasPendingDevices() {
        return findPendingDevice() != null;
    }

    /**
     * Returns false as soon as any of the child's devices is done. For example, a child with
     * device 11 pending and device 12 done gives false. True only when the child has at least one
     * entry and none are done.
     */
    public boolean hasPendingForChild(long childId){
        boolean found = false;
        for(var device: deviceInfos){
            if(device.getChildId() == childId) {
                if (doneDeviceIds.contains(device.getId())) {
                    return false;
                }
                found = true;
            }
        }
        return found;
    }

    public boolean hasPendingOtherChild(){
        if(ParentDataRepository.getInstance().getChildrenState().getValue() == null || ParentDataRepository.getInstance().getSelectedDevice().getValue() == null)
            return false;
        long currentChildId = ParentDataRepository.getInstance().getSelectedDevice().getValue().childId;
        ArrayList<Child> children = ParentDataRepository.getInstance().getChildrenState().getValue();
        for(var child: children) {
            long childId = child.id;
            if(childId != currentChildId && hasPendingForChild(childId)){
                return true;
            }
        }
        return false;
    }

    /**
     * A child counts as complete once any one of its devices is done. For example, entries A(child
     * 1, pending), B(child 1, done), C(child 2, pending) leave pending [2], giving false. No
     * entries gives true.
     */
    public boolean isAllChildrenDone() {
        pendingChildIds.clear();
        completedChildIds.clear();

        for (var device : deviceInfos) {
            if(completedChildIds.contains(device.getChildId()))
                continue;

            if(doneDeviceIds.contains(device.getId())){
                pendingChildIds.removeAll(Collections.singleton(device.getChildId()));
                completedChildIds.add(device.getChildId());
            }
            else{
                pendingChildIds.add(device.getChildId());
            }
        }
        return pendingChildIds.size() == 0;
    }

    public boolean isDevicePending(long deviceId){
        for(var device: deviceInfos){
            if(device.getId() == deviceId && !doneDeviceIds.contains(device.getId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the selected child's other devices that also have a pending entry for that
     * child.
     */
    public boolean hasPendingSiblingDevice() {
        var child = ParentDataRepository.getInstance().getSelectedChild().getValue();
        var device = ParentDataRepository.getInstance().getSelectedDevice().getValue();
        if(child == null || device == null || child.devices == null || child.devices.size() <= 0)  {
            return false;
        }
        for(var childDevice: child.devices){
            if(childDevice.id == device.id)
                continue;
            for(var deviceInfo: deviceInfos) {
                if (deviceInfo.getChildId() == child.id && deviceInfo.getId() == childDevice.id && !doneDeviceIds.contains(deviceInfo.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Notifies only the first time a device is marked, so repeated calls are silent.
     */
    public void markDeviceDone(long deviceId){
        if(!doneDeviceIds.contains(deviceId)){
            doneDeviceIds.add(deviceId);
            notifyListeners();
        }
    }

    public void removeListener(Listener listener){
        listeners.remove(listener);
    }

    public interface Listener {
        void onChanged();
    }
}
