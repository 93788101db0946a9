/*
 * A process-wide display mode id, null until something sets it.
 */
package display

object DisplayModeStore {
    var displayModeId: Int? = null
}
