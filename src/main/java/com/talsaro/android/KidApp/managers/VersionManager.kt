/*
 * Reads the installed app's version code once, when the single shared instance is first built. It
 * exposes that code and runs a one-off data cleanup in versionUpdate, but only when the code is 7.
 */
package com.talsaro.android.KidApp.managers

import android.content.pm.PackageManager

import com.talsaro.android.KidApp.SugrKidApp
import com.talsaro.android.KidApp.models.entity.FavoriteLog
import com.talsaro.android.KidApp.models.entity.StoryLog

class VersionManager private constructor()
{
    /**
     * Stays -1 if the package lookup fails, so versionUpdate then does nothing.
     */
    private var versionCode = -1
    init {
        val packageManager = SugrKidApp.applicationContext.packageManager
        try {
            val info = packageManager.getPackageInfo(SugrKidApp.applicationContext.packageName, 0)
            versionCode = info!!.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    fun versionUpdate() {
        // On version code 7, drop story logs of type-2 favorites that have no story id
        if (versionCode == 7) {
            // Each type-2 favorite's fid, turned into a string, is used to look up its story log.
            val favoriteLogs = FavoriteLog.queryByType(2)
            for (log in favoriteLogs) {
                val storyLog = StoryLog.queryLog(0, log.fid.toString())
                if (storyLog.s_id == null) {
                    storyLog.delete()
                }
            }
        }
    }

    fun getCurrentVersionCode(): Int {
        return versionCode
    }

    companion object {
        private var versionManager: VersionManager? = null

        /**
         * Built lazily on first access; later reads return the same instance.
         */
        val instance: VersionManager
            get() {
                if (versionManager == null) {
                    versionManager = VersionManager()
                }
                return versionManager as VersionManager
            }
    }
}
