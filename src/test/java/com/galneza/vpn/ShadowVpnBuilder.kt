package com.galneza.vpn

import android.content.pm.PackageManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Android's part of VpnService.Builder, which Robolectric lacks: it refuses packages that aren't
 * installed (as Android does), records the packages let in or kept out, and gives a tun descriptor.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject lateinit var real: VpnService.Builder

    @Implementation
    fun addAllowedApplication(pkg: String): VpnService.Builder = real.also { allowed += installed(pkg) }

    @Implementation
    fun addDisallowedApplication(pkg: String): VpnService.Builder = real.also { disallowed += installed(pkg) }

    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)

    private fun installed(pkg: String) = pkg.also {
        RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(it, 0)   // NameNotFoundException
    }

    companion object {
        val allowed = mutableListOf<String>()
        val disallowed = mutableListOf<String>()
    }
}
