package com.dalrovel.student.notify

/**
 * 前台状态：应用当前是否可见。
 */
object AppForeground {
    /**
     * Volatile, so a write from the UI thread is seen by background readers.
     */
    @Volatile var visible: Boolean = false

    /** MainActivity 在 onStart / onStop 时调用（JVM 名另取，避开 visible 的 setter）。 */
    @JvmName("markVisible")
    fun setVisible(value: Boolean) {
        visible = value
    }
}
