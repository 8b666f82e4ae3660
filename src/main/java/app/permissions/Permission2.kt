/*
 * Holds the outcome of one runtime permission request: its name, whether it was granted, and
 * whether a rationale should be shown.
 */
package app.permissions

/**
 * The fields are var but private, and nothing in the class reassigns them, so values stay as
 * constructed.
 */
class Permission2(private var name: String, private var granted: Boolean, private var shouldShowRequestPermissionRationale: Boolean) {

    fun isGranted(): Boolean = granted

    fun shouldShowRationale(): Boolean = shouldShowRequestPermissionRationale

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Permission2) return false
        if (name != other.name) return false
        if (granted != other.granted) return false
        if (shouldShowRequestPermissionRationale != other.shouldShowRequestPermissionRationale) return false
        return true
    }

    /**
     * Combines the same three fields that equals compares, each boolean as 1 or 0, so equal
     * instances hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (if (granted) 1 else 0)
        result = 31 * result + (if (shouldShowRequestPermissionRationale) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "Permission(name=$name, granted=$granted, shouldShowRequestPermissionRationale=$shouldShowRequestPermissionRationale)"
    }

    companion object
}
