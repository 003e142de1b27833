package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

// Label of the single-purchase button; falls back to the screen's price when the access info has none.
internal fun PriceButtonContent(context: Context, a: JSONObject, price: MutableState<Double>): @Composable RowScope.() -> Unit = {
                Text(text = L10n.tz(context, "单份购买 ¥{0}", fmtPrice(a.optDouble("price", price.value))), fontWeight = FontWeight.Bold)
            }
