/*
 * Enumerates the formats a created report can take: PDF or HTML.
 */
package com.dalvitor.mediaportal.domain.models

enum class CreateReportFormat {
    PDF,
    HTML;
}
