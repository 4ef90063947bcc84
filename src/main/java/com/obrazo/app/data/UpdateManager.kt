package com.obrazo.app.data

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Checks the remote app version, downloads the APK and hands it to the package installer. */
object UpdateManager {
    private const val APK_DIR = "downloads"
    private const val APK_NAME = "pride-joy.apk"

    // Automatic checks run at most once per cooldown; manual checks always go through.
    private const val CHECK_COOLDOWN_MS = 6L * 60 * 60 * 1000
    private var lastCheckMs = 0L

    /** The version code of the APK that's actually installed on this device. */
    fun localVersionCode(context: Context): Int = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // toInt() keeps only the low 32 bits of the long version code.
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        }
    } catch (_: Exception) {
        // With 0 as the local code, any remote code above 0 is offered as an update.
        0
    }

    /** Automatic check on launch/open; at most once per [CHECK_COOLDOWN_MS], silent if current. */
    suspend fun checkAndOfferUpdate(activity: AppCompatActivity) =
        checkForUpdates(activity, manual = false)

    /**
     * @param manual true when the user tapped "check for updates": always check, and tell them
     *   explicitly when they are already on the latest version or when the check fails. The
     *   automatic call stays quiet in those cases and is throttled by [CHECK_COOLDOWN_MS].
     */
    suspend fun checkForUpdates(activity: AppCompatActivity, manual: Boolean) {
        if (!manual) {
            val now = System.currentTimeMillis()
            if (now - lastCheckMs < CHECK_COOLDOWN_MS) return
            // The stamp is set before the fetch, so a failed automatic check still waits the full
            // 6 h (21,600,000 ms). It starts at 0, so the first automatic check always runs.
            lastCheckMs = now
        }

        val remote = fetchRemoteVersion(activity)
        if (remote == null) {
            if (manual) showMessage(activity, R.string.update_check_error)
            return
        }

        val local = localVersionCode(activity)
        // Equal codes count as current; only a strictly greater remote code is offered.
        if (remote.version_code <= local) {
            if (manual) showMessage(activity, R.string.update_is_latest)
            return
        }

        Log.i("UpdateManager", "update available: ${remote.version} ($local -> ${remote.version_code})")
        // The download started from the dialog button runs on the activity's lifecycle scope.
        val scope = activity.lifecycleScope
        // Dialogs must be shown on the main thread, whatever dispatcher the caller is on.
        withContext(Dispatchers.Main) {
            AlertDialog.Builder(activity)
                .setTitle(R.string.update_available)
                .setMessage(activity.getString(R.string.update_message, remote.version))
                .setPositiveButton(R.string.update_now) { _, _ ->
                    scope.launch { downloadAndInstall(activity, remote.apk_url) }
                }
                .setNegativeButton(R.string.update_later, null)
                .show()
        }
    }

    private suspend fun fetchRemoteVersion(context: Context): AppVersionResponse? = try {
        withContext(Dispatchers.IO) {
            val response = ApiClient.service.appVersion()
            // A non-2xx status and an empty body both count as a failed check.
            if (response.isSuccessful) response.body() else null
        }
    } catch (_: Exception) {
        null
    }

    /** Tells the user what the update check found when they explicitly asked for it. */
    private suspend fun showMessage(activity: AppCompatActivity, resId: Int) {
        withContext(Dispatchers.Main) {
            AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(resId)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    private suspend fun downloadAndInstall(activity: AppCompatActivity, apkUrl: String) {
        // A null result ends the flow without telling the user.
        val apk = withContext(Dispatchers.IO) { downloadApk(activity, apkUrl) } ?: return
        installApk(activity, apk)
    }

    private suspend fun downloadApk(context: Context, apkUrl: String): File? {
        val response = try {
            ApiClient.service.downloadPhoto("", apkUrl)
        } catch (_: Exception) {
            return null
        }
        return try {
            val body = response.body() ?: return null
            val dir = File(context.filesDir, APK_DIR).apply { mkdirs() }
            val target = File(dir, APK_NAME)
            // The fixed name means each download overwrites the previous one.
            target.outputStream().use { out -> body.byteStream().use { it.copyTo(out) } }
            // The check runs only after the whole file is written, and a mismatching file is
            // deleted so it can never reach the installer.
            if (!matchesInstalledApp(context, target)) {
                Log.w("UpdateManager", "downloaded APK does not match the installed app")
                target.delete()
                return null
            }
            target
        } catch (_: Exception) {
            null
        }
    }

    /** True when [apk] is this app's package, signed with the certificates of the installed app. */
    private fun matchesInstalledApp(context: Context, apk: File): Boolean = try {
        val pm = context.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val flags = PackageManager.GET_SIGNING_CERTIFICATES
            val archive = pm.getPackageArchiveInfo(apk.path, flags)
            val archiveSigning = archive?.signingInfo
            val installed = pm.getPackageInfo(context.packageName, flags)
                .signingInfo?.apkContentsSigners.orEmpty()
            // Missing archive info or an empty installed list means no match. An empty installed
            // list would otherwise make containsAll trivially true.
            if (archive == null || archive.packageName != context.packageName ||
                archiveSigning == null || installed.isEmpty()
            ) {
                false
            } else {
                val archiveSigners = if (archiveSigning.hasMultipleSigners()) {
                    archiveSigning.apkContentsSigners
                } else {
                    archiveSigning.signingCertificateHistory
                }
                // Every installed signer must appear in the archive's set. With a single signer
                // the archive's certificate history is used, so an APK signed with a rotated key
                // still matches when its lineage contains the installed certificate.
                archiveSigners.orEmpty().toSet().containsAll(installed.toList())
            }
        } else {
            @Suppress("DEPRECATION")
            val flags = PackageManager.GET_SIGNATURES
            val archive = pm.getPackageArchiveInfo(apk.path, flags)
            @Suppress("DEPRECATION")
            val installed = pm.getPackageInfo(context.packageName, flags).signatures.orEmpty()
            @Suppress("DEPRECATION")
            val archiveSigners = archive?.signatures.orEmpty()
            // Before P there is no rotation history, so the signer sets must be exactly equal, not
            // a superset.
            archive != null && archive.packageName == context.packageName &&
                installed.isNotEmpty() && archiveSigners.toSet() == installed.toSet()
        }
    } catch (_: Exception) {
        false
    }

    private fun installApk(context: Context, apk: File) {
        try {
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apk,
            )
            val install = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The installer needs the read grant to open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Without the install permission the user is sent to this app's unknown-sources
            // screen. The install is not retried afterwards.
            if (!context.packageManager.canRequestPackageInstalls()) {
                openInstallSettings(context)
                return
            }
            context.startActivity(install)
        } catch (_: ActivityNotFoundException) {
            openInstallSettings(context)
        } catch (_: Exception) {
            // Leave the downloaded file in place.
        }
    }

    private fun openInstallSettings(context: Context) {
        try {
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${context.packageName}"),
            )
            context.startActivity(intent)
        } catch (_: Exception) {
            // Nothing else we can do; the update will simply not install.
        }
    }
}
