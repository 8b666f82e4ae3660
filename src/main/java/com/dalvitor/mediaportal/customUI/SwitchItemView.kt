/*
 * A row combining a text, a switch and a progress spinner, inflated from a layout and set up once
 * from styled attributes for icon, text, checked and loading. checkedChanges2 streams switch
 * toggles, while the isChecked setter lowers a flag so its own changes are filtered out. Loading
 * swaps the spinner in for the switch.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dalvitor.mediaportal.R
import io.reactivex.Observable
import app.util.inflate
import app.util.setVisibleOrGone
import com.jakewharton.rxbinding3.widget.checkedChanges

/**
 * not a proper component, just a switch with text + progress bar
 *
 */
class SwitchItemView : ConstraintLayout {

    private val attributes: TypedArray
    var text: String? = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.switchText).text = value
        }

    private var iconResId = 0
    private var userInitiated = true

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SwitchItemView, defStyleAttr, 0
        )
        // Done before any attribute is applied, because the setters below look up child views by
        // id.
        inflate(R.layout.layout_switch_item_view, true)

        if (attributes.hasValue(3)) {
            iconResId = attributes.getResourceId(3, 0)
            // The icon is drawn at the left of the text at its intrinsic size.
            findViewById<TextView>(R.id.switchText).setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
        }

        if (attributes.hasValue(1)) {
            text = attributes.getString(1)
        }
        if (attributes.hasValue(0)) {
            // Goes through the isChecked setter, so this initial state is never reported as a user
            // change.
            isChecked = attributes.getBoolean(0, false)
        }
        if (attributes.hasValue(2)) {
            setLoading(attributes.getBoolean(2, false))
        }
        attributes.recycle()
    }

    // Emits only changes made by the user, not those set through isChecked
    fun checkedChanges2(): Observable<Boolean> {
        // distinctUntilChanged runs before the filter, so programmatic values still count: user
        // sets true (emitted), code sets false (dropped), user sets true (emitted again, since it
        // differs from false).
        return findViewById<SwitchMaterial>(R.id.switchMaterial).checkedChanges()
            .skipInitialValue().distinctUntilChanged()
            .filter { userInitiated }
    }

    var isChecked: Boolean
        get() = findViewById<SwitchMaterial>(R.id.switchMaterial).isChecked
        set(value) {
            // The switch's change listener fires synchronously inside the assignment, so it sees
            // userInitiated as false and the filter drops that emission.
            this.userInitiated = false
            findViewById<SwitchMaterial>(R.id.switchMaterial).isChecked = value
            this.userInitiated = true
        }

    fun setLoading(loading: Boolean) {
        setLoadingState(loading)
    }

    private fun setLoadingState(loading: Boolean) {
        // The spinner gets loading and the switch gets its inverse, so the two views always
        // receive opposite values.
        findViewById<ProgressBar>(R.id.switchSpinner).setVisibleOrGone(loading)
        findViewById<SwitchMaterial>(R.id.switchMaterial).setVisibleOrGone(!loading)
    }
}
