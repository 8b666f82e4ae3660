package annotations

/**
 * Marks a field that is kept on the device only, not part of the request body.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ExcludedField
