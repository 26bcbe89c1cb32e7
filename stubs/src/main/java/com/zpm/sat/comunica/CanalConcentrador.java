/*
 * Stand-in for a SAT vendor library's concentrator channel; the device here is stubs.EmuladorSat.
 */
package com.zpm.sat.comunica;

public class CanalConcentrador {
}
