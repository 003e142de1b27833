/*
 * Stand-in for com.google.android.gms.tasks (Google Play services Tasks), which no registry here
 * serves. Only what the app calls and what kotlinx-coroutines-play-services' await uses
 * (isComplete, getException, isCanceled, getResult, addOnCompleteListener(Executor, listener)).
 * Every stand-in task is handed out already complete, so listeners run at once.
 */
package com.google.android.gms.tasks

import java.util.concurrent.Executor

class Task<TResult> private constructor(
    private val value: TResult?,
    private val error: Exception?,
) {
    val isComplete: Boolean get() = true

    val isCanceled: Boolean get() = false

    val exception: Exception? get() = error

    @Suppress("UNCHECKED_CAST")
    val result: TResult get() = value as TResult

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>): Task<TResult> {
        executor.execute { listener.onComplete(this) }
        return this
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        if (error == null) listener.onSuccess(result)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        error?.let { listener.onFailure(it) }
        return this
    }

    internal companion object {
        fun <T> done(value: T): Task<T> = Task(value, null)
        fun <T> failed(e: Exception): Task<T> = Task(null, e)
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
