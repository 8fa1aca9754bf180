// Stand-in for Matisse's chooser screen (not served): lists the files of the offered kinds in the
// device's DCIM folder, lets up to the maximum be checked and returns their paths.
package com.zhihu.matisse.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import com.zhihu.matisse.MimeType

class MatisseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val types = intent.getStringArrayListExtra(EXTRA_MIME_TYPES).orEmpty().map { MimeType.valueOf(it) }
        val max = intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1)
        // Only files directly inside DCIM are found, sorted by name, and none from its subfolders;
        // Matisse queries the MediaStore instead.
        val files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles().orEmpty()
            .filter { file -> types.any { file.extension.lowercase() in it.extensions } }.sortedBy { it.name }
        val list = ListView(this).apply {
            choiceMode = ListView.CHOICE_MODE_MULTIPLE
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, files.map { it.name })
        }
        list.setOnItemClickListener { _, _, position, _ ->
            if (list.checkedItemCount > max) {
                list.setItemChecked(position, false)
                Toast.makeText(this, "最多只能选择${max}个文件", Toast.LENGTH_SHORT).show()
            }
        }
        val apply = Button(this).apply {
            text = "使用"
            setOnClickListener {
                val paths = files.filterIndexed { i, _ -> list.isItemChecked(i) }.map { it.path }
                // Only paths are returned; Matisse also puts the chosen content Uris in the
                // result.
                setResult(RESULT_OK, Intent().putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, ArrayList(paths)))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(apply)
        })
    }

    companion object {
        const val EXTRA_MIME_TYPES = "extra_mime_types"
        const val EXTRA_MAX_SELECTABLE = "extra_max_selectable"
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"
    }
}
