/*
 * Shows today's ranking: `initView` makes one request for the rank list and the current day's
 * score. It puts the first three entries into a header view and the rest into a `RecyclerView`
 * adapter. The request's disposable is registered with `RxNetLife` under `netKey`. A cached-user
 * `LiveData` fills in the current user's own name and avatar. Tapping a list row or a top-three
 * avatar opens the user-detail route with that user's id, and `createPresenter` returns null, so
 * no presenter is involved.
 */
package com.taldelor.musicroom.fragment

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.MusicBaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.RankTodayListAdapter
import com.taldelor.musicroom.bean.RankItemBean
import com.taldelor.musicroom.module.AllNetModule
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.GlideHelper

class TodayRankFragment : MusicBaseFragment<BasePresenter>() {



    /**
     * Created once per fragment instance; only `getTodayRankList` is used from it.
     */
    private var allNetModule: AllNetModule = AllNetModule()

    override fun createPresenter(): BasePresenter? {
        return null
    }

    @SuppressLint("InflateParams")
    override fun initView() {

        requireView().findViewById<RecyclerView>(R.id.today_rank_list).layoutManager = LinearLayoutManager(context)
        val adapter = RankTodayListAdapter(mutableListOf())
        // Inflated without a parent, so the header root's layout_ attributes are not applied; it
        // is only attached to the adapter later, once the response holds at least one entry.
        val header = layoutInflater.inflate(R.layout.head_rank_today, null, false)
        requireView().findViewById<RecyclerView>(R.id.today_rank_list).adapter= adapter

        val disposable = allNetModule.getTodayRankList().subscribe({
            val list = it.recordRankList
            val score = it.currentDayScore
            // The score is written before the empty check, so it still shows when nobody is
            // ranked.
            requireView().findViewById<TextView>(R.id.item_rank_today_score).text = "$score"
            if (list.isEmpty()) {
                return@subscribe
            }
            // The first three entries go into the header, the rest into the list
            val max = if (list.size > 3) 3 else list.size
            val top3 = list.subList(0, max)
            setTop3(header, top3)
            if (max > 0) {
                adapter.addHeaderView(header)
            }
            if (list.size > 3) {
                adapter.addData(list.subList(3, list.size))
            }
        }, {
            showNetErrorMsg(it)
        })

        // The disposable is not kept in a field; `RxNetLife` holds it under this fragment's
        // `netKey`.
        RxNetLife.getNetLife().add(netKey, disposable)


        // Bound to `viewLifecycleOwner`, so updates stop with the view; a null value leaves the
        // name and avatar untouched.
        UserModule.getCacheUserInfo().observe(viewLifecycleOwner, {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.item_rank_today_name).text = it.nickName
                GlideHelper.withFragment(this).load(it.headImgUrl).circleCrop()
                    .into(requireView().findViewById<ImageView>(R.id.item_rank_today_icon))
            }
        })

        // The adapter only holds entries from the fourth onward; a missing item or a null user
        // makes the tap do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val user = adapter.getItem(position)?.user
            if (user != null) {
                TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail")
                    .put("_key_user_id", user.id)
                    .open(context)
            }
        }
    }

    /**
     * Fills slot i of the three fixed header slots from `list[i]`, so `list` must have at most
     * three entries. The score is always set, but the avatar, name and click handler are set only
     * when the entry has a user, otherwise those views keep their layout defaults.
     */
    private fun setTop3(header: View, list: List<RankItemBean>) {
        val ivIcon1: ImageView = header.findViewById(R.id.head_rank_today_icon1)
        val ivIcon2: ImageView = header.findViewById(R.id.head_rank_today_icon2)
        val ivIcon3: ImageView = header.findViewById(R.id.head_rank_today_icon3)
        val tvName1: TextView = header.findViewById(R.id.head_rank_today_name1)
        val tvName2: TextView = header.findViewById(R.id.head_rank_today_name2)
        val tvName3: TextView = header.findViewById(R.id.head_rank_today_name3)
        val tvScore1: TextView = header.findViewById(R.id.head_rank_today_score1)
        val tvScore2: TextView = header.findViewById(R.id.head_rank_today_score2)
        val tvScore3: TextView = header.findViewById(R.id.head_rank_today_score3)

        val ivList = arrayListOf<ImageView>(ivIcon1,ivIcon2,ivIcon3)
        val nameList = arrayListOf<TextView>(tvName1,tvName2,tvName3)
        val scoreList = arrayListOf<TextView>(tvScore1,tvScore2,tvScore3)
        for (i in list.indices){
            scoreList[i].text = "${list[i].count}"
            val user = list[i].user
            if (user != null){
                GlideHelper.withFragment(this).load(user.headImgUrl).circleCrop()
                        .into(ivList[i])
                nameList[i].text = user.nickName
                ivList[i].setOnClickListener {
                    TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail")
                            .put("_key_user_id", user.id)
                            .open(context)
                }
            }

        }
    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_today_rank
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
