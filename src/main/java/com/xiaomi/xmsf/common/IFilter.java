/*
 * Predicate over an untyped item. It returns true to select the item.
 */
package com.xiaomi.xmsf.common;

public interface IFilter {
    boolean filter(Object item);
}
