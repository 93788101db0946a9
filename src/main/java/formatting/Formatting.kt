/*
 * Strips provider decorations from titles by regex, and a null title passes through unchanged.
 * Example: "uk | Sky News 4k" becomes "Sky News 4k", then "Sky News" when removeQuality is true.
 */
package formatting

private val countryPrefix = Regex("^\\s*(\\|\\w{2,3}\\||\\w{2,3}\\s*[:|-])\\s*")
private val qualitySuffix = Regex("\\s+(SD|HD|FHD|UHD|4K)\\s*$", RegexOption.IGNORE_CASE)

/** Drops a provider's country prefix ("FR: ", "|UK| ") and, when [removeQuality], a quality suffix (" HD"). */
@Suppress("UNCHECKED_CAST")
fun <T : String?> formatTitle(title: T, removeQuality: Boolean): T {
    var text = title?.replace(countryPrefix, "") ?: return title
    if (removeQuality) {
        text = text.replace(qualitySuffix, "")
    }
    return text.trim() as T
}
