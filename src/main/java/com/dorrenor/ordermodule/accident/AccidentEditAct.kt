/*
 * Screen for filing an accident record against an order. It shows the passed order, lets the user
 * set an occurrence time, a four-level region address and an accident type, and collects media
 * that is uploaded as soon as it is picked. Views are looked up by id each time they are used. The
 * time and address pickers are built on their first tap and reused after that. Picked media
 * appears in the media view at once, and items whose upload reports failure are removed when the
 * upload callback returns.
 */
package com.dorrenor.ordermodule.accident

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.torsavio.module.basecommon.base.DialogFactory
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.basecommon.extens.setClickDelay
import com.torsavio.module.basecommon.response.order.list.OrderItemBean
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.accident.view.DefaultMediaItem
import com.dorrenor.ordermodule.accident.view.EssentialView
import com.dorrenor.ordermodule.accident.view.MediaPickerView
import com.dorrenor.ordermodule.dialog.TimePickerDialog
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.MediaPicker
import com.bralevex.library.MediaPickerRequest
import com.bralevex.library.OptionsPickerDialog
import com.bralevex.library.RegionPicker
import com.bralevex.library.ServiceLocator
import com.bralevex.library.UploadTypes
import com.bralevex.library.UploadViewModel
import com.bralevex.library.baselibrary.base.BaseFullScreenActivity
import com.bralevex.library.covid.view.regionPicker.Initializer
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

@Route(path = "/accident/report/edit")
class AccidentEditAct : BaseFullScreenActivity() {

    /**
     * Filled from the route extra under this key. It stays null when the extra is absent, and that
     * null is passed to the essential view unchanged. The field is exposed as a plain field so the
     * annotation-based injection can write to it directly.
     */
    @JvmField
    @Autowired(name = "EXTRA_ORDER_DATA")
    var orderData: OrderItemBean? = null
    /**
     * Created on first use, which is the first media pick, and then shared by every later upload.
     */
    private val uploadModel: UploadViewModel by lazy { getViewModel(UploadViewModel::class.java) }

    override fun getBarTitle(): String? {
        return "事故备案"
    }

    override fun getLayoutId(): Int {
        return R.layout.accident_edit
    }

    override fun getNavigationIcon(): Int? {
        return R.drawable.ic_white_back
    }

    override fun getNavigationListener(): (() -> Unit) {
        return { finish() }
    }

    override fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<EssentialView>(R.id.essential_view).setOrderData(orderData)

        Initializer.init(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the injection happens before anything the base class
        // does during creation.
        ServiceLocator.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Built on the first address tap and reused afterwards. The four wheel values are joined with
     * no separator, so parts A, B, C and D display as "ABCD".
     */
    private val addressPicker: RegionPicker by lazy {
        RegionPicker.RegionPickerBuilder(this)
                .setWheelCount(4)
                .setDialogStyle(R.drawable.shape_white_top16)
                .setTexts("取消", "确定", "事故发生地")
                .build().apply {
                    selectionListener = object : RegionPicker.OnSelectedFinishListener {
                        override fun onSelectedFinish(value1: String, value2: String, value3: String, value4: String) {
                            findViewById<TextView>(R.id.occurrence_address_tv).text = "${value1}${value2}${value3}${value4}"
                        }
                    }
                    // Dismissing the picker calls setClickDelay on the field again, just as the
                    // click handler does after showing it.
                    dismissCallback = { findViewById<TextView>(R.id.occurrence_address_tv).setClickDelay() }
                }
    }

    /**
     * Built on the first tap with the time shown as well as the date. The selected string is
     * written to the field as it arrives.
     */
    private val timePicker: TimePickerDialog by lazy {
        TimePickerDialog.create(showTime = true).also {
            it.setOnTimeSelected { time ->
                findViewById<TextView>(R.id.occurrence_time_tv).text = time
            }
            it.setOnDismiss {
                findViewById<TextView>(R.id.occurrence_time_tv).setClickDelay()
            }
        }
    }

    override fun registerListener() {
        findViewById<TextView>(R.id.occurrence_time_tv).setOnClickListener {
            timePicker.show(supportFragmentManager)
            findViewById<TextView>(R.id.occurrence_time_tv).setClickDelay()
        }

        findViewById<TextView>(R.id.occurrence_address_tv).setOnClickListener {
            addressPicker.show()
            findViewById<TextView>(R.id.occurrence_address_tv).setClickDelay()
        }

        findViewById<TextView>(R.id.type_tv).setOnClickListener {
            findViewById<TextView>(R.id.type_tv).setClickDelay()
            // Unlike the time and address pickers, a new options dialog is built on every tap. Its
            // choices come from the accident_type array, and the chosen text replaces the field.
            val dialog = DialogFactory.newBuilder().putString("key_options_title", "事故类型")
                    .putArrayRes("key_options_data", R.array.accident_type)
                    .build(OptionsPickerDialog::class.java)
            dialog.setOnSelected {
                findViewById<TextView>(R.id.type_tv).text = it
            }
            dialog.setOnDismiss {
                findViewById<TextView>(R.id.type_tv).setClickDelay()
            }
            dialog.show(supportFragmentManager)
        }

        // The media view passes the requested mime types here whenever it wants more files.
        findViewById<MediaPickerView>(R.id.media_picker_view).uploadListener = {
            pickMedia(it)
        }

        findViewById<Button>(R.id.submit_btn).setOnClickListener { }
    }

    private fun pickMedia(types: Set<MimeType>) {
        //先判断可以选择的上限
        val count = findViewById<MediaPickerView>(R.id.media_picker_view).getItemCount()
        // Caps the view at 30 items in total. With 12 already shown, the picker is limited to 18
        // more; with 30 shown, only the toast appears.
        if (count >= 30) {
            ToastUtil.show("最多只能选择30张")
            return
        }
        MediaPicker.pick(MediaPickerRequest(this, types = types, maxCount = 30 - count), object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                // A cancelled pick without data returns here, and an empty path list also changes
                // nothing.
                val data = result.data ?: return
                val pathList = Matisse.obtainPathResult(data)
                if (pathList.size > 0) {
                    // Existing items plus the new paths are shown straight away, before any upload
                    // finishes.
                    val mediaItems = (findViewById<MediaPickerView>(R.id.media_picker_view).getMediaList() + pathList.map {
                        DefaultMediaItem(path = it)
                    }).toMutableList()

                    findViewById<MediaPickerView>(R.id.media_picker_view).setMediaItems(mediaItems)

                    showLoadingDialog()
                    // Only the newly picked paths are uploaded, and the loading dialog stays up
                    // until this callback runs.
                    uploadModel.uploadFiles(pathList, UploadTypes.default()) { uploadItems ->
                        dismissLoading()
                        var errorSize = 0
                        // Drop the picked items whose upload failed
                        mediaItems.iterator().apply {
                            while (hasNext()) {
                                val next = next()
                                // Items are matched to upload results by path, so earlier items
                                // with no result are kept. Example: 3 picked and 1 failed gives
                                // errorSize 1 and leaves the other 2 in the view.
                                val uploadItem = uploadItems.find { it.path == next.path }
                                if (uploadItem != null && uploadItem.status == "upload_status_fail") {
                                    errorSize++
                                    remove()
                                }
                            }
                        }
                        findViewById<MediaPickerView>(R.id.media_picker_view).setMediaItems(mediaItems)
                        if (errorSize > 0) {
                            ToastUtil.show("有${errorSize}个资源上传失败了~")
                        }
                    }
                }
            }
        })
    }
}
