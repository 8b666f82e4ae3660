/*
 * Removes, in place, every entry whose groupId is positive; null or non-positive ids stay.
 */
@file:JvmName("TopicOrderDataKt")

package com.dalvitor.mediaportal.domain.models

fun MutableList<TopicOrderData>.removeSubTopics() = removeAll { input: TopicOrderData -> input.groupId?.let { it > 0 } ?: false }
