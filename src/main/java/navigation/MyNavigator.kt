/*
 * Turns a route object into the string path the navigation controller takes. The route's MyNavPath
 * annotation gives a template, and the route's own property values fill its placeholders by name.
 */
package navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.navOptions
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties

object MyNavigator {
    /** The destination of a route: its path, with its arguments as {placeholders}, and its screen. */
    annotation class MyNavPath(val path: String, val fragment: KClass<out Fragment>, val dialog: Boolean = false)
}

val defaultNavOptions: NavOptions = NavOptions.Builder().build()

/** The route's path with the route's non-null values in place; arguments left null are dropped. */
fun NavRoute.path(): String {
    // The path annotation must be the first annotation on the route class, or this line throws.
    var path = (this::class.annotations.first() as MyNavigator.MyNavPath).path
    for (property in this::class.memberProperties) {
        // A null value leaves its placeholder for the cleanup below; other values are URI-encoded,
        // so A & B becomes A%20%26%20B.
        val value = property.getter.call(this) ?: continue
        path = path.replace("{${property.name}}", Uri.encode(value.toString()))
    }
    // Removes leftover name={name} pairs with any following &, then any trailing & or ?. Only
    // query pairs are removed, so path-segment arguments must be non-null. For example,
    // LivePlayer(false, 3, 2, null) loses profileId={profileId} and ends at categoryId=2.
    return path.replace(Regex("\\w+=\\{\\w+\\}&?"), "").trimEnd('&', '?')
}

fun NavController.navigateTo(route: NavRoute, navOptions: NavOptions? = defaultNavOptions) =
    navigate(route.path(), navOptions)

fun NavController.navigate(route: NavRoute, builder: NavOptionsBuilder.() -> Unit) =
    navigateTo(route, navOptions(builder))
