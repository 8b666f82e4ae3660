/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalvitor.mediaportal.domain.models;

public final class DomainModelPlaceholder {
}
