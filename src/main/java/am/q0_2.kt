package am

import kotlinx.coroutines.Dispatchers

/** Dispatchers of the background work. */
object q0_2 {
    val c = Dispatchers.IO
}
