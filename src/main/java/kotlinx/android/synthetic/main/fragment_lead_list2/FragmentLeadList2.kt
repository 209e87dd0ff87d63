// Build glue, not app code: replaces the kotlin-android-extensions synthetic properties of
// res/layout/fragment_lead_list2.xml (the plugin cannot run here); only the ids LeadListFragment2 uses.
package kotlinx.android.synthetic.main.fragment_lead_list2

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.taldelor.musicroom.R

val Fragment.lead_list_mypick: TextView get() = view!!.findViewById<TextView>(R.id.lead_list_mypick)!!
val Fragment.lead_list_ruler: TextView get() = view!!.findViewById<TextView>(R.id.lead_list_ruler)!!
val Fragment.lead_list_refresh: SmartRefreshLayout get() = view!!.findViewById<SmartRefreshLayout>(R.id.lead_list_refresh)!!
val Fragment.lead_list_recycler: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.lead_list_recycler)!!
