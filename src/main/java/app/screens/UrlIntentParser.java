/*
 * Turns a web URL into an intent that targets a child and, where possible, a device, using ids
 * from the URL path and the repository's cached children. The result is a copy of the caller's
 * intent with a "child_id" extra and possibly a "device_id" extra, or null when the children are
 * not loaded or no usable child id results.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;

import java.util.ArrayList;
import java.util.List;

import app.core.ParentDataRepository;
import app.logging.AppLogger;

public class UrlIntentParser {

    // Copies the input intent with the child and device ids found in the URL path, or returns null.
    public static Intent parseChildAndDeviceIds(String url, Intent input) {
        Uri uri = Uri.parse(url);
        List<String> path = uri.getPathSegments();
        String childStr = null;
        String deviceStr = null;
        // Stops one segment short of the end so the segment after a keyword always exists; a
        // repeated keyword keeps the last value. For example, /children/12/devices/34 gives child
        // "12" and device "34".
        for (int i = 0; i < path.size()-1; i++) {
            String piece = path.get(i);
            if ("devices".equals(piece)) {
                deviceStr = path.get(i + 1);
            } else if ("children".equals(piece)) {
                childStr = path.get(i+1);
            }
        }

        // -1 marks a missing id; a non-numeric segment is logged and its id stays -1.
        long childId = -1;
        long deviceId = -1;
        if (childStr != null) {
            try {
                childId = Long.valueOf(childStr);
            } catch (NumberFormatException e) {
                AppLogger.logException(e, "Child id is not a valid integer for %s", url);
            }
        }
        if (deviceStr != null) {
            try {
                deviceId = Long.valueOf(deviceStr);
            } catch (NumberFormatException e) {
                AppLogger.logException(e, "Device id is not a valid integer for %s", url);
            }
        }
        ArrayList<Child> children = ParentDataRepository.getInstance().getChildrenState().getValue();
        if (children == null) {
            return null;
        }
        // A device found in the cache replaces the child id from the URL with its owner's id; a
        // device id not in the cache leaves childId unchanged.
        if (deviceId != -1) {
            // Take the child that owns the device from the local cache
            for (Child cachedChild : children) {
                if (cachedChild != null && cachedChild.devices != null) {
                    for (Device cachedDevice : cachedChild.devices) {
                        if (cachedDevice.id == deviceId) {
                            childId = cachedChild.id;
                        }
                    }
                }
            }
        }

        // A known child id yields an intent, with device_id added when a device id was parsed. A
        // device id with no child id, or no ids at all, is logged and yields null.
        if (deviceId != -1 && childId != -1) {
            Intent modified = new Intent(input);
            modified.putExtra("child_id", childId);
            modified.putExtra("device_id", deviceId);
            return modified;
        } else if (childId != -1) {
            Intent modified = new Intent(input);
            modified.putExtra("child_id", childId);
            return modified;
        } else if (deviceId != -1) {
            AppLogger.logError("Extracted device id but it wasn't in my local cache for %s", url);
            return null;
        } else {
            AppLogger.logError("Failed to extract device id or child id from webview with url %s", url);
            return null;
        }
    }
}
