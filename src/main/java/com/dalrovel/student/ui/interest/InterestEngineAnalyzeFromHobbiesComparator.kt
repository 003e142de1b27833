/*
 * Sorts untyped values; each argument must be a Map.Entry holding an Int, or the cast throws.
 */
package com.dalrovel.student.ui.interest

/** 按 Map.Entry 的 Int 值降序排列。 */
class InterestEngineAnalyzeFromHobbiesComparator<T> : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        val va = (second as Map.Entry<*, *>).value as Int
        val vb = (first as Map.Entry<*, *>).value as Int
        // With second read first, entries valued 8 and 2 order 8 first.
        return kotlin.comparisons.compareValues(va, vb)
    }
}
