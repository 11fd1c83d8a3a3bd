package com.elvitec.curo.flightlog.feature.dashboard.ui

import kotlin.jvm.internal.Lambda

/** Content-type lambda for LazyListScope.items: maps an index to the content type of the item at that position. */
class DashboardScreenItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Throws for an index outside items. A null result is allowed, and equal content types let
     * items share compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
