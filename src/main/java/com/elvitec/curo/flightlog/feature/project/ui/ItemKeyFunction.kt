/*
 * Turns a per-item key lambda into a per-index one by passing on the item at that index.
 */
package com.elvitec.curo.flightlog.feature.project.ui

class ItemKeyFunction (private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
