/*
 * Sorts untyped values; arguments that are not InterestEngine.DimDelta fail the cast and throw.
 */
package com.dalrovel.student.ui.interest

/** 对照最新两次测评，按维度 delta 绝对值降序排列。 */
class InterestEngineCompareLatestTwoComparator<T> : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        val va = kotlin.math.abs((second as InterestEngine.DimDelta).delta)
        val vb = kotlin.math.abs((first as InterestEngine.DimDelta).delta)
        // Signs are dropped and operands swapped, so deltas -7 and 4 order -7 first.
        return kotlin.comparisons.compareValues(va, vb)
    }
}
