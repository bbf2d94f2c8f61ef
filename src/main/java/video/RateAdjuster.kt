package video

import android.util.Rational

/** Scales values by [ratio]; none keeps them. */
class RateAdjuster(val ratio: Rational?)
