/*
 * Defines the sentiment choices, each with an id, a display value, string, icon and color
 * resources, and an optional API key, plus mutable selection state. The companion lookups turn an
 * API string or a display value back into an entry and fall back to NOT_SCORED when nothing
 * matches.
 */
package com.dalvitor.mediaportal.domain.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dalvitor.mediaportal.R

/**
 * value, isSelected and position are var on enum constants, so any change is seen by every holder
 * of that constant across the app.
 */
enum class Sentiment(val id: Int, var value: String, @StringRes val text: Int, @DrawableRes val icon: Int, @ColorRes val color: Int, val apiValue: String = "", var isSelected: Boolean = false, var position: Int = 0) {
    NOT_SCORED(0, "Not scored", R.string.not_scored, R.drawable.ic_sentiment_not_scored_grey_active, R.color.neutral_900, "not_scored"),
    POSITIVE(5, "positive", R.string.positive, R.drawable.ic_sentiment_positive_green_active_18, R.color.neutral_900, "positive"),
    /**
     * Verified entries reuse the base text string but keep the default apiValue, so
     * ofApiValue("positive") still resolves to POSITIVE.
     */
    POSITIVE_VERIFIED(6, "Positive - verified", R.string.positive, R.drawable.ic_sentiment_positive_verified_green_active, R.color.neutral_900),
    NEGATIVE(1, "negative", R.string.negative, R.drawable.ic_sentiment_negative_red_active_18, R.color.neutral_900, "negative"),
    NEGATIVE_VERIFIED(2, "Negative - verified", R.string.negative, R.drawable.ic_sentiment_verified_negative_red_active, R.color.neutral_900),
    NEUTRAL(3, "neutral", R.string.neutral, R.drawable.ic_sentiment_neutral_yellow_active_18, R.color.neutral_900, "neutral"),
    NEUTRAL_VERIFIED(4, "Neutral - verified", R.string.neutral, R.drawable.ic_sentiment_verified_neutral_yellow_active, R.color.neutral_900);

    companion object {
        /**
         * Returns the non-verified sentiments.
         */
        fun getSentiments() = listOf(NOT_SCORED, POSITIVE, NEGATIVE, NEUTRAL)

        /**
         * Returns the Sentiment whose api value matches the given one ignoring case, or NOT_SCORED.
         */
        @JvmStatic
        fun ofApiValue(value: String?): Sentiment {
            // The first match in declaration order wins, so "POSITIVE" gives POSITIVE; a null
            // value never equals any apiValue and gives NOT_SCORED.
            return values().firstOrNull { it.apiValue.equals(value, ignoreCase = true) }
                    ?: NOT_SCORED
        }

        /**
         * Returns the Sentiment whose value matches the given one ignoring case, or NOT_SCORED.
         */
        @JvmStatic
        fun ofValue(value: String?): Sentiment {
            // The match uses the current value of each entry, so "Neutral" gives NEUTRAL and
            // "positive - VERIFIED" gives POSITIVE_VERIFIED.
            return values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NOT_SCORED
        }
    }
}
