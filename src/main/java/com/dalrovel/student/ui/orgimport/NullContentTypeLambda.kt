/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.dalrovel.student.ui.orgimport

object NullContentTypeLambda : (Any?) -> Nothing? {
  override fun invoke(it: Any?): Nothing? = null
}
