/*
 * Fetches the latest release record for this package and streams its APK into a temp file in the
 * cache folder while hashing and counting bytes. It then checks the package name, version code and
 * signer certificates against the installed app before renaming the file to a fixed name. Callers
 * use latest first, pass the release to download, and hand the returned file with the same release
 * to installer. Installer rechecks the folder and size, then builds a view intent through
 * FileProvider. All three share the folder and the encoded package name.
 */
package cn.renrato.sales

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import java.security.MessageDigest

/**
 * 客户端更新检查与安装包缓存。
 */
class AppUpdates(context: Context, private val connection: Connection) {
    private val app = context.applicationContext
    private val folder = File(app.cacheDir, "app-update")
    /**
     * The encoded name is used both in the release query and in the download request.
     */
    private val packageQuery = Uri.encode(app.packageName)

    /** 查询后台发布记录。 */
    suspend fun latest(): UpdateRelease? =
        withContext(Dispatchers.IO) {
            CallListRepo.get(connection, "/api/app/update?package=$packageQuery")
                .optJSONObject("release")
                ?.let { UpdateRelease.fromJson(it, app.packageName) }
        }

    /** 下载并校验更新包；完成后文件才会从临时名替换为固定缓存名。 */
    suspend fun download(release: UpdateRelease, progress: suspend (Int) -> Unit): File =
        withContext(Dispatchers.IO) {
            // Low version codes are rejected before any cache folder or temp file is created.
            if (release.code <= BuildConfig.VERSION_CODE) {
                throw UpdateFailure("只可安装更新的版本")
            }
            if (!folder.isDirectory && !folder.mkdirs()) throw UpdateFailure("无法创建更新缓存")
            // The temp file is created inside the target folder so the later renameTo stays within
            // one directory.
            val pending = File.createTempFile("download-", ".apk", folder)
            try {
                CallListRepo.updateResponse(connection, packageQuery, release.code).use { response ->
                    if (!response.isSuccessful) throw HttpFailure(response.code, "更新包不可用，请重新检查更新")
                    val body = response.body ?: throw UpdateFailure("服务器没有返回更新包")
                    // contentLength is -1 when the server gives no length, so the size is only
                    // prechecked when it is known.
                    if (body.contentLength() >= 0 && body.contentLength() != release.size) {
                        throw UpdateFailure("更新包大小与发布记录不符")
                    }
                    val digest = MessageDigest.getInstance("SHA-256")
                    var completed = 0L
                    var reported = -1
                    body.byteStream().use { input ->
                        pending.outputStream().buffered().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                ensureActive()
                                val read = input.read(buffer)
                                if (read < 0) break
                                completed += read
                                // Stops as soon as the stream runs past the expected size instead
                                // of writing extra bytes.
                                if (completed > release.size) throw UpdateFailure("更新包大小与发布记录不符")
                                digest.update(buffer, 0, read)
                                output.write(buffer, 0, read)
                                // For example, with a size of 2,000,000 and 65,536 bytes read,
                                // this gives 3.
                                val percent = (completed * 100 / release.size).toInt()
                                // Progress is only reported when the whole percent changes, so it
                                // fires at most 101 times.
                                if (percent != reported) {
                                    reported = percent
                                    progress(percent)
                                }
                            }
                        }
                    }
                    // hex yields lowercase digits, so the release digest must match exactly in
                    // that form.
                    if (completed != release.size || hex(digest.digest()) != release.sha256) {
                        throw UpdateFailure("更新包完整性校验失败")
                    }
                }
                // Identity is checked only after the stream is closed and the byte count and hash
                // have matched.
                verifyIdentity(pending, release.code)
                ensureActive()
                val target = File(folder, "yunke-${release.code}.apk")
                if (!pending.renameTo(target)) throw UpdateFailure("无法保存已校验的更新包")
                target
            } finally {
                // After a successful rename the temp path no longer exists; on any failure this
                // removes the partial download.
                pending.delete()
            }
        }

    /** 只接受固定缓存目录内、大小与发布记录一致的安装包。 */
    fun installer(file: File, release: UpdateRelease): Intent {
        // File equality compares paths, so the file must sit directly in the cache folder.
        if (file.parentFile != folder || !file.isFile || file.length() != release.size) {
            throw UpdateFailure("已下载的更新包不可用，请重新检查更新")
        }
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.updates", file)
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /** 解析下载的 APK，校验应用、版本以及与已安装版本的签名证书是否一致。 */
    private fun verifyIdentity(file: File, expectedCode: Long) {
        val pm = app.packageManager
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION")
                PackageManager.GET_SIGNATURES
            }
        val downloaded = pm.getPackageArchiveInfo(file.path, flags) ?: throw UpdateFailure("无法读取更新包签名")
        val installed = pm.getPackageInfo(app.packageName, flags)
        val code =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                downloaded.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                downloaded.versionCode.toLong()
            }
        if (downloaded.packageName != app.packageName || code != expectedCode) {
            throw UpdateFailure("更新包应用或版本与发布记录不符")
        }
        val trusted = signers(installed)
        // An empty installed signer set fails. Otherwise the downloaded certificate set must equal
        // it exactly, with no extra or missing signers.
        if (trusted.isEmpty() || signers(downloaded) != trusted) {
            throw UpdateFailure("更新包签名与已安装版本不符")
        }
    }

    private fun signers(info: PackageInfo): Set<String> {
        val signatures: Array<out Signature> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.signingInfo?.apkContentsSigners.orEmpty()
            } else {
                @Suppress("DEPRECATION")
                info.signatures.orEmpty()
            }
        // Each certificate becomes the lowercase hex of its SHA-256 digest.
        return signatures.map { hex(MessageDigest.getInstance("SHA-256").digest(it.toByteArray())) }.toSet()
    }

    /**
     * Each byte is masked to 0 to 255 and padded, so -1 gives ff and 10 gives 0a.
     */
    private fun hex(bytes: ByteArray): String =
        bytes.joinToString("") { byte -> (byte.toInt() and 0xff).toString(16).padStart(2, '0') }
}
