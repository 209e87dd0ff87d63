/*
 * Lets the user drill down from countries to a country's provinces to a province's cities, and
 * returns the chosen names joined into one "region" text. Each list shown is kept on a stack. A
 * click pushes the next level, back pops to the one below, and each choice is recorded in the
 * checked fields that selectDone reads. Countries are requested once when the view is built.
 * Provinces come from a per-country cache or a request. Cities ride inside their province. When a
 * country is passed in, its provinces load right away, before or alongside the country list.
 */
package com.taldelor.musicroom.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.util.ArrayMap
import android.support.v7.widget.RecyclerView
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.RegionAdapter
import com.taldelor.musicroom.bean.CityInfo
import com.taldelor.musicroom.bean.CountryInfo
import com.taldelor.musicroom.bean.ProvinceInfo
import com.taldelor.musicroom.bean.Region
import com.taldelor.musicroom.module.AllNetModule
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.Stack

class SelectRegionAct : MusicBaseActivity<BasePresenter>() {
    /**
     * Serves both requests: the country list, and the provinces of one country code.
     */
    private val regionRepository = AllNetModule()
    /**
     * Province lists keyed by country code, so picking the same country again on this screen skips
     * the request.
     */
    private var provinceCache = ArrayMap<String, List<ProvinceInfo>>()
    private var countryCache = ArrayList<CountryInfo>()
    private var regionAdapter = RegionAdapter(ArrayList())
    private var checkedCountry = ""
    private var checkedProvince = ""
    private var checkedCity ="" //城市只需要走一步
    /**
     * One entry per level, bottom to top: countries, a country's provinces, a province's cities.
     * The adapter shows the top entry.
     */
    private var stack = Stack<List<Region>>()
    override fun getContentViewRes(): Int {
        return R.layout.bot_region
    }

    override fun createPresenter(): BasePresenter? = null
    override fun initView() {
        super.initView()
        initTopBar(getString(R.string.select_region))
        // When both extras are present, the screen opens on that country's provinces instead of
        // the country list.
        val countryCode = intent.getStringExtra("countryCode")
        val countryName = intent.getStringExtra("countryName")
        addTextButtonToRight(R.string.confirm).apply {
            setTextColor(Color.WHITE)
            setOnClickListener { selectDone() }
        }
        regionAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty,null,false))
        val regionListView = findViewById<RecyclerView>(R.id.bot_region_list1)!!
        regionListView.adapter = regionAdapter
        if (countryCache.isEmpty()) {  //缓存过数据则不重新拉取
            regionRepository.getCountryList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<ArrayList<CountryInfo>> { countryInfos ->
                        countryCache = countryInfos
                        // A preselected country's provinces may have arrived first: they stay shown
                        // and the countries go below them.
                        if (stack.isEmpty()) regionAdapter.replaceData(countryInfos)
                        // Inserted at the bottom rather than pushed, so back from preselected
                        // provinces still reaches the countries.
                        stack.add(0, countryInfos)
                    }, Consumer<Throwable> { throwable ->
                        throwable.printStackTrace()
                        showNetErrorMsg(throwable)
                    }).let { RxNetLife.getNetLife().add(netKey, it) }
        } else {
            regionAdapter.replaceData(countryCache)
            stack.push(countryCache)
        }
        if (!countryCode.isNullOrBlank() && !countryName.isNullOrBlank()) {//如果已经传入国家，则直接加载国家的省
            checkedCountry = countryName as String
            loadProvince(countryCode as String)
            setTopBarTitle(countryName)
        }
        regionAdapter.setOnItemClickListener { adapter, view, position ->
            val region = regionAdapter.data[position] as Region
            if (region is CountryInfo) {
                checkedCountry = region.countryEn
                loadProvince(region.code?:"")
                setTopBarTitle(region.countryEn)
            } else if (region is ProvinceInfo) {
                checkedProvince = region.name
                // Cities need no request, because they arrive inside the province object.
                regionAdapter.replaceData(region.areaList)
                stack.push(region.areaList)
                setTopBarTitle(region.name)
            } else if (region is CityInfo){
                checkedCity = region.name
                // A city is the deepest level, so picking one returns at once without pressing
                // confirm.
                selectDone()
            }
        }
    }

    /**
     * Joins the checked names from narrowest to widest, skipping blank ones: city A, province B
     * and country C give "A , B , C", while only country C gives "C". Confirm also lands here, so
     * a partial choice can be returned.
     */
    private fun selectDone() {
        val sb = StringBuilder()
        if (checkedCity.isNotBlank()) sb.append(checkedCity)
        if (checkedProvince.isNotBlank()) {
            if (checkedCity.isNotBlank()) sb.append(" , ")
            sb.append(checkedProvince)
        }
        if (checkedCountry.isNotBlank()) {
            if (checkedProvince.isNotBlank()) sb.append(" , ")
            sb.append(checkedCountry)
        }
        val data = Intent().apply {
            putExtra("region",sb.toString())
        }
        // The caller reads the joined text from the "region" extra.
        setResult(Activity.RESULT_OK,data)
        finish()
    }

    private fun loadProvince(countryCode: String) {
        val provinceInfos = provinceCache.get(countryCode)
        // On a cache hit the list shows and is pushed at once, with no loading indicator.
        if (provinceInfos != null) {
            regionAdapter.replaceData(provinceInfos)
            stack.push(provinceInfos)
        } else {
            fetchProvinces(countryCode)
        }
    }

    private fun fetchProvinces(countryCode: String) {
        showLoading()
        regionRepository.getProvinceList(countryCode)
                .subscribe(Consumer<ArrayList<ProvinceInfo>> { provinceInfos ->
                    provinceCache[countryCode] = provinceInfos
                    // Cached under its code first, so loadProvince serves this country from memory
                    // next time.
                    regionAdapter.replaceData(provinceInfos)
                    stack.push(provinceInfos)
                    // The loading indicator is dismissed on failure too, in the error consumer.
                    dismissLoading()
                }, Consumer<Throwable> { throwable: Throwable ->
                    dismissLoading()
                    showNetErrorMsg(throwable)
                }).let { RxNetLife.getNetLife().add(netKey, it) }
    }

    override fun popBackStack() {
        // The list on screen is the top of the stack: it is dropped and the one below shown again.
        // When there is nothing below, the normal back handling runs.
        if (stack.size <= 1) {
            super.popBackStack()
            return
        }
        stack.pop()
        // Peek, not pop: the list shown again stays on the stack as the new top.
        val shown = stack.peek()
        // The choice made on the list shown again no longer holds, nor any below it; the title
        // names the list's parent again.
        when (shown.firstOrNull()) {
            is CountryInfo -> {
                checkedCountry = ""
                checkedProvince = ""
                setTopBarTitle(getString(R.string.select_region))
            }
            is ProvinceInfo -> {
                checkedProvince = ""
                setTopBarTitle(checkedCountry)
            }
        }
        // An empty list matches neither branch above, so its choices and title stay as they were.
        regionAdapter.replaceData(shown)
    }

}
