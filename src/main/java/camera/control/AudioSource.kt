package camera.control

import java.util.concurrent.Executor

/** An audio source; its release runs on [executor]. */
class AudioSource(val executor: Executor)
