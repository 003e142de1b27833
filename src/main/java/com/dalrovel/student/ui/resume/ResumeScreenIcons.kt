/*
 * Supplies three identical back-arrow icon lambdas, for the list, edit and template screens. Each
 * draws the auto-mirrored ArrowBack in ZybColors.deepBlue with a null content description.
 */
package com.dalrovel.student.ui.resume

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.dalrovel.student.ui.theme.ZybColors

internal object ResumeScreenIcons {
  @JvmField val listBackIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = ZybColors.deepBlue)
  }

  @JvmField val editBackIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = ZybColors.deepBlue)
  }

  @JvmField val templateBackIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = ZybColors.deepBlue)
  }
}
