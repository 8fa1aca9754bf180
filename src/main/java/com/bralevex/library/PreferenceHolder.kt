package com.bralevex.library

import androidx.lifecycle.MutableLiveData
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.util.storage.SPUtil

/**
 * App preferences kept on the device: the health-rule flag, whether location is granted, and the
 * last location fix.
 */
class PreferenceHolder private constructor() {
    class LocationPreference {
        fun setCityLocationPermission(granted: Boolean) {
            SPUtil.putBoolean(KEY_CITY_LOCATION_PERMISSION, granted)
        }
    }

    class LocationRecord {
        fun saveLocation(location: VenusLocation) {
            SPUtil.saveObject(KEY_LAST_LOCATION, location)
        }
    }

    /** Whether the health-report rule is on; LocationHelper restarts locating on each value. */
    val healthRuleLiveData = MutableLiveData<Boolean>()
    val locationRecord = LocationRecord()
    private val locationPreference = LocationPreference()

    fun getLocationPreference() = locationPreference

    companion object {
        private const val KEY_CITY_LOCATION_PERMISSION = "city_location_permission"
        private const val KEY_LAST_LOCATION = "last_location"
        private val holder by lazy { PreferenceHolder() }

        @JvmStatic
        fun getInstance() = holder
    }
}
