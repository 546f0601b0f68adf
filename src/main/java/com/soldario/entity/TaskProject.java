/*
 * fromMap prints the given map through MapUtils.printMap and returns a new TaskProject, a
 * serializable class that declares no fields.
 */
package com.soldario.entity;

import sollemex.library.utils.MapUtils;

import java.io.Serializable;
import java.util.Map;

public class TaskProject implements Serializable {

    public static TaskProject fromMap(Map<String, Object> item) {
        MapUtils.printMap(item);
        return new TaskProject();
    }
}
