/*
 * Orders PayProduct items by amount; anything else fails the cast.
 */
package com.dalrovel.student.ui.payment

internal class AmountComparator<T> : Comparator<Any> {
    override fun compare(a: Any?, b: Any?) = kotlin.comparisons.compareValues((a as PayProduct).amount, (b as PayProduct).amount)
}
