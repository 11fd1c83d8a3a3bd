package com.elvitec.curo.flightlog.feature.auth.ui

/** Resolves the lazy list content type of the item at an index. */
internal class ItemContentTypeAtIndex(
  private val contentType: Function1<OfflineLoginRowUi, Any?>,
  private val items: List<OfflineLoginRowUi>,
) : Function1<Int, Any?> {
  /**
   * Throws IndexOutOfBoundsException when index falls outside items.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
