package imaging

import android.view.Display
import core.CameraInfo

/** A metering point at [x], [y] on [display] for the camera of [cameraInfo]. */
class MeteringPointInfo(val display: Display, val cameraInfo: CameraInfo, val x: Float, val y: Float)
