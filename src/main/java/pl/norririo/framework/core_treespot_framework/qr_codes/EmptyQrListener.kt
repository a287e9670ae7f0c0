package pl.norririo.framework.core_treespot_framework.qr_codes

import android.app.Activity
import com.google.zxing.integration.android.IntentResult

/** For applications that use no QR codes: scans are ignored. */
class EmptyQrListener : QrListener {
    override fun obtainQrCode(activity: Activity, result: IntentResult?) {}
}
