/*
 * Stand-in for a SAT vendor library's USB channel: selects the device through the Android
 * Context; the device here is stubs.EmuladorSat.
 */
package com.zpm.sat.comunica;

import android.content.Context;

public class CanalUSB {

    public CanalUSB(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context nulo");
        }
    }
}
