package models

import kotlinx.datetime.Instant
import java.io.Serializable

/** A programme; [url] is its catch-up address. */
data class EpgItem(val title: String, val start: Instant, val url: String) : Serializable
