/*
 * Turns a per-item content-type lambda into a per-index one by looking up the item first.
 */
package com.elvitec.curo.flightlog.feature.project.ui

class ItemContentTypeFunction (private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws IndexOutOfBoundsException.
        return contentType(items.get(index))
    }
}
