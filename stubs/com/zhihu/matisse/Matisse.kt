// Stand-in for Matisse (media chooser, not served): starts its chooser activity for a fragment's result
// and reads the chosen paths from the result.
package com.zhihu.matisse

import android.content.Intent
import androidx.fragment.app.Fragment
import com.zhihu.matisse.ui.MatisseActivity

class Matisse private constructor(private val fragment: Fragment) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(fragment, mimeTypes)

    class SelectionCreator(private val fragment: Fragment, private val mimeTypes: Set<MimeType>) {
        private var maxSelectable = 1

        fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }

        fun forResult(requestCode: Int) {
            val intent = Intent(fragment.requireContext(), MatisseActivity::class.java)
                .putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, ArrayList(mimeTypes.map { it.name }))
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        @JvmStatic
        fun from(fragment: Fragment) = Matisse(fragment)

        @JvmStatic
        fun obtainPathResult(data: Intent): List<String> =
            data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH) ?: emptyList()
    }
}
