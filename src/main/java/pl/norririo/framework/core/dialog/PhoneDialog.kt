/*
 * Lists the numbers given to create and opens the dialer on the tapped one as a tel: URI. The list
 * is kept in the arguments, so the dialog can be rebuilt when it is re-created.
 */
package pl.norririo.framework.core.dialog

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Lists phone numbers; the one tapped is handed to the dialer. */
class PhoneDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the fragment was not made through create, which puts the list.
        val numbers = requireArguments().getStringArrayList(NUMBERS)!!.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setItems(numbers) { _, which ->
                startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", numbers[which], null)))
            }
            .create()
    }

    companion object {
        private const val NUMBERS = "numbers"

        fun create(numbers: ArrayList<String>) = PhoneDialog().apply {
            arguments = Bundle().apply { putStringArrayList(NUMBERS, numbers) }
        }
    }
}
