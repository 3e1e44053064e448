/*
 * Callback the list adapter uses to report the device a user deleted.
 */
package com.tl.activity.adapter;

import com.tl.bean.Devices;

public interface ClickListener {
    void delete(Devices devices);
}
