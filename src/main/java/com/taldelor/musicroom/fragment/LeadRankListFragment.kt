/*
 * Shows a leaderboard: initView fetches the ranked list once through AllNetModule and splits it.
 * Up to three leading entries fill fixed slots in a header view through setTop3, and the rest go
 * into a three-column grid adapter. The subscription is registered with RxNetLife under netKey,
 * and a network error goes to showNetErrorMsg. Tapping a grid item or a header avatar opens the
 * user detail page with that user's id.
 */
package com.taldelor.musicroom.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.MusicBaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.RankLeadListAdapter
import com.taldelor.musicroom.bean.RankItemBean
import com.taldelor.musicroom.module.AllNetModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.GlideHelper
import com.taldelor.musicroom.widget.SpacingItemDecoration

class LeadRankListFragment : MusicBaseFragment<BasePresenter>() {

    private var allNetModule: AllNetModule = AllNetModule()

    override fun initView() {
        val mAdapter = RankLeadListAdapter(arrayListOf())
        val gridManager = GridLayoutManager(context, 3)
        // The header is inflated with no parent and is attached to the adapter only once the
        // response holds at least one entry.
        val header = layoutInflater.inflate(R.layout.head_rank_lead, null, false)
        requireView().findViewById<RecyclerView>(R.id.lead_rank_list).layoutManager =
            gridManager
        requireView().findViewById<RecyclerView>(R.id.lead_rank_list).adapter = mAdapter

        requireView().findViewById<RecyclerView>(R.id.lead_rank_list)
            .addItemDecoration(SpacingItemDecoration(context, 3, 3, 3, 3))

        val disposable = allNetModule.getLeadRankList().subscribe({
            // the first three entries go into the header, the rest into the list
            val itemCount = if (it.size > 3) 3 else it.size
            // For 5 entries, itemCount is 3, so the header gets entries 0 to 2 and the grid gets
            // 2. For 2 entries, the header fills two slots, leaving the third as laid out, and the
            // grid stays empty.
            val topData = it.subList(0, itemCount)
            setTop3(header, topData)
            // An empty response never adds the header, so the list shows nothing at all.
            if (itemCount > 0) {
                mAdapter.addHeaderView(header)
            }
            if (it.size > 3) {
                mAdapter.addData(it.subList(3, it.size))
            }
        }, {
            showNetErrorMsg(it)
        })
        // The disposable is kept under this fragment's netKey rather than in a local field.
        RxNetLife.getNetLife().add(netKey, disposable)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            // Items whose user is null do nothing on tap.
            item?.user?.run {
                TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail").put("_key_user_id", id)
                    .open(context)
            }
        }
    }


    /**
     * data must hold at most three items, because it indexes three-element view lists; initView
     * keeps this by passing subList(0, itemCount).
     */
    private fun setTop3(header: View, data: List<RankItemBean>) {
        val icons = arrayListOf(
            header.findViewById<ImageView>(R.id.head_rank_lead_bg1), header.findViewById<ImageView>(R.id.head_rank_lead_bg2),
            header.findViewById<ImageView>(R.id.head_rank_lead_bg3)
        )
        val names = arrayListOf(
            header.findViewById<TextView>(R.id.head_rank_lead_title1),
            header.findViewById<TextView>(R.id.head_rank_lead_title2),
            header.findViewById<TextView>(R.id.head_rank_lead_title3)
        )

        val scores = arrayListOf(
            header.findViewById<TextView>(R.id.head_rank_lead_count1), header.findViewById<TextView>(R.id.head_rank_lead_count2),
            header.findViewById<TextView>(R.id.head_rank_lead_count3)
        )
        for (i in 0 until data.size) {
            scores[i].text = data[i].count.toString()
            // With a null user, the slot still shows the score, but its avatar, name and click
            // listener are left untouched.
            val user = data[i].user ?: continue
            GlideHelper.withFragment(this@LeadRankListFragment).load(user.headImgUrl).centerCrop().into(icons[i])
            names[i].text = user.nickName
            icons[i].setOnClickListener {
                // user is a fresh val each iteration, so each avatar opens its own user.
                TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail").put("_key_user_id", user.id)
                    .open(context)
            }
        }
    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_lead_rank
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }
}
