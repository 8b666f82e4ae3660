/*
 * Shows a bottom sheet with three rows, each reporting a verified sentiment to the callback given
 * at construction, and reports a cancel when the sheet closes. The layout is inflated in
 * onCreateView, and the row click handlers are attached in onViewCreated, once that view exists.
 */
package app.player

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Sentiment

class ChangeSentimentSheet(private val onChangeSentimentListener: SentimentCallback) : BottomSheetDialogFragment()
{
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_dialog_change_sentiment, container, false)
    }

    /**
     * Runs on each dismissal of the dialog, after the fragment's own dismiss handling, so the
     * callback hears onCancel however the sheet closes.
     */
    override fun onDismiss(dialog: DialogInterface){
        super.onDismiss(dialog)
        onChangeSentimentListener.onCancel()
    }

    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView returns the view made in onCreateView, so it is non-null at this point.
        requireView().findViewById<LinearLayout>(R.id.llPositive).setOnClickListener{
            onChangeSentimentListener.onSentimentSelected(Sentiment.POSITIVE_VERIFIED)
        }
        requireView().findViewById<LinearLayout>(R.id.llNeutral).setOnClickListener{
            onChangeSentimentListener.onSentimentSelected(Sentiment.NEUTRAL_VERIFIED)
        }
        requireView().findViewById<LinearLayout>(R.id.llNegative).setOnClickListener{
            onChangeSentimentListener.onSentimentSelected(Sentiment.NEGATIVE_VERIFIED)
        }
    }

    override fun onDestroyView(){
        super.onDestroyView()
    }
}
