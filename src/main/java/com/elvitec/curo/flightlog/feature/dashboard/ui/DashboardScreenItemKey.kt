package com.elvitec.curo.flightlog.feature.dashboard.ui

import kotlin.jvm.internal.Lambda

/** Key lambda for LazyListScope.items: maps an index to the key of the item at that position. */
class DashboardScreenItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * Throws for an index outside items. LazyList keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
