package com.elvitec.curo.flightlog.feature.auth.ui

/** Resolves the lazy list key of the item at an index. */
internal class ItemKeyAtIndex(
  private val key: Function1<OfflineLoginRowUi, String>,
  private val items: List<OfflineLoginRowUi>,
) : Function1<Int, String> {
  /**
   * Throws IndexOutOfBoundsException when index falls outside items.
   */
  override fun invoke(index: Int): String = key.invoke(items.get(index))
}
