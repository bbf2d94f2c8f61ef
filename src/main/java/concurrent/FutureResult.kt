package concurrent

import com.google.common.util.concurrent.ListenableFuture

/** The future result of an asynchronous operation. */
open class FutureResult(val delegate: ListenableFuture<Any?>)
