package com.elvitec.curo.flightlog.feature.auth.ui

/** Default content type for saved pilot list items: none. */
internal object NullItemContentType : (Any?) -> Void? {
  /**
   * Every item gets a null content type, so all rows share one type.
   */
  override fun invoke(it: Any?): Void? = null
}
