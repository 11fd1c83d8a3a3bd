/*
 * Turns a per-element key function into one taking a list index.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

class RecentFlightItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
