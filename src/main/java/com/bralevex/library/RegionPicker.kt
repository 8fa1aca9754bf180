/*
 * Shows a bottom-sheet dialog with a row of linked wheels (four by default) for picking province,
 * city, district and town from RegionDataSource, then reports the chosen names. init copies the
 * builder's settings in applyBuilder before inflateView builds one wheel per wheelCount, so that
 * order matters. Moving a wheel updates the four index fields, resets every lower index to 0,
 * recomputes the child lists and then calls wheelChangeListener, which reloads the lower wheels
 * through updateWheel. The lists and indices are shared by show, setSelected and the wheel
 * callbacks. updateWheel also records each pushed list in wheelData, which notifySelectionFinished
 * reads when submit is pressed.
 */
package com.bralevex.library

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.dorrenor.widget.R
import com.dorrenor.widget.dialog.BottomDialog

/**
 * Construction inflates every view and creates the dialog at once, so the builder's context is
 * used for layout inflation as soon as build is called.
 */
internal class RegionPicker(private val builder: RegionPickerBuilder) {
    private var rootView: View? = null
    private var wheelContainer: ViewGroup? = null
    /**
     * Number of wheels inflated. Only wheel indices 0 to 3 have selection handling, and
     * updateWheel ignores any index at or beyond this count.
     */
    private var wheelCount = 4
    private var dialog: BottomDialog? = null
    /**
     * While null, setStyle is never called and the dialog keeps its own style.
     */
    private var dialogStyle: Int? = null
    /**
     * Set by loadAllLevels or setInitialSelection. Once true, show skips loading the first entries
     * and displays whatever lists and indices are held.
     */
    private var initialized = false
    /**
     * Maps a wheel index to the list last pushed to that wheel by updateWheel.
     * notifySelectionFinished reads names from here, not from provinces or cities.
     */
    private val wheelData = HashMap<Int, List<PickerItem>>()

    private var cancelText: String? = null
    private var titleText: String? = null
    private var submitText: String? = null
    /**
     * Position selected in each level's list. A wheel move resets every lower level to 0.
     */
    private var provinceIndex = 0
    private var cityIndex = 0
    private var areaIndex = 0
    private var townIndex = 0
    /**
     * Invoked from the dialog's dismiss listener, so it runs after cancel, after submit and on any
     * other dismissal.
     */
    var dismissCallback: (() -> Unit)? = null
    private var wheelChangeListener: OnSelectionChangedListener? = null
    /**
     * Receives the chosen names when submit is pressed, before the dialog is dismissed.
     */
    var selectionListener: OnSelectedFinishListener? = null
    /**
     * Per-level lists held by the picker. show pushes them to wheels 0 to 3 in that order.
     */
    var provinces: List<PickerItem>? = null
    var cities: List<PickerItem>? = null
    var areas: List<PickerItem>? = null
    var towns: List<PickerItem>? = null

    init {
        applyBuilder()
        inflateView(builder.context)
        // Reloads wheels 1 to 3 from RegionDataSource after each wheel move. Wheel 0 is only
        // re-pushed when an index is out of range.
        this.wheelChangeListener = object : OnSelectionChangedListener {
            override fun onSelectionChanged(provinceIdx: Int, cityIdx: Int, areaIdx: Int, townIdx: Int) {
                var provinceId: String? = null
                var cityId: String? = null
                var areaId: String? = null
                var readyAreaIdx = areaIdx
                var readyTownIdx = townIdx
                var targetCityIdx = 0
                try {
                    // Rebuilds the lower wheels from the given indices. Stale city and district
                    // indices fall back to 0; a province index outside its list makes the catch
                    // reset every level to its first entry.
                    provinceId = RegionDataSource.getChildren(0)[provinceIdx].id
                    val cityList = RegionDataSource.getChildren(1, provinceId)
                    // With no cities, one placeholder keeps index 0 valid for the lookup below.
                    val finalCityList = if (cityList.isEmpty())
                        listOf(createPlaceholderItem(provinceId ?: ""))
                    else
                        cityList
                    // Clamps a stale city index, e.g. cityIdx = 7 against a 5-entry list becomes 0.
                    targetCityIdx = if (cityIdx >= finalCityList.size) 0 else cityIdx
                    cityId = finalCityList[targetCityIdx].id
                    var areaList = RegionDataSource.getChildren(2, cityId)
                    if (areaList.isEmpty()) {
                        areaList = listOf(createPlaceholderItem(cityId ?: ""))
                    }
                    // Same clamp as for cities: an area index past the list end falls back to the
                    // first district.
                    if (areaIdx >= areaList.size) {
                        readyAreaIdx = 0
                    }
                    areaId = areaList[readyAreaIdx].id
                } catch (e: IndexOutOfBoundsException) {
                    // Fall back to the first entry of every level
                    provinceId = RegionDataSource.getChildren(0)[0].id
                    val cityList2 = RegionDataSource.getChildren(1, provinceId)
                    cityId = cityList2[0].id
                    val areaList2 = RegionDataSource.getChildren(2, cityId)
                    areaId = areaList2[0].id
                    updateWheel(0, RegionDataSource.getChildren(0).toList(), 0)
                    targetCityIdx = 0
                    readyAreaIdx = 0
                    readyTownIdx = 0
                }
                // The lists are fetched again from the resolved ids, with a placeholder where a
                // level has none. The town index is passed as received.
                val shownCities = RegionDataSource.getChildren(1, provinceId)
                updateWheel(1, if (shownCities.isEmpty()) listOf(createPlaceholderItem(provinceId ?: "11")) else shownCities, targetCityIdx)
                val shownAreas = RegionDataSource.getChildren(2, cityId)
                updateWheel(2, if (shownAreas.isEmpty()) listOf(createPlaceholderItem(cityId ?: "")) else shownAreas, readyAreaIdx)
                val shownTowns = RegionDataSource.getChildren(3, areaId)
                updateWheel(3, if (shownTowns.isEmpty()) listOf(createPlaceholderItem(areaId ?: "")) else shownTowns, readyTownIdx)
            }
        }
    }

    /**
     * wheelCount is replaced only when the builder set it; the texts and style are copied even
     * when null.
     */
    private fun applyBuilder() {
        this.builder.wheelCount?.let { this.wheelCount = it }
        dialogStyle = this.builder.dialogStyle
        cancelText = this.builder.cancelText
        submitText = this.builder.submitText
        titleText = this.builder.titleText
    }

    private fun inflateView(context: Context) {
        val layoutInflater = LayoutInflater.from(context)
        rootView = layoutInflater.inflate(R.layout.layout_region_picker, null)
        wheelContainer = rootView?.findViewById(R.id.wheelContainer)
        var i = 0
        while (true) {
            if (i >= this.wheelCount) {
                break
            } else {
                // A fresh val per iteration, so each listener keeps its own wheel position instead
                // of the loop counter.
                val wheelIndex = i
                val wheelItem = LayoutInflater.from(context).inflate(R.layout.item_wheel, null)
                val wheelView = wheelItem?.findViewById<WheelView>(R.id.option)
                wheelView?.setCyclic(false)
                wheelView?.setOnItemSelectedListener(object : OnItemSelectedListener {
                    override fun onItemSelected(index: Int) {
                        // E.g. choosing entry 2 on wheel 1 sets cityIndex = 2 and resets areaIndex
                        // and townIndex to 0, while provinceIndex is kept.
                        when (wheelIndex) {
                            0 -> {
                                provinceIndex = index
                                cityIndex = 0
                                areaIndex = 0
                                townIndex = 0
                            }
                            1 -> {
                                cityIndex = index
                                areaIndex = 0
                                townIndex = 0
                            }
                            2 -> {
                                areaIndex = index
                                townIndex = 0
                            }
                            3 -> {
                                townIndex = index
                            }
                        }
                        // Each run receives the id from the step before as this: the province id
                        // yields cities, the chosen city id yields districts, the chosen district
                        // id yields towns. An empty list becomes one placeholder, so get at a
                        // reset index of 0 still finds an entry.
                        this@RegionPicker.provinces?.get(provinceIndex)?.id.run {
                            cities = RegionDataSource.getChildren(1, this)
                            if (cities?.isEmpty() == true) {
                                cities = listOf(createPlaceholderItem(this ?: ""))
                            }
                            cities?.get(cityIndex)?.id
                        }.run {
                            areas = RegionDataSource.getChildren(2, this)
                            if (areas?.isEmpty() == true) {
                                areas = listOf(createPlaceholderItem(this ?: ""))
                            }
                            areas?.get(areaIndex)?.id
                        }.run {
                            towns = RegionDataSource.getChildren(3, this)
                            if (towns?.isEmpty() == true) {
                                towns = listOf(createPlaceholderItem(this ?: ""))
                            }
                            towns?.get(townIndex)?.id
                        }

                        // The index fields are already updated here, so the listener rebuilds
                        // wheels 1 to 3 for the new position.
                        wheelChangeListener?.onSelectionChanged(
                            provinceIndex,
                            cityIndex,
                            areaIndex,
                            townIndex
                        )
                    }
                })
                // Weight 1 shares the container's space equally among the wheels.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.weight = 1f
                if (i != 0) {
                    // Every wheel after the first gets a 5 dp start margin, so gaps appear only
                    // between wheels.
                    layoutParams.marginStart = this.builder.context.dp2px(5.0f)
                }
                // Added at position i, so the container's child index equals the wheel index that
                // updateWheel looks up with getChildAt.
                wheelContainer?.addView(wheelItem, i, layoutParams)

                i += 1
            }
        }

        val cancelBtn = rootView?.findViewById<TextView>(R.id.cancel)
        val submitBtn = rootView?.findViewById<TextView>(R.id.submit)
        val title = rootView?.findViewById<TextView>(R.id.title)
        dialog = BottomDialog(context).apply {
            // If rootView is null, an empty TextView becomes the dialog content.
            setContentLayout(rootView ?: TextView(context))
        }
        val style = this.dialogStyle
        if (style != null) {
            dialog?.setStyle(style)
        }
        cancelBtn?.setText(cancelText)
        // Cancel only dismisses, so selectionListener is not called.
        cancelBtn?.let { bind(it) { dialog?.dismiss() } }
        submitBtn?.setText(submitText)
        title?.setText(titleText)
        submitBtn?.let {
            // Reports first and dismisses second, so selectionListener runs before
            // dismissCallback.
            bind(it) {
                notifySelectionFinished()
                dialog?.dismiss()
            }
        }

        dialog?.setOnDismissListener(object : android.content.DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: android.content.DialogInterface?) {
                dismissCallback?.invoke()
            }
        })
    }

    private fun notifySelectionFinished() {
        val notarget = "暂无数据"
        // The province name is taken as is. City, district and town names equal to the placeholder
        // text become empty strings. A level with no list in wheelData gives an empty string.
        val province = wheelData[0]?.get(provinceIndex)?.pickerViewText ?: ""
        var city = wheelData[1]?.get(cityIndex)?.pickerViewText ?: ""
        city = if (city == notarget) "" else city
        var district = wheelData[2]?.get(areaIndex)?.pickerViewText ?: ""
        district = if (district == notarget) "" else district
        val town = wheelData[3]?.get(townIndex)?.pickerViewText ?: ""
        this.selectionListener?.onSelectedFinish(province, city, district, if (town == notarget) "" else town)
    }

    fun show() {
        if (dialog == null) {
            inflateView(builder.context)
            return
        } else if (!RegionDataSource.isReady()) {
            Toast.makeText(builder.context, "数据初始化中，请稍后", Toast.LENGTH_SHORT).show()
            return
        }
        // Runs its loading only on the first call, and not at all after setSelected. Later calls
        // reuse the lists and indices already held, including those set by setSelected or by
        // earlier wheel moves.
        loadAllLevels()
        log("mPs:" + provinces?.size)
        log("mCs:" + cities?.size)
        log("mAs:" + areas?.size)
        log("mTs:" + towns?.size)
        log("" + provinceIndex + cityIndex + areaIndex + townIndex)
        // A null or empty list leaves that wheel's previous adapter in place, because updateWheel
        // returns early.
        updateWheel(0, provinces, provinceIndex)
        updateWheel(1, cities, cityIndex)
        updateWheel(2, areas, areaIndex)
        updateWheel(3, towns, townIndex)
        this.dialog?.show()
    }

    // Placeholder entry used when a level has no children
    private fun createPlaceholderItem(parentId: String): PickerItem {
        return object : PickerItem {
            override fun getPickerViewText(): String {
                return "暂无数据"
            }

            override fun getId(): String {
                // The id is the parent id twice, e.g. a parent of "52" gives "5252".
                return parentId + parentId
            }

            override fun getParentId(): String {
                return parentId
            }
        }
    }

    private fun log(msg: String) {
        // Logs go to standard error.
        System.err.println(msg)
    }

    /**
     * Follows the first entry at each level: the first province's cities, the first city's
     * districts, then the first district's towns.
     */
    private fun loadAllLevels() {
        if (this.initialized) {
            return
        }
        try {
            log("init")
            provinces = RegionDataSource.getChildren(0)
            log("mPs:" + provinces?.size)
            var originProvinceId = provinces?.get(0)?.id
            log("pId:$originProvinceId")
            cities = RegionDataSource.getChildren(1, originProvinceId)
            log("mCs:" + cities?.size)
            originProvinceId = cities?.get(0)?.id
            log("cId:$originProvinceId")
            areas = RegionDataSource.getChildren(2, originProvinceId)
            log("mAs:" + areas?.size)
            originProvinceId = areas?.get(0)?.id
            log("aId:$originProvinceId")
            towns = RegionDataSource.getChildren(3, originProvinceId)
            log("mTs:" + towns?.size)
        } catch (ie: IndexOutOfBoundsException) {
            ie.printStackTrace()
        }
        this.initialized = true
    }

    /**
     * Matches each name to its list by exact display text. The first match wins, and a name with
     * no match selects entry 0, so the lower levels then come from that first entry.
     */
    private fun setInitialSelection(
        provinceName: String,
        cityName: String,
        districtName: String,
        townName: String
    ) {
        // Returns before touching any field, so initialized and the lists stay as they were.
        if (!RegionDataSource.isReady()) {
            Toast.makeText(builder.context, "数据初始化中，请稍后", Toast.LENGTH_SHORT).show()
            return
        }
        provinces = RegionDataSource.getChildren(0)
        // indexOfFirst gives -1 when nothing matches, which the check below turns into 0. The
        // elvis 0 only covers a null list.
        provinceIndex = provinces?.indexOfFirst { it.pickerViewText == provinceName } ?: 0
        if (provinceIndex < 0) {
            provinceIndex = 0
        }
        var originProvinceId = provinces?.get(provinceIndex)?.id

        // An empty child list is replaced by one placeholder entry, as the wheel listener does.
        cities = RegionDataSource.getChildren(1, originProvinceId).ifEmpty { listOf(createPlaceholderItem(originProvinceId ?: "")) }
        cityIndex = cities?.indexOfFirst { it.pickerViewText == cityName } ?: 0
        if (cityIndex < 0) {
            cityIndex = 0
        }
        originProvinceId = cities?.get(cityIndex)?.id

        areas = RegionDataSource.getChildren(2, originProvinceId).ifEmpty { listOf(createPlaceholderItem(originProvinceId ?: "")) }
        areaIndex = areas?.indexOfFirst { it.pickerViewText == districtName } ?: 0
        if (areaIndex < 0) {
            areaIndex = 0
        }
        originProvinceId = areas?.get(areaIndex)?.id

        towns = RegionDataSource.getChildren(3, originProvinceId).ifEmpty { listOf(createPlaceholderItem(originProvinceId ?: "")) }
        townIndex = towns?.indexOfFirst { it.pickerViewText == townName } ?: 0
        if (townIndex < 0) {
            townIndex = 0
        }
        // The lists now hold this selection, so show does not load the first entries over them.
        initialized = true
    }

    /**
     * Installs a new WheelAdapter over dataList on the given wheel and selects the given position.
     */
    fun updateWheel(wheelIndex: Int, dataList: List<PickerItem>?, selection: Int) {
        if (dataList == null || dataList.isEmpty()) {
            return
        }
        if (wheelIndex in 0..(wheelCount-1)) {
            val currentWheel = wheelContainer?.getChildAt(wheelIndex)
            val listView = currentWheel as? WheelView
            // The container's child at wheelIndex must itself be a WheelView. Otherwise this logs
            // and returns without recording the list in wheelData.
            if (listView == null) {
                log("无法获取对应ListView，返回")
                return
            }
            // Recorded before the adapter is set, so notifySelectionFinished resolves names
            // against the list now shown.
            this.wheelData[wheelIndex] = dataList
            val adapter = WheelAdapter(dataList)
            listView.setAdapter(adapter)
            listView.setCurrentItem(selection)
            return
        }
        log("index 范围不正确，请检查")
    }

    /**
     * Only the stored lists and indices change here. The wheels show the new selection when show
     * next pushes the lists to them.
     */
    fun setSelected(newProvinceName: String, newCityName: String, newDistrictName: String, newTownName: String) {
        // An empty province, city or district name makes it log and leave the selection unchanged.
        if (!TextUtils.isEmpty(newProvinceName) && !TextUtils.isEmpty(newCityName) && !TextUtils.isEmpty(newDistrictName) && !TextUtils.isEmpty(newDistrictName)) {
            setInitialSelection(newProvinceName, newCityName, newDistrictName, newTownName)
        } else {
            log("初始选择条目为空，忽略")
        }
    }

    /**
     * Fields left unset keep the picker's defaults: four wheels and no dialog style.
     */
    class RegionPickerBuilder(val context: Context) {
        var cancelText: String? = null
        var titleText: String? = null
        var submitText: String? = null

        var wheelCount: Int? = null
        var dialogStyle: Int? = null

        /**
         * The arguments are in the order cancel, submit, title, which differs from the field
         * order.
         */
        fun setTexts(cancel: String, submit: String, title: String): RegionPickerBuilder {
            cancelText = cancel
            titleText = title
            submitText = submit
            return this
        }

        fun setWheelCount(count: Int): RegionPickerBuilder {
            wheelCount = count
            return this
        }

        fun setDialogStyle(style: Int): RegionPickerBuilder {
            dialogStyle = style
            return this
        }

        /**
         * Each call creates a new picker with its own views and dialog.
         */
        fun build(): RegionPicker {
            return RegionPicker(this)
        }
    }

    /**
     * Called from every wheel's item listener with all four current indices after any wheel moves.
     */
    internal interface OnSelectionChangedListener {
        fun onSelectionChanged(provinceIdx: Int, cityIdx: Int, areaIdx: Int, townIdx: Int)
    }
    /**
     * Receives display names. The placeholder text has already been replaced by empty strings for
     * city, district and town.
     */
    fun interface OnSelectedFinishListener {
        fun onSelectedFinish(province: String, city: String, district: String, town: String)
    }

    companion object
}
