/*
 * Three-state status; being private top-level, it is visible only within this file.
 */
package com.dalrovel.student.ui.recommend

private enum class Phase { RUNNING, DONE, FAILED }
