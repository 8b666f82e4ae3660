/*
 * Defines the fixed set of sortable fields for the search screen, each with a localized label, a
 * pair of sort directions with its default first, and a field key string with separate
 * vocabularies for the find screen and the other path. The nested SortOrder turns a field and a
 * direction into a direction label such as oldest-to-newest. getSortOrder builds the direction
 * pair, and getDefault reads its first element, so both follow the same per-field choice. The
 * position and selection properties on both enums are mutable fields on singleton constants, so
 * any value set through them is seen by every holder of that constant in the process.
 */
package com.dalvitor.mediaportal.presentation.main.search.sort

import android.content.Context
import android.content.res.Resources
import com.dalvitor.mediaportal.R

/**
 * position and isSelected belong to the single instance of each constant, not to a screen or list,
 * so marking DATE selected marks it for every caller until reset; position starts as null and
 * isSelected as false.
 */
enum class SortOption(
    var position: Int? = null,
    var isSelected: Boolean = false,
) {
    DATE,
    MEDIA_TYPE,
    MEDIA_OUTLET,
    SENTIMENT,
    SECTION_PROGRAM,
    MEDIA_CONTACT,
    HEADLINE,
    LOCATION,
    REGION,
    MARKET,
    SIZE_DURATION,
    PAGE_NUMBER,
    WORD_COUNT,
    ;

    /**
     * Like SortOption, each direction is a singleton, so its position and selected values are
     * shared by every field that uses it; they are reached only through isSelected2 and
     * setPosition2.
     */
    enum class SortOrder(
        private var position: Int = 0,
        private var selected: Boolean = false
    ) {
        DESCENDING,
        ASCENDING;

        /**
         * Reads and writes the private selected flag directly, with no side effects.
         */
        var isSelected2: Boolean
            get() = selected
            set(value) {
                selected = value
            }


        fun setPosition2(position: Int) {
            this.position = position
        }

        /**
         * The label depends on both the field and this direction. For every field, the resource
         * key ending in _default belongs to the direction that getSortOrder lists first, so
         * changing a field's default order means moving the _default label to match.
         */
        fun getDisplayName2(context: Context, sortOption: SortOption): String {
            return when (sortOption) {
                DATE -> {
                    when (this) {
                        DESCENDING -> {
                            context.getString(R.string.new_to_old_default)
                        }
                        ASCENDING -> {
                            context.getString(R.string.old_to_new)
                        }
                    }
                }
                // These eight text-valued fields share the alphabetical labels, ascending being
                // their default.
                MEDIA_TYPE, MEDIA_OUTLET, SECTION_PROGRAM, MEDIA_CONTACT, HEADLINE, LOCATION, REGION, MARKET -> {
                    when (this) {
                        DESCENDING -> {
                            context.getString(R.string.z_to_a)
                        }
                        ASCENDING -> {
                            (context.getString(R.string.a_to_z_default))
                        }
                    }
                }

                // Sentiment defaults to descending, so the positive-to-negative label carries the
                // default marker.
                SENTIMENT -> {
                    when (this) {
                        DESCENDING -> {
                            context.getString(R.string.postive_to_negative_default)
                        }
                        ASCENDING -> {
                            (context.getString(R.string.negative_to_positive))
                        }
                    }
                }
                // SIZE_DURATION and PAGE_NUMBER use different label keys from WORD_COUNT because
                // their default is ascending while WORD_COUNT defaults to descending.
                SIZE_DURATION, PAGE_NUMBER -> {
                    when (this) {
                        DESCENDING -> {
                            context.getString(R.string.large_to_small)
                        }
                        ASCENDING -> {
                            context.getString(R.string.small_to_large_default)
                        }
                    }
                }

                WORD_COUNT -> {
                    when (this) {
                        DESCENDING -> {
                            context.getString(R.string.large_to_small_default)
                        }
                        ASCENDING -> {
                            context.getString(R.string.small_to_large)
                        }
                    }
                }
            }
        }


        /**
         * Same mapping as getDisplayName2, taking Resources for callers that hold no Context; the
         * exhaustive when makes the compiler demand a branch here for any new constant, and both
         * methods must be kept in step by hand.
         */
        fun getResourceDisplayName(resourcesManager: Resources, sortOption: SortOption): String {
            return when (sortOption) {
                DATE -> {
                    when (this) {
                        DESCENDING -> {
                            resourcesManager.getString(R.string.new_to_old_default)
                        }
                        ASCENDING -> {
                            resourcesManager.getString(R.string.old_to_new)
                        }
                    }
                }
                MEDIA_TYPE, MEDIA_OUTLET, SECTION_PROGRAM, MEDIA_CONTACT, HEADLINE, LOCATION, REGION, MARKET -> {
                    when (this) {
                        DESCENDING -> {
                            resourcesManager.getString(R.string.z_to_a)
                        }
                        ASCENDING -> {
                            (resourcesManager.getString(R.string.a_to_z_default))
                        }
                    }
                }

                SENTIMENT -> {
                    when (this) {
                        DESCENDING -> {
                            resourcesManager.getString(R.string.postive_to_negative_default)
                        }
                        ASCENDING -> {
                            (resourcesManager.getString(R.string.negative_to_positive))
                        }
                    }
                }
                SIZE_DURATION, PAGE_NUMBER -> {
                    when (this) {
                        DESCENDING -> {
                            resourcesManager.getString(R.string.large_to_small)
                        }
                        ASCENDING -> {
                            resourcesManager.getString(R.string.small_to_large_default)
                        }
                    }
                }

                WORD_COUNT -> {
                    when (this) {
                        DESCENDING -> {
                            resourcesManager.getString(R.string.large_to_small_default)
                        }
                        ASCENDING -> {
                            resourcesManager.getString(R.string.small_to_large)
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores the receiver and maps the flag straight to a direction; called with no argument it
     * gives DESCENDING, even for fields whose default is ASCENDING, such as HEADLINE.
     */
    fun isAsc(isAsc: Boolean = false): SortOrder {
        return if (isAsc) SortOrder.ASCENDING else SortOrder.DESCENDING
    }

    /**
     * Localized field name for the sort list, read through a Context.
     */
    fun getDisplayName(context: Context): String {
        return when (this) {
            DATE -> context.getString(R.string.date)
            MEDIA_TYPE -> context.getString(R.string.sort_media_type)
            MEDIA_OUTLET -> context.getString(R.string.media_outlet)
            SENTIMENT -> context.getString(R.string.sentiment)
            SECTION_PROGRAM -> context.getString(R.string.section_program)
            MEDIA_CONTACT -> (context.getString(R.string.media_contact))
            HEADLINE -> context.getString(R.string.headline)
            LOCATION -> context.getString(R.string.location)
            REGION -> context.getString(R.string.region)
            MARKET -> context.getString(R.string.market)
            SIZE_DURATION -> context.getString(R.string.size_duration)
            PAGE_NUMBER -> context.getString(R.string.sort_page_number)
            WORD_COUNT -> context.getString(R.string.word_count)
        }
    }

    /**
     * Resources-based twin of the Context overload, with identical keys per constant.
     */
    fun getDisplayName(resourcesManager: Resources): String {
        return when (this) {
            DATE -> resourcesManager.getString(R.string.date)
            MEDIA_TYPE -> resourcesManager.getString(R.string.sort_media_type)
            MEDIA_OUTLET -> resourcesManager.getString(R.string.media_outlet)
            SENTIMENT -> resourcesManager.getString(R.string.sentiment)
            SECTION_PROGRAM -> resourcesManager.getString(R.string.section_program)
            MEDIA_CONTACT -> (resourcesManager.getString(R.string.media_contact))
            HEADLINE -> resourcesManager.getString(R.string.headline)
            LOCATION -> resourcesManager.getString(R.string.location)
            REGION -> resourcesManager.getString(R.string.region)
            MARKET -> resourcesManager.getString(R.string.market)
            SIZE_DURATION -> resourcesManager.getString(R.string.size_duration)
            PAGE_NUMBER -> resourcesManager.getString(R.string.sort_page_number)
            WORD_COUNT -> resourcesManager.getString(R.string.word_count)
        }
    }


    /**
     * Returns a PascalCase label instead of the constant name, so
     * SortOption.valueOf(option.toString()) throws for every multi-word constant, for example
     * valueOf("MediaType"); use name for round trips.
     */
    override fun toString(): String {
        return when (this) {
            DATE -> "Date"
            MEDIA_TYPE -> "MediaType"
            MEDIA_OUTLET -> "MediaOutlet"
            SENTIMENT -> "Sentiment"
            SECTION_PROGRAM -> "SectionProgram"
            MEDIA_CONTACT -> ("MediaContact")
            HEADLINE -> "Headline"
            LOCATION -> "Location"
            REGION -> "Region"
            MARKET -> "Market"
            SIZE_DURATION -> "SizeDuration"
            PAGE_NUMBER -> "PageNumber"
            WORD_COUNT -> "WordCount"
        }
    }

    // The given order comes first, followed by its opposite.
    private fun setSortOrder(order: SortOrder): List<SortOrder> {
        // A fresh list is built on each call, so callers may change the result without touching
        // other callers, and it always holds exactly two distinct directions.
        val list = mutableListOf<SortOrder>()
        list.add(order)
        if (order == SortOrder.DESCENDING) {
            list.add(SortOrder.ASCENDING)
        } else {
            list.add(SortOrder.DESCENDING)
        }

        return list
    }

    /**
     * Picks each field's default direction. For example DATE yields [DESCENDING, ASCENDING],
     * newest first, while HEADLINE yields [ASCENDING, DESCENDING], A to Z first.
     */
    fun getSortOrder(): List<SortOrder> {
        return when (this) {
            DATE -> setSortOrder(SortOrder.DESCENDING)
            MEDIA_TYPE -> setSortOrder(SortOrder.ASCENDING)
            MEDIA_OUTLET -> setSortOrder(SortOrder.ASCENDING)
            SENTIMENT -> setSortOrder(SortOrder.DESCENDING)
            SECTION_PROGRAM -> setSortOrder(SortOrder.ASCENDING)
            MEDIA_CONTACT -> setSortOrder(SortOrder.ASCENDING)
            HEADLINE -> setSortOrder(SortOrder.ASCENDING)
            LOCATION -> setSortOrder(SortOrder.ASCENDING)
            REGION -> setSortOrder(SortOrder.ASCENDING)
            MARKET -> setSortOrder(SortOrder.ASCENDING)
            SIZE_DURATION -> setSortOrder(SortOrder.ASCENDING)
            PAGE_NUMBER -> setSortOrder(SortOrder.ASCENDING)
            WORD_COUNT -> setSortOrder(SortOrder.DESCENDING)
        }
    }

    fun getDefault(): SortOrder {
        // Index 0 cannot fail, since setSortOrder always returns two elements.
        return this.getSortOrder()[0]
    }

    /**
     * Gives the field key string for this option, with two separate vocabularies chosen by
     * isFindScreen. The keys differ per field, for example DATE is publishedDateTime versus
     * DeliveryDate and MEDIA_CONTACT is authorName versus Commentator. The strings are returned as
     * is, so any change alters the value callers receive.
     */
    fun getRequestValue(isFindScreen:Boolean = false): String {
        return if (isFindScreen) {
            // Find-screen keys are camelCase, and some name a different concept, such as REGION
            // mapping to state and MARKET to country.
            when (this) {
                DATE -> "publishedDateTime"
                MEDIA_TYPE -> "mediaTypeName"
                MEDIA_OUTLET -> "sourceName"
                SENTIMENT -> "sentimentLabel"
                SECTION_PROGRAM -> "programName"
                MEDIA_CONTACT -> "authorName"
                HEADLINE -> "headline"
                LOCATION -> "location"
                REGION -> "state"
                MARKET -> "country"
                SIZE_DURATION -> "pageDuration"
                PAGE_NUMBER -> "pageNumber"
                WORD_COUNT -> "wordCount"
            }
        }else{
            // Non-find keys are mostly PascalCase, but HEADLINE stays lowercase headline, the same
            // as in the find branch, and PAGE_NUMBER is shortened to PageNum.
            when (this) {
                DATE -> "DeliveryDate"
                MEDIA_TYPE -> "MediaType"
                MEDIA_OUTLET -> "SourceName"
                SENTIMENT -> "SentimentLabel"
                SECTION_PROGRAM -> "ProgramName"
                MEDIA_CONTACT -> "Commentator"
                HEADLINE -> "headline"
                LOCATION -> "Location"
                REGION -> "State"
                MARKET -> "Country"
                SIZE_DURATION -> "PageDuration"
                PAGE_NUMBER -> "PageNum"
                WORD_COUNT -> "WordCount"
            }
        }
    }

}
