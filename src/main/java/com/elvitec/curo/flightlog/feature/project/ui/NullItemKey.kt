/*
 * A key function that returns null for any item it is given.
 */
package com.elvitec.curo.flightlog.feature.project.ui

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
