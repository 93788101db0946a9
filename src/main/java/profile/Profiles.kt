/*
 * Holds the known profiles in memory and the one in use, which only set() changes.
 */
package profile

data class Profile(val uuid: String, val name: String)

class ProfileResolver {
    private val profiles = mutableListOf<Profile>()

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getProfiles(): List<Profile> = profiles

    fun addProfile(profile: Profile) = profiles.add(profile)
}

object CurrentProfile {
    var profile: Profile? = null
        private set

    fun set(profile: Profile?) {
        this.profile = profile
    }
}
