package app.util

import android.view.animation.Interpolator
import kotlin.math.cos

class DampedCosineInterpolator(mAmplitude: Double, mFrequency: Double) : Interpolator {
    // Tune these parameters to adjust the damping and number of bounces.

    private val amplitude = mAmplitude // Adjust the amplitude for the desired damping effect
    private val frequency = mFrequency // Adjust the frequency for the number of bounces

    override fun getInterpolation(time: Float): Float {
        // 1 - e^(-t/amplitude)·cos(frequency·t) gives 0 at t=0, then swings around 1 with
        // shrinking bounces.
        return (1 - (Math.pow(Math.E, -time / amplitude) * cos(frequency * time))).toFloat()
    }
}
