/*
 * Turns a per-element content-type function into one taking a list index.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

class RecentFlightItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
