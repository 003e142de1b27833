/*
 * Sorts untyped values; any argument that is not a Map.Entry with an Int value fails the cast.
 */
package com.dalrovel.student.ui.interest

/** 按 Map.Entry 的 Int 值降序排列。 */
class InterestEngineAnalyzeComparator<T> : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        val va = (second as Map.Entry<*, *>).value as Int
        val vb = (first as Map.Entry<*, *>).value as Int
        // Operands are swapped, so values 5 and 3 order 5 first.
        return kotlin.comparisons.compareValues(va, vb)
    }
}
