/*
 * Holds a proxy API handler together with an integer mode.
 */
package observer

import camerax.ProxyApiHandler

class ObserverAdapter(val api: ProxyApiHandler, val mode: Int)
