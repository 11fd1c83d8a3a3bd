package com.elvitec.curo.flightlog.feature.shell.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * TextStyle dung font Curo (heading / body).
 */
internal object CuroTextStyles {

    /**
     * TextStyle voi font heading. FontWeight mac dinh
     * SemiBold - truyen [fontWeight] de ghi de.
     */
    fun heading(
        fontSize: TextUnit,
        fontWeight: FontWeight = FontWeight.SemiBold,
        letterSpacing: TextUnit = TextUnit.Unspecified,
        lineHeight: TextUnit = TextUnit.Unspecified,
        color: Color = Color.Unspecified,
    ) = TextStyle(
        fontFamily = CuroFontFamilies.heading,
        fontSize = fontSize,
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        lineHeight = lineHeight,
        color = color,
        fontSynthesis = FontSynthesis.None,
    )

    /**
     * TextStyle voi font body. FontWeight mac dinh
     * Normal - truyen [fontWeight] de ghi de.
     */
    fun body(
        fontSize: TextUnit,
        fontWeight: FontWeight = FontWeight.Normal,
        letterSpacing: TextUnit = TextUnit.Unspecified,
        lineHeight: TextUnit = TextUnit.Unspecified,
        color: Color = Color.Unspecified,
    ) = TextStyle(
        fontFamily = CuroFontFamilies.body,
        fontSize = fontSize,
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        lineHeight = lineHeight,
        color = color,
        fontSynthesis = FontSynthesis.None,
    )
}
