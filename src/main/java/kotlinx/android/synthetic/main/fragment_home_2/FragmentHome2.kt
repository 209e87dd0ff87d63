// Build glue, not app code: replaces the kotlin-android-extensions synthetic properties of
// res/layout/fragment_home_2.xml (the plugin cannot run here); only the ids HomeFragment2 uses.
package kotlinx.android.synthetic.main.fragment_home_2

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.taldelor.musicroom.R

val Fragment.tv_name: TextView get() = view!!.findViewById<TextView>(R.id.tv_name)!!
val Fragment.tv_diamond: TextView get() = view!!.findViewById<TextView>(R.id.tv_diamond)!!
val Fragment.iv_head: ImageView get() = view!!.findViewById<ImageView>(R.id.iv_head)!!
val Fragment.recycleview_special_music: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycleview_special_music)!!
val Fragment.recycle_star: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycle_star)!!
val Fragment.iv_ruler: TextView get() = view!!.findViewById<TextView>(R.id.iv_ruler)!!
val Fragment.iv_rank: TextView get() = view!!.findViewById<TextView>(R.id.iv_rank)!!
