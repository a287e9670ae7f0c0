package pl.norririo.framework.core_treespot_framework.qr_codes

import android.app.Activity
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

/** Acts on a scanned QR code. */
interface QrListener {
    /** [result] is what [IntentIntegrator.parseActivityResult] gave: null when it was no scan. */
    fun obtainQrCode(activity: Activity, result: IntentResult?)
}
