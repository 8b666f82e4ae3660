/*
 * Ties each topic type name to a fixed negative id, with UN_GROUP (id 0, empty name) as the
 * fallback.
 */
package com.dalvitor.mediaportal.domain.models

enum class TopicType(val topicTypeId: Int, val topicTypeName: String) {
    PERSONAL(-2, "Personal"),
    RELEASE_COVERAGE(-3, "Release Coverage"),
    SPOKESPEOPLE(-4, "Spokespeople"),
    BRANDS(-5, "Brands"),
    COMPETITORS(-6, "Competitors"),
    TOPICS(-7, "Topics"),
    UN_GROUP(0, "");


    companion object {
        @JvmStatic
        fun ofTopicType(value: String?): TopicType {
            // Matches names case-insensitively, so "brands" gives BRANDS, while null or an unknown
            // name gives UN_GROUP.
            return values().find { topicType: TopicType -> topicType.topicTypeName.equals(value, ignoreCase = true) }
                    ?: UN_GROUP
        }
    }
}
